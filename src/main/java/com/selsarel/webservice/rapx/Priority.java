/*
 * Axis bean for a request priority, serialised as {urn:rapx}Priority, with an id, a name and an
 * int position.
 */
package com.selsarel.webservice.rapx;

/**
 * Request priority.
 */
public class Priority implements java.io.Serializable {
    private int id;
    private java.lang.String name;
    /**
     * A primitive int, unlike Category's nullable Integer position, so it is 0 when not set.
     */
    private int position;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Priority.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "Priority"));
    }

    public Priority() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
