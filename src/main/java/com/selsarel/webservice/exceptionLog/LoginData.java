/*
 * Axis bean with three strings, supplierKey, login and password, serialised as
 * {urn:exceptionLog}LoginData and sent by the stub's login operation. The accessors follow bean
 * naming, so the bean serializer maps each property by that name.
 */
package com.selsarel.webservice.exceptionLog;

/**
 * Credentials for the exception logging service: supplier key, login and password.
 */
public class LoginData implements java.io.Serializable {
    private java.lang.String supplierKey;
    private java.lang.String login;
    private java.lang.String password;

    /**
     * Created once per class; the static block below sets its XML type before getTypeDesc can hand
     * it out.
     */
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(LoginData.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:exceptionLog", "LoginData"));
    }

    public LoginData() {
    }

    public java.lang.String getSupplierKey() {
        return supplierKey;
    }

    public void setSupplierKey(java.lang.String supplierKey) {
        this.supplierKey = supplierKey;
    }

    public java.lang.String getLogin() {
        return login;
    }

    public void setLogin(java.lang.String login) {
        this.login = login;
    }

    public java.lang.String getPassword() {
        return password;
    }

    public void setPassword(java.lang.String password) {
        this.password = password;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
