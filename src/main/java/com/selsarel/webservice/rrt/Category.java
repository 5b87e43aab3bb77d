/*
 * Serializable bean for a category with a description, a restricted flag and a full path string,
 * each behind a plain getter and setter. The static TypeDesc binds it to the Category XML type in
 * the urn:rrt namespace, which is separate from the urn:rapx types.
 */
package com.selsarel.webservice.rrt;

/**
 * Request category identified by its full path.
 */
public class Category implements java.io.Serializable {
    private java.lang.String description;
    /**
     * Primitive, so a category reads as unrestricted until setRestricted(true) is called.
     */
    private boolean restricted;
    private java.lang.String fullpath;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Category.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "Category"));
    }

    public Category() {
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public java.lang.String getFullpath() {
        return fullpath;
    }

    public void setFullpath(java.lang.String fullpath) {
        this.fullpath = fullpath;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
