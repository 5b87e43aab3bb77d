/*
 * Serializable bean describing a user: numeric id, login, the owning Org, full name, email, phone
 * and a UserType. Fields are set and read through plain accessors with no checks, so strings may
 * be null or empty. The static TypeDesc is configured once when the class loads and binds the bean
 * to the User XML type in the urn:rapx namespace.
 */
package com.selsarel.webservice.rapx;

/**
 * User of the supplier or of one of its clients.
 */
public class User implements java.io.Serializable {
    private int id;
    private java.lang.String login;
    /**
     * Null until set. Org is a separate type from the Organisation bean in the urn:rrt package.
     */
    private com.selsarel.webservice.rapx.Org org;
    private java.lang.String fullName;
    private java.lang.String email;
    private java.lang.String phone;
    /**
     * Holds one of the UserType instances or null. For UserType, comparing with == and comparing
     * with equals are the same test.
     */
    private com.selsarel.webservice.rapx.UserType type;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(User.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "User"));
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

    public com.selsarel.webservice.rapx.Org getOrg() {
        return org;
    }

    public void setOrg(com.selsarel.webservice.rapx.Org org) {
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

    public com.selsarel.webservice.rapx.UserType getType() {
        return type;
    }

    public void setType(com.selsarel.webservice.rapx.UserType type) {
        this.type = type;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
