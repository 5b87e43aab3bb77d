/*
 * Declares the remote account sync operations, which update either one account or a set of
 * accounts, each call authorised by a shared password.
 */
package com.selsarel.webservice.userSync;

public interface AccountSyncPort extends java.rmi.Remote {
    public com.selsarel.webservice.userSync.Result updateAccount(
        java.lang.String password, com.selsarel.webservice.userSync.AccountInfo accinfo) throws java.rmi.RemoteException;
    public com.selsarel.webservice.userSync.BulkResult bulkUpdateAccount(
        java.lang.String password, com.selsarel.webservice.userSync.AccountInfoSet accounts) throws java.rmi.RemoteException;
}
