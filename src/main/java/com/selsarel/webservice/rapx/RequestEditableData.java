/*
 * Serializable bean holding the request fields a client may set: title and description, three User
 * roles, category, priority, type, custom field values, several flags, money figures, a due date
 * and a resolution. Every property is a plain field behind a getter and setter with no checks, so
 * any value, null included, is stored as given. The static TypeDesc is built at class load and
 * binds the bean to the RequestEditableData type in the urn:rapx namespace for Axis.
 */
package com.selsarel.webservice.rapx;

/**
 * The fields of a request a client may set.
 */
public class RequestEditableData implements java.io.Serializable {
    private java.lang.String title;
    private java.lang.String description;
    /**
     * author, enteredBy and responsibleUser are independent references. Nothing here stops them
     * pointing at the same User, or stops any of them being null.
     */
    private com.selsarel.webservice.rapx.User author;
    private com.selsarel.webservice.rapx.User enteredBy;
    private com.selsarel.webservice.rapx.User responsibleUser;
    private com.selsarel.webservice.rapx.Category category;
    private com.selsarel.webservice.rapx.Priority priority;
    private com.selsarel.webservice.rapx.RequestType type;
    /**
     * Starts null rather than as an empty RequestCustomFields, so callers must check it or set one
     * before adding fields.
     */
    private com.selsarel.webservice.rapx.RequestCustomFields customFields;
    /**
     * These are Boolean wrappers, unlike priv below, so discussion and faq have a third state,
     * null, meaning no value was given. Unboxing a null one into a boolean throws
     * NullPointerException.
     */
    private java.lang.Boolean discussion;
    private java.lang.Boolean faq;
    /**
     * Primitive, so it can never be absent and reads false until setPriv(true) is called.
     */
    private boolean priv;
    private java.lang.String internalSupplierReferenceID;
    /**
     * Double wrappers, so an unset cost or value is null rather than 0.0.
     */
    private java.lang.Double estimatedCost;
    private java.lang.Double perceivedValue;
    /**
     * Kept by reference: the setter and getter hand over the same Date object, so changing it
     * elsewhere changes this field.
     */
    private java.util.Date requiredByDate;
    private com.selsarel.webservice.rapx.Resolution resolution;

    /**
     * Shared by all instances. The static block below fills in its XML type name once, when the
     * class is initialised.
     */
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RequestEditableData.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "RequestEditableData"));
    }

    public RequestEditableData() {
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

    public com.selsarel.webservice.rapx.User getAuthor() {
        return author;
    }

    public void setAuthor(com.selsarel.webservice.rapx.User author) {
        this.author = author;
    }

    public com.selsarel.webservice.rapx.User getEnteredBy() {
        return enteredBy;
    }

    public void setEnteredBy(com.selsarel.webservice.rapx.User enteredBy) {
        this.enteredBy = enteredBy;
    }

    public com.selsarel.webservice.rapx.User getResponsibleUser() {
        return responsibleUser;
    }

    public void setResponsibleUser(com.selsarel.webservice.rapx.User responsibleUser) {
        this.responsibleUser = responsibleUser;
    }

    public com.selsarel.webservice.rapx.Category getCategory() {
        return category;
    }

    public void setCategory(com.selsarel.webservice.rapx.Category category) {
        this.category = category;
    }

    public com.selsarel.webservice.rapx.Priority getPriority() {
        return priority;
    }

    public void setPriority(com.selsarel.webservice.rapx.Priority priority) {
        this.priority = priority;
    }

    public com.selsarel.webservice.rapx.RequestType getType() {
        return type;
    }

    public void setType(com.selsarel.webservice.rapx.RequestType type) {
        this.type = type;
    }

    public com.selsarel.webservice.rapx.RequestCustomFields getCustomFields() {
        return customFields;
    }

    public void setCustomFields(com.selsarel.webservice.rapx.RequestCustomFields customFields) {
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
        return priv;
    }

    public void setPriv(boolean priv) {
        this.priv = priv;
    }

    public java.lang.String getInternalSupplierReferenceID() {
        return internalSupplierReferenceID;
    }

    public void setInternalSupplierReferenceID(java.lang.String internalSupplierReferenceID) {
        this.internalSupplierReferenceID = internalSupplierReferenceID;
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

    public java.util.Date getRequiredByDate() {
        return requiredByDate;
    }

    public void setRequiredByDate(java.util.Date requiredByDate) {
        this.requiredByDate = requiredByDate;
    }

    public com.selsarel.webservice.rapx.Resolution getResolution() {
        return resolution;
    }

    public void setResolution(com.selsarel.webservice.rapx.Resolution resolution) {
        this.resolution = resolution;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the single static TypeDesc, so any change made to it applies to every
        // RequestEditableData.
        return typeDesc;
    }
}
