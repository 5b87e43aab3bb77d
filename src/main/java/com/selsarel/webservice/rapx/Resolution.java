/*
 * Serializable bean for a request's resolution: its text, the User who wrote it and a date. The
 * fields have plain getters and setters, and the static TypeDesc binds the class to the Resolution
 * XML type in the urn:rapx namespace.
 */
package com.selsarel.webservice.rapx;

/**
 * Resolution of a request.
 */
public class Resolution implements java.io.Serializable {
    private java.lang.String text;
    private com.selsarel.webservice.rapx.User author;
    /**
     * Held by reference: the setter and getter pass the same Date object through without copying.
     */
    private java.util.Date date;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Resolution.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "Resolution"));
    }

    public Resolution() {
    }

    public java.lang.String getText() {
        return text;
    }

    public void setText(java.lang.String text) {
        this.text = text;
    }

    public com.selsarel.webservice.rapx.User getAuthor() {
        return author;
    }

    public void setAuthor(com.selsarel.webservice.rapx.User author) {
        this.author = author;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
