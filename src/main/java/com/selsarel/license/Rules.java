/*
 * Checks the installed license and answers license-limit questions. verifyLicense reads the
 * license file named in Params and loads the public key store. It then verifies the signature and
 * checks expiry and the global client and supplier user counts, in that order. canAddSupplierUser
 * and canAddClientUser each reread the license and compare one organisation's user count against
 * the matching limit.
 */
package com.selsarel.license;

import com.selsarel.HibernateUtil;
import com.selsarel.da.ClientUser;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.util.Params;

import java.io.File;
import java.util.Date;

import net.sf.hibernate.HibernateException;

public class Rules {

	public static void verifyLicense() throws LicenseException {
		try {
			License license = null;
			LicenseKeyManager licenseKeyManager = null;
			Params params = Params.getInstance();
			license = getLicense();
			
			licenseKeyManager = new LicenseKeyManager(params.getPublicKeyStorePath());
			licenseKeyManager.setKeyStorePassword(params.getPublicKeyStorePassword());
			licenseKeyManager.setCertAlias(params.getPublicKeyAlias());	
			licenseKeyManager.loadKeyStore();
			
			licenseKeyManager.verify(license);
			checkExpiry(license);
			checkUserCount(license);
		} catch (LicenseException le) {
			throw le;
		} catch (Exception e) {
			throw new LicenseException(e);
		}
	}
	
	public static License getLicense() throws LicenseException {
		Params params = Params.getInstance();
		File licenseFile = params.getLicensePath();
		License license = new License(licenseFile);
		
		return license;
	}
	
	public static void checkExpiry(License license) throws LicenseException {
		Date today = new Date();

		// The license is valid up to and including its expiration instant and fails only once now
		// is strictly after it.
		if (!today.after(license.getExpirationDate())) {
			//our license is ok
		} else
			throw new LicenseException("Your license has expired. Contact your vendor for an updated license.");
	}
	
	private final static void checkUserCount(License license) throws LicenseException {
		int clientUserCount;
		int supplierUserCount;

		try {
			clientUserCount = ClientUser.countAll();
			supplierUserCount = User.countAllSupplierUsers();
		} catch (HibernateException he) {
			throw new LicenseException("Database access error: " + he.getMessage(), he);
		}

		// A count equal to the limit passes: 10 client users with a limit of 10 is accepted, 11 is
		// not.
		if (clientUserCount > license.getMaxClientUsers().intValue())
			throw new LicenseException("Number of client users has been exceeded (" + clientUserCount + " > " + license.getMaxClientUsers());
		if (supplierUserCount > license.getMaxSupplierUsers().intValue())
			throw new LicenseException("Number of support users has been exceeded (" + supplierUserCount + " > " + license.getMaxSupplierUsers());
	}
	
	public static boolean canAddSupplierUser(Organisation supplier) throws LicenseException, HibernateException {
		boolean canAdd = false;
		License license = getLicense();
		
		// Strict less-than leaves room for one more: with a limit of 10, a supplier with 9 users
		// gives true and one with 10 gives false.
		if(supplier.countUsers(HibernateUtil.currentSession()) < (license.getMaxSupplierUsers().intValue()))
			canAdd = true;
		
		return canAdd;
		
	}
	
	public static boolean canAddClientUser(Organisation supplier) throws LicenseException, HibernateException {
		boolean canAdd = false;
		License license = getLicense();
		
		if(supplier.countClientUsers(HibernateUtil.currentSession()) < (license.getMaxClientUsers().intValue()))
			canAdd = true;
		
		return canAdd;
		
	}
	
	
};
