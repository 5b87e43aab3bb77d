/*
 * Serializable bean pairing a request's database id with its client-settable data and its
 * server-kept data. Each part is a separate object reached through plain getters and setters. The
 * static TypeDesc tells Axis which XML type in the urn:rapx namespace the class maps to.
 */
package com.selsarel.webservice.rapx;

/**
 * Request identified by its database id.
 */
public class Request implements java.io.Serializable {
    /**
     * A primitive int, so it reads 0 until setId is called.
     */
    private int id;
    /**
     * Both parts stay null after the no-argument constructor until their setters are called.
     */
    private com.selsarel.webservice.rapx.RequestEditableData editable;
    private com.selsarel.webservice.rapx.RequestReadonlyData readonly;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Request.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "Request"));
    }

    public Request() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public com.selsarel.webservice.rapx.RequestEditableData getEditable() {
        return editable;
    }

    public void setEditable(com.selsarel.webservice.rapx.RequestEditableData editable) {
        this.editable = editable;
    }

    public com.selsarel.webservice.rapx.RequestReadonlyData getReadonly() {
        return readonly;
    }

    public void setReadonly(com.selsarel.webservice.rapx.RequestReadonlyData readonly) {
        this.readonly = readonly;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
