/*
 * Describes the client-side service that yields AccountSyncPort stubs, either for its built-in
 * endpoint address or for a given URL.
 */
package com.selsarel.webservice.userSync;

public interface AccountSyncService extends javax.xml.rpc.Service {

    public java.lang.String getAccountSyncPortAddress();

    public com.selsarel.webservice.userSync.AccountSyncPort getAccountSyncPort() throws javax.xml.rpc.ServiceException;

    public com.selsarel.webservice.userSync.AccountSyncPort getAccountSyncPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
