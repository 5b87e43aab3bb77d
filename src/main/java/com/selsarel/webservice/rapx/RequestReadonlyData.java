/*
 * Serializable bean for the request fields the server keeps: the request number, four dates, a
 * vote count and the current RequestStatus. Each field sits behind a getter and setter with no
 * checks. The static TypeDesc is set up at class load and binds it to the RequestReadonlyData XML
 * type in the urn:rapx namespace.
 */
package com.selsarel.webservice.rapx;

/**
 * The fields of a request kept by the server.
 */
public class RequestReadonlyData implements java.io.Serializable {
    /**
     * number and votesCount are primitives, so both read 0 until set and can never be null.
     */
    private int number;
    /**
     * The four Date fields start null and are stored by reference, so the caller and this bean
     * share one Date object.
     */
    private java.util.Date closedDate;
    private java.util.Date createdTimestamp;
    private java.util.Date supplierReviewDate;
    private java.util.Date updateTimestamp;
    private int votesCount;
    /**
     * Null until set. It holds the code, system name and display name of the status together.
     */
    private com.selsarel.webservice.rapx.RequestStatus status;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RequestReadonlyData.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "RequestReadonlyData"));
    }

    public RequestReadonlyData() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public java.util.Date getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(java.util.Date closedDate) {
        this.closedDate = closedDate;
    }

    public java.util.Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(java.util.Date createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public java.util.Date getSupplierReviewDate() {
        return supplierReviewDate;
    }

    public void setSupplierReviewDate(java.util.Date supplierReviewDate) {
        this.supplierReviewDate = supplierReviewDate;
    }

    public java.util.Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(java.util.Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public void setVotesCount(int votesCount) {
        this.votesCount = votesCount;
    }

    public com.selsarel.webservice.rapx.RequestStatus getStatus() {
        return status;
    }

    public void setStatus(com.selsarel.webservice.rapx.RequestStatus status) {
        this.status = status;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
