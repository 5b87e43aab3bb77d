/*
 * A serializable bean for one user, mapped by its static TypeDesc to the XML type User in urn:rrt.
 * It is the type that login and lookupUser of RemoteTicketingPort return, and Users wraps an array
 * of it. Accessors set and return fields as given, with no validation or copying.
 */
package com.selsarel.webservice.rrt;

/**
 * User of the supplier or of one of its customers.
 */
public class User implements java.io.Serializable {
    /**
     * A primitive id, so 0 when unset.
     */
    private int id;
    private java.lang.String login;
    /**
     * A nested Organisation bean that is serialized along with the user; null when unset.
     */
    private com.selsarel.webservice.rrt.Organisation org;
    private java.lang.String fullName;
    private java.lang.String email;
    private java.lang.String phone;
    /**
     * The password is an ordinary bean field, so any serialized User carries whatever value it
     * holds.
     */
    private java.lang.String password;
    /**
     * A primitive int, so a value of 0 cannot be told apart from one that was never set.
     */
    private int gmtOffset;
    /**
     * A free String; nothing here limits its values.
     */
    private java.lang.String type;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(User.class);

    static {
        // Runs after typeDesc is assigned, because static initializers run in textual order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rrt", "User"));
    }

    public User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public java.lang.String getLogin() {
        return login;
    }

    public void setLogin(java.lang.String login) {
        this.login = login;
    }

    public com.selsarel.webservice.rrt.Organisation getOrg() {
        return org;
    }

    public void setOrg(com.selsarel.webservice.rrt.Organisation org) {
        this.org = org;
    }

    public java.lang.String getFullName() {
        return fullName;
    }

    public void setFullName(java.lang.String fullName) {
        this.fullName = fullName;
    }

    public java.lang.String getEmail() {
        return email;
    }

    public void setEmail(java.lang.String email) {
        this.email = email;
    }

    public java.lang.String getPhone() {
        return phone;
    }

    public void setPhone(java.lang.String phone) {
        this.phone = phone;
    }

    public java.lang.String getPassword() {
        return password;
    }

    public void setPassword(java.lang.String password) {
        this.password = password;
    }

    public int getGmtOffset() {
        return gmtOffset;
    }

    public void setGmtOffset(int gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    public java.lang.String getType() {
        return type;
    }

    public void setType(java.lang.String type) {
        this.type = type;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
