/*
 * Serializable wrapper around an array of Organisation beans. Its static TypeDesc binds it to the
 * Organisations XML type in the urn:rrt namespace.
 */
package com.selsarel.webservice.rrt;

/**
 * List of organisations.
 */
public class Organisations implements java.io.Serializable {
    private com.selsarel.webservice.rrt.Organisation[] organisation;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Organisations.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "Organisations"));
    }

    public Organisations() {
    }

    public com.selsarel.webservice.rrt.Organisation[] getOrganisation() {
        return organisation;
    }

    public void setOrganisation(com.selsarel.webservice.rrt.Organisation[] organisation) {
        // Stores the caller's array without copying, so later writes to that array change what
        // getOrganisation returns.
        this.organisation = organisation;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
