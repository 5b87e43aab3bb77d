package com.selsarel.setup.commands;

/**
 * Form-backing bean for the email setup step. EmailSetupController reads all three fields and
 * calls startsWith on the domain name, so a null domain name fails there.
 */
public class EmailSetupCommand {
    private String smtpURL;
    private String adminEmailAddress;
    private String domainName;

    public EmailSetupCommand() {
    }

    /**
     * @return Returns the adminEmail.
     */
    public String getAdminEmailAddress() {
        return adminEmailAddress;
    }

    /**
     * @return Returns the domainName.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @return Returns the smtpURL.
     */
    public String getSmtpURL() {
        return smtpURL;
    }

    /**
     * @param pAdminEmail The adminEmailAddress to set.
     */
    public void setAdminEmailAddress(final String pAdminEmail) {
        adminEmailAddress = pAdminEmail;
    }

    /**
     * @param pDomainName The domainName to set.
     */
    public void setDomainName(final String pDomainName) {
        domainName = pDomainName;
    }

    /**
     * @param pSmtpURL The smtpURL to set.
     */
    public void setSmtpURL(final String pSmtpURL) {
        smtpURL = pSmtpURL;
    }
}
