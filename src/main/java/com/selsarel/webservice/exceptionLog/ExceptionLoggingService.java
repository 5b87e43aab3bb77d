/*
 * JAX-RPC service view giving the default endpoint address and ExceptionLoggingPort proxies,
 * either for that address or for a given URL.
 */
package com.selsarel.webservice.exceptionLog;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ExceptionLoggingService extends Service {
    public String getExceptionLoggingPortAddress();

    public com.selsarel.webservice.exceptionLog.ExceptionLoggingPort getExceptionLoggingPort() throws ServiceException;

    public com.selsarel.webservice.exceptionLog.ExceptionLoggingPort getExceptionLoggingPort(URL portAddress) throws ServiceException;
}
