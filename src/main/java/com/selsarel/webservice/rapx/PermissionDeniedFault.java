package com.selsarel.webservice.rapx;

/**
 * Fault thrown when the caller is not logged in.
 */
public class PermissionDeniedFault extends org.apache.axis.AxisFault {
    public PermissionDeniedFault() {
    }

    /**
     * As an AxisFault, this is also a RemoteException.
     */
    public PermissionDeniedFault(java.lang.String message) {
        super(message);
    }
}
