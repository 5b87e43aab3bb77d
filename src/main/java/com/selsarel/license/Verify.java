/*
 * Manual command-line run of the licensing code against a fixed WEB-INF directory. main first
 * checks the installed license's expiry, then signs a freshly built test license with the private
 * key store and verifies it again. Exceptions are printed rather than rethrown.
 */
package com.selsarel.license;

import com.selsarel.util.Params;

import java.io.File;
import java.util.Date;

class Verify {
   
   public static void main(String args[]) throws Exception{
       
       String webInfPath = "C:\\Program Files\\Apache Software Foundation\\Tomcat 5.0\\webapps\\rapx\\WEB-INF";
		testVerify(webInfPath);
		testSign(webInfPath);
   }
   
   public static void testSign(String webInfPath) throws Exception {
		Params params = Params.getInstance();
		// Loading conf.properties makes the private key alias and passwords used below available.
		params.load(webInfPath + "/conf.properties");
		params.setWebInfPath(webInfPath);
		File keyStoreFile = new File("C:\\rapxprivatekeystore");
		LicenseKeyManager keyManager = new LicenseKeyManager(keyStoreFile);
		keyManager.setCertAlias(params.getPrivateKeyAlias());
		keyManager.setKeyPassword(params.getPrivateKeyPassword());
		keyManager.setKeyStorePassword(params.getPrivateKeyStorePassword());
		
		License license = new License();
		license.setMaxClientUsers(new Integer(10));
		license.setMaxSupplierUsers(new Integer(10));
		license.setLicenceeName("Test Licensee");
		license.setExpirationDate(new Date());

		try {
			// The merged property text is stored as the license data before signing, so sign and
			// verify work on the same content.
			license.setLicenseData(license.getMergedPropsText());
			keyManager.loadKeyStore();
			keyManager.sign(license);
			keyManager.verify(license);
			System.out.print( license.getFormattedLicenseText() );
		} catch(LicenseException le) {
			System.out.println(le.getMessage());
			le.printStackTrace();
		} catch( Exception e ) {
			System.out.print( e.getMessage() );
			e.printStackTrace();
		}
		
		
   }
   
   public static void testVerify(String webInfPath) {
	// set the Params path
		Params params = Params.getInstance();
		// The WEB-INF path is set before the license path is read from Params.
		params.setWebInfPath(webInfPath);
		
		File licenseFile = params.getLicensePath();
		License license;
		try {
			license = new License(licenseFile);
			// Only the expiry date is checked here; the signature is not verified.
			Rules.checkExpiry(license);
			System.out.println("Current license in WEB-INF is valid");
		} catch(LicenseException le) {
			le.printStackTrace();
		}
   }
   
}
