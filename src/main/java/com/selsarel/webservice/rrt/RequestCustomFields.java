package com.selsarel.webservice.rrt;

/**
 * Custom field values of a request, by field title.
 */
public class RequestCustomFields implements java.io.Serializable {
    /**
     * Raw map from title to value; non-null on a new instance, but setFields can replace it with
     * any map, including null.
     */
    private java.util.HashMap fields = new java.util.HashMap();

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RequestCustomFields.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "RequestCustomFields"));
    }

    public RequestCustomFields() {
    }

    /**
     * Adds or replaces the value of the custom field with this title.
     */
    public void setField(java.lang.String name, java.lang.String value) {
        // HashMap keeps a null name or a null value as given.
        fields.put(name, value);
    }

    public java.util.HashMap getFields() {
        return fields;
    }

    public void setFields(java.util.HashMap fields) {
        this.fields = fields;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
