/*
 * Serializable wrapper around an array of Category beans. Its static TypeDesc binds it to the
 * Categories XML type in the urn:rrt namespace.
 */
package com.selsarel.webservice.rrt;

/**
 * List of categories.
 */
public class Categories implements java.io.Serializable {
    private com.selsarel.webservice.rrt.Category[] category;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Categories.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "Categories"));
    }

    public Categories() {
    }

    public com.selsarel.webservice.rrt.Category[] getCategory() {
        // Returns the stored array itself, so changes to its elements show through. It is null
        // until setCategory is called.
        return category;
    }

    public void setCategory(com.selsarel.webservice.rrt.Category[] category) {
        this.category = category;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
