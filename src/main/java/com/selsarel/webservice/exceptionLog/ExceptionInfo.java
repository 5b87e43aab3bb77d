/*
 * Axis bean holding a single description string, serialised as {urn:exceptionLog}ExceptionInfo;
 * the static TypeDesc set at class load gives Axis that XML type name.
 */
package com.selsarel.webservice.exceptionLog;

/**
 * Exception report text to be saved as a request.
 */
public class ExceptionInfo implements java.io.Serializable {
    private java.lang.String description;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ExceptionInfo.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:exceptionLog", "ExceptionInfo"));
    }

    public ExceptionInfo() {
    }

    public java.lang.String getDescription() {
        return description;
    }

    /**
     * The bean is sent as the only argument of postException by the binding stub.
     */
    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
