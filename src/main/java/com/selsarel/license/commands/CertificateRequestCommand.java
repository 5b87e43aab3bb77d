/*
 * Form-backing bean holding one license request as entered: an existing client or a new licensee
 * name, the limits and expiry as raw strings, recipients, sender, e-mail template and the preview
 * flag. The controller parses the strings itself. It treats clientSelection -1 together with a
 * non-blank licensee name as a request to create a new client organisation.
 */
package com.selsarel.license.commands;

public class CertificateRequestCommand {

	/**
	 * Only the value "on" makes the controller render a preview instead of committing.
	 */
	private String preview;
	private int clientSelection;
    /**
     * One address per line; the controller splits this text on carriage returns and line feeds.
     */
    private String emailAddresses;
    private String messageTemplate;
    private String licenseeName;
    private String licenseeContact;
    private String maxSuppliers;
    private String maxClients;
    private String expiryDate;
    private String emailFrom;
    
    public CertificateRequestCommand() {
    }

	public int getClientSelection(){
		return clientSelection;
	}
	
	public String getEmailAddresses(){
		return emailAddresses;
	}

	public String getExpiryDate(){
		return expiryDate;
	}

	public String getLicenseeName(){
		return licenseeName;
	}

	public String getMaxClients(){
		return maxClients;
	}

	public String getMaxSuppliers(){
		return maxSuppliers;
	}

	public void setClientSelection( int clientSelection ){
		this.clientSelection = clientSelection;
	}

	public void setEmailAddresses( String emailAddresses ){
		this.emailAddresses = emailAddresses;
	}

	public void setExpiryDate( String expiryDate ){
		this.expiryDate = expiryDate;
	}

	public void setLicenseeName( String licenseeName ){
		this.licenseeName = licenseeName;
	}

	public void setMaxClients( String maxClients ){
		this.maxClients = maxClients;
	}

	public void setMaxSuppliers( String maxSuppliers ){
		this.maxSuppliers = maxSuppliers;
	}

	public String getMessageTemplate(){
		return messageTemplate;
	}

	public void setMessageTemplate( String messageTemplate ){
		this.messageTemplate = messageTemplate;
	}

	public String getLicenseeContact(){
		return licenseeContact;
	}
			   
	public void setLicenseeContact( String licenseeContact ){
		this.licenseeContact = licenseeContact;
	}

	public String getEmailFrom (){
		return emailFrom;
	}

	public void setEmailFrom ( String emailFrom ){
		this.emailFrom = emailFrom;
	}

	public String getPreview(){
		return preview;
	}

	public void setPreview( String preview ){
		this.preview = preview;
	}

}
