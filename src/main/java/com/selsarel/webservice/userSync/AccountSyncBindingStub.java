/*
 * Acts as the client-side proxy for the account sync service. The constructor records the endpoint
 * and the service. Each operation then builds a fresh Axis Call, registers the bean and array
 * mappings for the userSync namespace, invokes it with the sync password and the account data, and
 * casts the reply to its result type. No Call is reused, so the endpoint, the session flag and all
 * mappings are set up again on every invocation.
 */
package com.selsarel.webservice.userSync;

/**
 * Client proxy for the account sync port, created by AccountSyncServiceLocator.
 */
public class AccountSyncBindingStub extends org.apache.axis.client.Stub implements com.selsarel.webservice.userSync.AccountSyncPort {
    /**
     * The namespace shared by both operation names and every registered XML type.
     */
    private static final java.lang.String NS = "http://sync.partner.example/userSync.wsdl";

    public AccountSyncBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        // Stored in the Stub superclass fields, which createCall reads for each call.
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    /**
     * Any Throwable raised during setup is wrapped in an AxisFault, which is a RemoteException, so
     * callers see one exception type.
     */
    private org.apache.axis.client.Call createCall(java.lang.String operation) throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call =
                    (org.apache.axis.client.Call) super.service.createCall();
            // Copies the session flag only when one was set on the stub; otherwise the Call keeps
            // its default.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
            _call.setOperationName(new javax.xml.namespace.QName(NS, operation));
            java.lang.Class[] beans = {AccountInfo.class, AccountInfoSet.class, Result.class, BulkResult.class};
            for (int i = 0; i < beans.length; i++) {
                // The XML type name is the simple class name. For
                // com.selsarel.webservice.userSync.AccountInfo, lastIndexOf('.') finds the dot
                // before AccountInfo, and substring from one past it yields AccountInfo.
                java.lang.String name = beans[i].getName().substring(beans[i].getName().lastIndexOf('.') + 1);
                _call.registerTypeMapping(beans[i], new javax.xml.namespace.QName(NS, name),
                        org.apache.axis.encoding.ser.BeanSerializerFactory.class,
                        org.apache.axis.encoding.ser.BeanDeserializerFactory.class);
            }
            // Arrays need mappings of their own, and their XML names ArrayOfResult and
            // ArrayOfAccountInfo are fixed here rather than derived from class names.
            _call.registerTypeMapping(Result[].class, new javax.xml.namespace.QName(NS, "ArrayOfResult"),
                    org.apache.axis.encoding.ser.ArraySerializerFactory.class,
                    org.apache.axis.encoding.ser.ArrayDeserializerFactory.class);
            _call.registerTypeMapping(AccountInfo[].class, new javax.xml.namespace.QName(NS, "ArrayOfAccountInfo"),
                    org.apache.axis.encoding.ser.ArraySerializerFactory.class,
                    org.apache.axis.encoding.ser.ArrayDeserializerFactory.class);
            return _call;
        }
        catch (java.lang.Throwable t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", t);
        }
    }

    public com.selsarel.webservice.userSync.Result updateAccount(java.lang.String password, com.selsarel.webservice.userSync.AccountInfo accinfo) throws java.rmi.RemoteException {
        // Arguments are positional, with the password first and the account second. The cast
        // throws ClassCastException if the reply is not a Result.
        return (Result) createCall("updateAccount").invoke(new java.lang.Object[] {password, accinfo});
    }

    public com.selsarel.webservice.userSync.BulkResult bulkUpdateAccount(java.lang.String password, com.selsarel.webservice.userSync.AccountInfoSet accounts) throws java.rmi.RemoteException {
        // Same pattern as updateAccount, sending an AccountInfoSet and casting the reply to
        // BulkResult.
        return (BulkResult) createCall("bulkUpdateAccount").invoke(new java.lang.Object[] {password, accounts});
    }
}
