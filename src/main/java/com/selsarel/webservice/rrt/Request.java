/*
 * Carries one request's data between the service and its caller as a plain bean. Each field has a
 * getter and a setter that store or return the value exactly as given, with no checks and no
 * copying. The static TypeDesc is built once when the class loads and binds the class to the XML
 * type Request in namespace urn:rrt for Axis serialization. People are held as full User beans,
 * the category as a Category and the custom values as a RequestCustomFields, so one Request nests
 * several other serialized types.
 */
package com.selsarel.webservice.rrt;

/**
 * Request identified by its number.
 */
public class Request implements java.io.Serializable {
    /**
     * A primitive int, so a bean that was never set reads 0 rather than null.
     */
    private int number;
    private java.lang.String title;
    private java.lang.String description;
    /**
     * author, enteredBy and responsibleUser are separate User references. They may point to the
     * same user, but nothing here links them.
     */
    private com.selsarel.webservice.rrt.User author;
    private com.selsarel.webservice.rrt.User enteredBy;
    private com.selsarel.webservice.rrt.User responsibleUser;
    private com.selsarel.webservice.rrt.Category category;
    /**
     * Null until set. When set, it holds custom values keyed by field name in a HashMap.
     */
    private com.selsarel.webservice.rrt.RequestCustomFields customFields;
    /**
     * discussion and faq are boxed Booleans, so null is possible and is distinct from false,
     * unlike priv below.
     */
    private java.lang.Boolean discussion;
    private java.lang.Boolean faq;
    /**
     * A primitive, so it is false when never set.
     */
    private boolean priv;
    /**
     * estimatedCost and perceivedValue are boxed, so they stay null when no amount was given.
     */
    private java.lang.Double estimatedCost;
    private java.lang.Double perceivedValue;
    private java.lang.String internalSupplierReferenceID;
    /**
     * priority, type and status are free Strings; this bean does not limit them to any set of
     * values.
     */
    private java.lang.String priority;
    private java.lang.String type;
    private java.lang.String status;
    /**
     * Every Date field keeps the caller's object, not a copy, so changing that Date later also
     * changes this request.
     */
    private java.util.Date requiredByDate;
    private java.lang.String resolution;
    private com.selsarel.webservice.rrt.User resolutionAuthor;
    private java.util.Date resolutionDate;
    private java.util.Date closedDate;
    private java.util.Date createdTimestamp;
    private java.util.Date supplierReviewDate;
    private java.util.Date updateTimestamp;
    /**
     * A primitive count, 0 when unset.
     */
    private int votesCount;

    /**
     * Shared by all instances; getTypeDesc hands out this same object.
     */
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Request.class);

    static {
        // Static initializers run in textual order, so this runs after typeDesc is assigned.
        // Placed above that assignment, typeDesc would still be null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "Request"));
    }

    public Request() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public com.selsarel.webservice.rrt.User getAuthor() {
        return author;
    }

    public void setAuthor(com.selsarel.webservice.rrt.User author) {
        this.author = author;
    }

    public com.selsarel.webservice.rrt.User getEnteredBy() {
        return enteredBy;
    }

    public void setEnteredBy(com.selsarel.webservice.rrt.User enteredBy) {
        this.enteredBy = enteredBy;
    }

    public com.selsarel.webservice.rrt.User getResponsibleUser() {
        return responsibleUser;
    }

    public void setResponsibleUser(com.selsarel.webservice.rrt.User responsibleUser) {
        this.responsibleUser = responsibleUser;
    }

    public com.selsarel.webservice.rrt.Category getCategory() {
        return category;
    }

    public void setCategory(com.selsarel.webservice.rrt.Category category) {
        this.category = category;
    }

    public com.selsarel.webservice.rrt.RequestCustomFields getCustomFields() {
        return customFields;
    }

    public void setCustomFields(com.selsarel.webservice.rrt.RequestCustomFields customFields) {
        this.customFields = customFields;
    }

    public java.lang.Boolean getDiscussion() {
        return discussion;
    }

    public void setDiscussion(java.lang.Boolean discussion) {
        this.discussion = discussion;
    }

    public java.lang.Boolean getFaq() {
        return faq;
    }

    public void setFaq(java.lang.Boolean faq) {
        this.faq = faq;
    }

    public boolean isPriv() {
        // Named isPriv rather than getPriv because the bean convention uses "is" for a primitive
        // boolean. The boxed Boolean fields above use "get".
        return priv;
    }

    public void setPriv(boolean priv) {
        this.priv = priv;
    }

    public java.lang.Double getEstimatedCost() {
        return estimatedCost;
    }

    public void setEstimatedCost(java.lang.Double estimatedCost) {
        this.estimatedCost = estimatedCost;
    }

    public java.lang.Double getPerceivedValue() {
        return perceivedValue;
    }

    public void setPerceivedValue(java.lang.Double perceivedValue) {
        this.perceivedValue = perceivedValue;
    }

    public java.lang.String getInternalSupplierReferenceID() {
        return internalSupplierReferenceID;
    }

    public void setInternalSupplierReferenceID(java.lang.String internalSupplierReferenceID) {
        this.internalSupplierReferenceID = internalSupplierReferenceID;
    }

    public java.lang.String getPriority() {
        return priority;
    }

    public void setPriority(java.lang.String priority) {
        this.priority = priority;
    }

    public java.lang.String getType() {
        return type;
    }

    public void setType(java.lang.String type) {
        this.type = type;
    }

    public java.lang.String getStatus() {
        return status;
    }

    public void setStatus(java.lang.String status) {
        this.status = status;
    }

    public java.util.Date getRequiredByDate() {
        return requiredByDate;
    }

    public void setRequiredByDate(java.util.Date requiredByDate) {
        this.requiredByDate = requiredByDate;
    }

    public java.lang.String getResolution() {
        return resolution;
    }

    public void setResolution(java.lang.String resolution) {
        this.resolution = resolution;
    }

    public com.selsarel.webservice.rrt.User getResolutionAuthor() {
        return resolutionAuthor;
    }

    public void setResolutionAuthor(com.selsarel.webservice.rrt.User resolutionAuthor) {
        this.resolutionAuthor = resolutionAuthor;
    }

    public java.util.Date getResolutionDate() {
        return resolutionDate;
    }

    public void setResolutionDate(java.util.Date resolutionDate) {
        this.resolutionDate = resolutionDate;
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

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one shared instance, so any change made through it affects the metadata for
        // every Request.
        return typeDesc;
    }
}
