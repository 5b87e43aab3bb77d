/*
 * Axis client stub for three SOAP-encoded operations in namespace urn:exceptionLog: login,
 * postException and logout. Each call builds a new Call from the service, aimed at the endpoint
 * given to the constructor, registers bean serializers for LoginData, ExceptionInfo and Result,
 * invokes the operation and casts the reply to Result. The server session is kept across calls
 * only as the Stub's maintain-session setting says.
 */
package com.selsarel.webservice.exceptionLog;

/**
 * Client proxy for the exception logging port, created by ExceptionLoggingServiceLocator.
 */
public class ExceptionLoggingBindingStub extends org.apache.axis.client.Stub implements com.selsarel.webservice.exceptionLog.ExceptionLoggingPort {
    private static final java.lang.String NS = "urn:exceptionLog";

    public ExceptionLoggingBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    private org.apache.axis.client.Call createCall(java.lang.String operation) throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call =
                    (org.apache.axis.client.Call) super.service.createCall();
            // Applied only when maintain-session was set on the stub; otherwise the Call keeps its
            // own default.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
            _call.setOperationName(new javax.xml.namespace.QName(NS, operation));
            java.lang.Class[] beans = {LoginData.class, ExceptionInfo.class, Result.class};
            for (int i = 0; i < beans.length; i++) {
                // The XML type name is the simple class name, so
                // com.selsarel.webservice.exceptionLog.Result maps to {urn:exceptionLog}Result,
                // matching the type the bean itself declares.
                java.lang.String name = beans[i].getName().substring(beans[i].getName().lastIndexOf('.') + 1);
                _call.registerTypeMapping(beans[i], new javax.xml.namespace.QName(NS, name),
                        org.apache.axis.encoding.ser.BeanSerializerFactory.class,
                        org.apache.axis.encoding.ser.BeanDeserializerFactory.class);
            }
            return _call;
        }
        catch (java.lang.Throwable t) {
            // Any failure while building the Call, including type registration, becomes an
            // AxisFault, which is a RemoteException.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", t);
        }
    }

    public com.selsarel.webservice.exceptionLog.Result login(com.selsarel.webservice.exceptionLog.LoginData login) throws java.rmi.RemoteException {
        return (Result) createCall("login").invoke(new java.lang.Object[] {login});
    }

    public com.selsarel.webservice.exceptionLog.Result postException(com.selsarel.webservice.exceptionLog.ExceptionInfo exception) throws java.rmi.RemoteException {
        return (Result) createCall("postException").invoke(new java.lang.Object[] {exception});
    }

    public com.selsarel.webservice.exceptionLog.Result logout() throws java.rmi.RemoteException {
        return (Result) createCall("logout").invoke(new java.lang.Object[] {});
    }
}
