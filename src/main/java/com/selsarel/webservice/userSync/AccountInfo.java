/*
 * A bean with a login, an email and a password for one account. It is mapped to the XML type
 * AccountInfo in the userSync namespace and sent through AccountSyncBindingStub, alone or inside
 * an AccountInfoSet.
 */
package com.selsarel.webservice.userSync;

/**
 * Account data sent by the partner system for one user.
 */
public class AccountInfo implements java.io.Serializable {
    private java.lang.String login;
    private java.lang.String email;
    /**
     * Stored unchanged and serialized together with the other fields.
     */
    private java.lang.String password;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AccountInfo.class);

    static {
        // This namespace must match the one AccountSyncBindingStub registers AccountInfo under;
        // otherwise the two mappings name different XML types.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "AccountInfo"));
    }

    public AccountInfo() {
    }

    public java.lang.String getLogin() {
        return login;
    }

    public void setLogin(java.lang.String login) {
        this.login = login;
    }

    public java.lang.String getEmail() {
        return email;
    }

    public void setEmail(java.lang.String email) {
        this.email = email;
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
