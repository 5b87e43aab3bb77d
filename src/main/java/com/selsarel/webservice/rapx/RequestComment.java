/*
 * Serializable bean for one comment on a request: its id, the User who wrote it, the text, a
 * confidential flag and a timestamp. Instances start empty and are filled through setters. The
 * class-level TypeDesc is set up once when the class loads and binds the bean to the
 * RequestComment XML type in the urn:rapx namespace.
 */
package com.selsarel.webservice.rapx;

/**
 * Comment on a request.
 */
public class RequestComment implements java.io.Serializable {
    private int id;
    private com.selsarel.webservice.rapx.User author;
    private java.lang.String comment;
    /**
     * Primitive, so a comment reads as not confidential until setConfidential(true) is called.
     */
    private boolean confidential;
    /**
     * Stored by reference: the setter keeps the Date it is given and the getter returns that same
     * object.
     */
    private java.util.Date timestamp;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RequestComment.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "RequestComment"));
    }

    public RequestComment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public com.selsarel.webservice.rapx.User getAuthor() {
        return author;
    }

    public void setAuthor(com.selsarel.webservice.rapx.User author) {
        this.author = author;
    }

    public java.lang.String getComment() {
        return comment;
    }

    public void setComment(java.lang.String comment) {
        this.comment = comment;
    }

    public boolean isConfidential() {
        return confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
