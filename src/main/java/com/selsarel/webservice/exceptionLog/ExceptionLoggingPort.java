/*
 * Remote interface of the exception-logging service: log in, post an exception report, log out,
 * each returning a Result.
 */
package com.selsarel.webservice.exceptionLog;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ExceptionLoggingPort extends Remote {
    public Result login(LoginData login) throws RemoteException;
    public Result postException(ExceptionInfo exception) throws RemoteException;
    public Result logout() throws RemoteException;
}
