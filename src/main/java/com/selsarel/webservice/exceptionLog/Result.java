/*
 * Axis bean holding an int code and a description string, serialised as {urn:exceptionLog}Result
 * and returned by each operation of the exception logging stub.
 */
package com.selsarel.webservice.exceptionLog;

/**
 * Status code and message returned by every exception logging operation.
 */
public class Result implements java.io.Serializable {
    /**
     * A primitive, so a Result made with the no-argument constructor has code 0 and a null
     * description.
     */
    private int code;
    private java.lang.String description;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Result.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:exceptionLog", "Result"));
    }

    public Result() {
    }

    /**
     * Sets both properties at once, for building a reply in code.
     */
    public Result(int code, java.lang.String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public java.lang.String getDescription() {
        return description;
    }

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
