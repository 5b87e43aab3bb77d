/*
 * Builds client stubs for the account sync port. The no-argument getter turns the fixed endpoint
 * address into a URL and hands it to the URL overload, which creates an AccountSyncBindingStub and
 * names its port. The generic getPort methods route requests by endpoint interface or by port name
 * onto the same stub construction, and getPorts reports the one port name the service exposes. The
 * WSDD service name field can be changed and applies to every stub created after the change.
 */
package com.selsarel.webservice.userSync;

public class AccountSyncServiceLocator extends org.apache.axis.client.Service implements com.selsarel.webservice.userSync.AccountSyncService {

    public AccountSyncServiceLocator() {
    }

    private final java.lang.String AccountSyncPort_address = "http://sync.partner.example/service/accountSync";

    public java.lang.String getAccountSyncPortAddress() {
        return AccountSyncPort_address;
    }

    private java.lang.String AccountSyncPortWSDDServiceName = "AccountSyncPort";

    public java.lang.String getAccountSyncPortWSDDServiceName() {
        return AccountSyncPortWSDDServiceName;
    }

    public void setAccountSyncPortWSDDServiceName(java.lang.String name) {
        AccountSyncPortWSDDServiceName = name;
    }

    public com.selsarel.webservice.userSync.AccountSyncPort getAccountSyncPort() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address is rethrown as ServiceException, so callers see only the service
            // error type.
            endpoint = new java.net.URL(AccountSyncPort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getAccountSyncPort(endpoint);
    }

    public com.selsarel.webservice.userSync.AccountSyncPort getAccountSyncPort(java.net.URL portAddress) {
        com.selsarel.webservice.userSync.AccountSyncBindingStub _stub = new com.selsarel.webservice.userSync.AccountSyncBindingStub(portAddress, this);
        _stub.setPortName(getAccountSyncPortWSDDServiceName());
        return _stub;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts AccountSyncPort itself or any subtype of it; any other interface falls
            // through to the ServiceException below.
            if (com.selsarel.webservice.userSync.AccountSyncPort.class.isAssignableFrom(serviceEndpointInterface)) {
                com.selsarel.webservice.userSync.AccountSyncBindingStub _stub = new com.selsarel.webservice.userSync.AccountSyncBindingStub(new java.net.URL(AccountSyncPort_address), this);
                _stub.setPortName(getAccountSyncPortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any failure while building the stub, including URL parsing, is wrapped in a
            // ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part of the QName is compared, so a port named AccountSyncPort in any
        // namespace gets the default stub, and the interface argument is not consulted.
        if ("AccountSyncPort".equals(inputPortName)) {
            return getAccountSyncPort();
        }
        else  {
            // For any other name the stub is chosen by interface and then renamed to the requested
            // port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "AccountSyncService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Builds the port set on the first call and reuses it afterwards; it holds one QName with
        // no namespace.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("AccountSyncPort"));
        }
        return ports.iterator();
    }

}
