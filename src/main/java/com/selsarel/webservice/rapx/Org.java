/*
 * Axis bean for an organisation, serialised as {urn:rapx}Org, holding id, name, address, email,
 * phone, home URL, a GMT offset and a user count. Each property is a separate value with a plain
 * getter and setter; nothing here checks or derives them.
 */
package com.selsarel.webservice.rapx;

/**
 * Organisation a user belongs to.
 */
public class Org implements java.io.Serializable {
    private int id;
    private java.lang.String name;
    private java.lang.String address;
    private java.lang.String email;
    private java.lang.String phone;
    /**
     * The property is named homeURL, so its accessors are getHomeURL and setHomeURL.
     */
    private java.lang.String homeURL;
    /**
     * An int with no unit given here; negative values fit the type.
     */
    private int gmtOffset;
    /**
     * Stored as sent; nothing here keeps it in step with any list of users.
     */
    private int usersCount;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Org.class);

    static {
        // Runs at class load, giving the metadata its XML type before first use.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:rapx", "Org"));
    }

    public Org() {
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

    public java.lang.String getAddress() {
        return address;
    }

    public void setAddress(java.lang.String address) {
        this.address = address;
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

    public java.lang.String getHomeURL() {
        return homeURL;
    }

    public void setHomeURL(java.lang.String homeURL) {
        this.homeURL = homeURL;
    }

    public int getGmtOffset() {
        return gmtOffset;
    }

    public void setGmtOffset(int gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
