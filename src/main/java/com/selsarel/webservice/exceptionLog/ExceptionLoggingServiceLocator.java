/*
 * Client-side JAX-RPC locator that hands out ExceptionLoggingBindingStub proxies for the
 * exception-logging service. Each call creates a new stub, pointed either at a fixed default
 * endpoint or at a URL the caller supplies, and tags it with a port name that the WSDD service
 * name setter can change. Lookups by interface or by qualified port name go through getPort, which
 * accepts only ExceptionLoggingPort and its subtypes and reports anything else as a
 * ServiceException. The service name and the single-entry port set are fixed.
 */
package com.selsarel.webservice.exceptionLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

@SuppressWarnings("serial")
public class ExceptionLoggingServiceLocator extends Service implements ExceptionLoggingService {
/**
* Exceptions logging AXIS service.
*/


    public ExceptionLoggingServiceLocator() {
    }

    // Use to get a proxy class for ExceptionLoggingPort
    private final String ExceptionLoggingPort_address = "http://testing.service-host.example/service/exceptionLogging";

    public String getExceptionLoggingPortAddress() {
        return ExceptionLoggingPort_address;
    }

    // The WSDD service name defaults to the port name.
    private String ExceptionLoggingPortWSDDServiceName = "ExceptionLoggingPort";

    public String getExceptionLoggingPortWSDDServiceName() {
        return ExceptionLoggingPortWSDDServiceName;
    }

    public void setExceptionLoggingPortWSDDServiceName(String name) {
        ExceptionLoggingPortWSDDServiceName = name;
    }

    /**
     * Builds the URL from the fixed default address; a malformed address is wrapped in a
     * ServiceException.
     */
    public ExceptionLoggingPort getExceptionLoggingPort() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(ExceptionLoggingPort_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getExceptionLoggingPort(endpoint);
    }

    /**
     * Creates a new stub on every call, tagged with the current WSDD service name as its port
     * name.
     */
    public ExceptionLoggingPort getExceptionLoggingPort(URL portAddress) {
        ExceptionLoggingBindingStub _stub = new ExceptionLoggingBindingStub(portAddress, this);
        _stub.setPortName(getExceptionLoggingPortWSDDServiceName());
        return _stub;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches when the argument is ExceptionLoggingPort or a subtype of it; a null
            // argument throws inside the try and is wrapped below.
            if (com.selsarel.webservice.exceptionLog.ExceptionLoggingPort.class.isAssignableFrom(serviceEndpointInterface)) {
                ExceptionLoggingBindingStub _stub = new ExceptionLoggingBindingStub(new URL(ExceptionLoggingPort_address), this);
                _stub.setPortName(getExceptionLoggingPortWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Any failure while building the stub, such as a bad URL, is reported as a
            // ServiceException.
            throw new ServiceException(t);
        }
        // Reached only when the interface does not match.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // Without a port name, the lookup is by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // The known local name returns the default-address stub regardless of the interface; any
        // other name needs a matching interface and sets that QName as the stub's port name.
        if ("ExceptionLoggingPort".equals(inputPortName)) {
            return getExceptionLoggingPort();
        }
        else  {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        // Fixed qualified name of this service.
        return new QName("http://testing.rap-x.com/rapx.wsdl", "ExceptionLoggingService");
    }

    /**
     * Created on first call to getPorts and reused after that.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            // The set holds a single port, named by local part only with no namespace.
            ports.add(new QName("ExceptionLoggingPort"));
        }
        return ports.iterator();
    }

}
