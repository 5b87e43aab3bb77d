package com.selsarel.license;

public class LicenseException extends Exception {

    /**
     * Constructs a LicenseException with the specified detail message.
     * @param message the detail message
     */
    public LicenseException(String message) {
        super(message);
    }

    /**
     * Constructs a LicenseException with the specified root cause.
     *
     * @param cause the root cause
     */
    public LicenseException(Throwable cause) {
        // The message is copied from the cause. The cause must not be null, since getMessage is
        // called on it.
        this(cause.getMessage(), cause);
    }

    /**
     * Constructs a LicenseException with the specified detail message
     * and root cause.
     *
     * @param message the detail message
     * @param cause the root cause
     */
    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
