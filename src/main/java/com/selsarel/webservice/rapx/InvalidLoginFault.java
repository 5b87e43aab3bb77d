package com.selsarel.webservice.rapx;

/**
 * Fault thrown when a login is refused.
 */
public class InvalidLoginFault extends org.apache.axis.AxisFault {
    /**
     * As an AxisFault, this is also a RemoteException.
     */
    public InvalidLoginFault() {
    }

    public InvalidLoginFault(java.lang.String message) {
        super(message);
    }
}
