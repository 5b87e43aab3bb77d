/*
 * Holds a license's four core properties: the supplier user limit, the client user limit, the
 * expiry date and the licensee name. It moves them to and from one comma-separated data text. Text
 * read from a file or passed in is split at a separator into the data and a signature, and
 * parseLicenseData turns the data back into properties. In the other direction, getMergedPropsText
 * builds the data from the properties, and getFormattedLicenseText appends the section separator
 * line and the signature.
 */
package com.selsarel.license;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Models a digitally signed license: its core properties, the license data text and its signature.
 */
public class License {

    /**
     * The licensee name is the last of four comma-separated values, so a name containing a comma
     * makes parsing find more than four elements and fail.
     */
    public static final String VALUE_SEPERATOR = ",";
    public static final String SECTION_SEPERATOR = "---";

	// core properties
	private String licenceeName;
	private Integer maxSupplierUsers;
	private Integer maxClientUsers;
	private Date expirationDate;

	// raw license data text and its signature
	private String licenseData; 
	private String signature;

    /**
     * split treats the separator as a regular expression. Only the first two pieces are used, and
     * the signature stays unset when the separator does not occur.
     */
    public void splitLicenseText(String licenseText, String separator){

            String[] subStrings = licenseText.split(separator);

            setLicenseData(subStrings[0].trim());
            if(subStrings.length > 1){
                setSignature(subStrings[1].trim());
            }
    }

	public String getMergedPropsText() throws LicenseException {

		validateCoreProps();

		// For example, 10 supplier users, 50 client users, an expiry and name N give "10,50,<date
		// text>,N".
		String licenseData =  "" + getMaxSupplierUsers()+ VALUE_SEPERATOR +
				                   getMaxClientUsers() + VALUE_SEPERATOR +
				                   getDateAsText() + VALUE_SEPERATOR +
		                           getLicenceeName();

		return licenseData;
	}

	public void validateCoreProps() throws LicenseException {
		// validate the core properties
		if (getLicenceeName() == null) { throw new LicenseException("licenseName has not been set"); }
		if (getMaxClientUsers() == null ){ throw new LicenseException("maxClientUsers has not been set"); }
		if (getMaxSupplierUsers() == null) { throw new LicenseException("maxSupplierUsers has not been set"); }
		if (getExpirationDate() == null) { throw new LicenseException("expirationDate has not been set");}

	}

	public void parseLicenseData() throws LicenseException {

		try {

			// Exactly four elements are required. A non-numeric count makes Integer.valueOf throw
			// NumberFormatException, which this catch does not handle.
			String[] licenseElements = (String[]) licenseData.split(VALUE_SEPERATOR);

			if(licenseElements.length != 4){
				throw new LicenseException("Error Parsing License Data");
			}

			Integer maxSupplierUsers = Integer.valueOf(licenseElements[0]);
			Integer maxClientUsers  = Integer.valueOf(licenseElements[1]);
			// The expiry text must be a two-digit day, an English month abbreviation and a
			// four-digit year.
			SimpleDateFormat dFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
			Date expiry = dFormat.parse(licenseElements[2]);
			String clientName = licenseElements[3];

			// Fields are assigned only after all four values parse, so a failure leaves the
			// earlier properties unchanged.
			this.licenceeName = clientName;
			this.maxSupplierUsers = maxSupplierUsers;
			this.maxClientUsers = maxClientUsers;
			setExpirationDate(expiry);

		} catch (ParseException pe){
			throw new LicenseException(pe);
		}
	}

	private final String getDateAsText() throws LicenseException {
		if(getExpirationDate() == null) throw new LicenseException("License Expiry Date not set");
		// toGMTString gives "d MMM yyyy HH:mm:ss GMT"; the first 11 characters are the date part
		// when the day has two digits.
		if(getExpirationDate().toGMTString().length() > 10){
			return getExpirationDate().toGMTString().substring(0, 11);
		} else {
			return getExpirationDate().toGMTString();
		}
	}

	public String getFormattedLicenseText() throws LicenseException {
		String s = getMergedPropsText();
		s += '\n' + SECTION_SEPERATOR;
		s +=  '\n' + getSignature();
		return s;
	}

	public String getSignature() { return signature; }
	public String getLicenseData() throws LicenseException {
		// Builds the data from the properties and caches it when none was set, so later property
		// changes don't alter it.
		if(licenseData == null) {
			setLicenseData(getMergedPropsText());
		}
		return licenseData;
	}
	public void setSignature(String signatureText) { this.signature = signatureText;}
	public void setLicenseData(String data) { this.licenseData = data;}
	public Date getExpirationDate() { return expirationDate; }
	public void setExpirationDate(Date date) { this.expirationDate = date;}
	public String getLicenceeName() { return licenceeName; }
	public void setLicenceeName(String name) { this.licenceeName = name;}
	public Integer getMaxClientUsers() { return maxClientUsers; }
	public void setMaxClientUsers(Integer maxClientUsers) { this.maxClientUsers = maxClientUsers; }
	public Integer getMaxSupplierUsers() { return maxSupplierUsers; }
	public void setMaxSupplierUsers(Integer maxSupplierUsers) { this.maxSupplierUsers = maxSupplierUsers; }

	// constructors
	public License() {}

	/**
	 * @param licenseFileText license data followed by the signature
	 * @param separator - separates the signature from the properties
     */
	public License(String licenseFileText, String separator) { splitLicenseText(licenseFileText, separator);	}

	/**
	 * Takes the data alone, without a signature, and fills the properties from it.
	 */
	public License(String licenseText) throws LicenseException {
		setLicenseData(licenseText);
		parseLicenseData();
	}

	public License(File licenseFile) throws LicenseException {
		String licenseText = null;
		try {
			FileReader fr = new FileReader(licenseFile);
			BufferedReader input = new BufferedReader(fr);

			licenseText="";
			String s = input.readLine();
			// readLine returns null at end of file, which ends the loop. Lines are joined without
			// line breaks, so the file must contain SECTION_SEPERATOR between the data and the
			// signature.
			while(s instanceof String) {
				licenseText += s;
                s = input.readLine();
			}
			splitLicenseText(licenseText, SECTION_SEPERATOR);
			parseLicenseData();
		}
		catch (IOException e) {
			throw new LicenseException(e);
		}
	}
}
