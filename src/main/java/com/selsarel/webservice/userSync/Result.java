/*
 * A bean for the outcome of one account update, holding a login, a short code and a description.
 * It is mapped to the XML type Result in the userSync namespace.
 */
package com.selsarel.webservice.userSync;

/**
 * Outcome of one account update: login, status code and description.
 */
public class Result implements java.io.Serializable {
    private java.lang.String login;
    /**
     * A primitive short, so it reads 0 when never set.
     */
    private short code;
    private java.lang.String description;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Result.class);

    static {
        // Must match the namespace that AccountSyncBindingStub uses for Result and ArrayOfResult.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "Result"));
    }

    public Result() {
    }

    public java.lang.String getLogin() {
        return login;
    }

    public void setLogin(java.lang.String login) {
        this.login = login;
    }

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
