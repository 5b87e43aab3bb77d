/*
 * Holds one vote on a request as a serializable bean. Its static TypeDesc maps it to the XML type
 * RequestVote in urn:rrt, and its accessors neither check nor copy values.
 */
package com.selsarel.webservice.rrt;

/**
 * Vote (support) for a request.
 */
public class RequestVote implements java.io.Serializable {
    /**
     * A primitive, so it reads 0 until set.
     */
    private int id;
    private com.selsarel.webservice.rrt.User author;
    private java.lang.String comment;
    /**
     * A free String, the same kind of value that addRequestVote sends as its priority argument.
     */
    private java.lang.String priority;
    /**
     * Stored by reference, so later changes to the passed Date show up here.
     */
    private java.util.Date timestamp;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RequestVote.class);

    static {
        // Runs after typeDesc is assigned, because static initializers run in textual order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "RequestVote"));
    }

    public RequestVote() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public com.selsarel.webservice.rrt.User getAuthor() {
        return author;
    }

    public void setAuthor(com.selsarel.webservice.rrt.User author) {
        this.author = author;
    }

    public java.lang.String getComment() {
        return comment;
    }

    public void setComment(java.lang.String comment) {
        this.comment = comment;
    }

    public java.lang.String getPriority() {
        return priority;
    }

    public void setPriority(java.lang.String priority) {
        this.priority = priority;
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
