/*
 * Serializable bean combining three views of one request status: a numeric RequestStatusCode, a
 * fixed RequestStatusSystemName and a free-text name. Each of the three is set on its own through
 * its own setter. The static TypeDesc binds the class to the RequestStatus XML type in the
 * urn:rapx namespace.
 */
package com.selsarel.webservice.rapx;

/**
 * Request status: code, fixed system name and the supplier's name for it.
 */
public class RequestStatus implements java.io.Serializable {
    private com.selsarel.webservice.rapx.RequestStatusCode code;
    private com.selsarel.webservice.rapx.RequestStatusSystemName systemName;
    /**
     * A plain string with no fixed set of values, unlike the two enumeration-typed fields above.
     */
    private java.lang.String name;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RequestStatus.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "RequestStatus"));
    }

    public RequestStatus() {
    }

    public com.selsarel.webservice.rapx.RequestStatusCode getCode() {
        return code;
    }

    public void setCode(com.selsarel.webservice.rapx.RequestStatusCode code) {
        this.code = code;
    }

    public com.selsarel.webservice.rapx.RequestStatusSystemName getSystemName() {
        return systemName;
    }

    public void setSystemName(com.selsarel.webservice.rapx.RequestStatusSystemName systemName) {
        this.systemName = systemName;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
