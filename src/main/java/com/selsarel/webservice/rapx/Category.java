/*
 * Axis bean for a request category, serialised as {urn:rapx}Category, with id, name, description,
 * parent, position, a restricted flag and created and updated dates. parent is itself a Category,
 * so a category carries its chain of ancestors up to the top one, whose parent is null.
 */
package com.selsarel.webservice.rapx;

/**
 * Request category; the parent is null at the top level.
 */
public class Category implements java.io.Serializable {
    private int id;
    private java.lang.String name;
    private java.lang.String description;
    private com.selsarel.webservice.rapx.Category parent;
    /**
     * An Integer, so position may be null, whereas id and restricted fall back to 0 and false when
     * not set.
     */
    private java.lang.Integer position;
    private boolean restricted;
    /**
     * Both dates are java.util.Date, which Axis maps to xsd:dateTime.
     */
    private java.util.Date created;
    private java.util.Date updated;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Category.class);

    static {
        // Runs at class load, so the metadata already holds the XML type when getTypeDesc is first
        // called.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "Category"));
    }

    public Category() {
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

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public com.selsarel.webservice.rapx.Category getParent() {
        return parent;
    }

    public void setParent(com.selsarel.webservice.rapx.Category parent) {
        this.parent = parent;
    }

    public java.lang.Integer getPosition() {
        return position;
    }

    public void setPosition(java.lang.Integer position) {
        this.position = position;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public java.util.Date getUpdated() {
        return updated;
    }

    public void setUpdated(java.util.Date updated) {
        this.updated = updated;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Axis finds this static method by its name to read the bean's metadata.
        return typeDesc;
    }
}
