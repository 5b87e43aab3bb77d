/*
 * Wraps an array of User beans so that a list of users can go over the wire as the XML type Users
 * in urn:rrt.
 */
package com.selsarel.webservice.rrt;

/**
 * List of users.
 */
public class Users implements java.io.Serializable {
    /**
     * Null until set. getUser returns the stored array itself, so edits to it change this object.
     */
    private com.selsarel.webservice.rrt.User[] user;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Users.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "Users"));
    }

    public Users() {
    }

    public com.selsarel.webservice.rrt.User[] getUser() {
        return user;
    }

    public void setUser(com.selsarel.webservice.rrt.User[] user) {
        this.user = user;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
