/*
 * Plain holder for the supplier account form: email address, full name, organisation name,
 * username and two password entries. Each setter stores its argument exactly as given, with no
 * trimming, null check or validation. Nothing here compares password with password2, so any
 * matching of the two entries, or any other check, has to be done by whatever code fills or reads
 * this object.
 */
package com.selsarel.setup.commands;

public class SupplierInfoCommand {
    private String email_address;
    private String fullname;
    private String org_name;
    private String username;
    private String password;
    private String password2;

    public String getEmail_address() {
        return email_address;
    }

    public String getFullname() {
        return fullname;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getUsername() {
        return username;
    }

    public void setEmail_address(String pEmail_address) {
        email_address = pEmail_address;
    }

    public void setFullname(String pFullname) {
        fullname = pFullname;
    }

    public void setOrg_name(String pOrg_name) {
        org_name = pOrg_name;
    }

    public void setUsername(String pUsername) {
        username = pUsername;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param pPassword The password to set.
     */
    public void setPassword(String pPassword) {
        password = pPassword;
    }

    /**
     * @return Returns the password2.
     */
    public String getPassword2() {
        return password2;
    }

    /**
     * @param pPassword2 The password2 to set.
     */
    public void setPassword2(String pPassword2) {
        password2 = pPassword2;
    }

}
