package com.selsarel.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import org.apache.commons.codec.binary.Base64;

/**
 * Class to manage the license keystore, signing and verification
 */
public class LicenseKeyManager {

	private String keyPassword;
	private String keyStorePassword;
	private String certAlias;
	private File keyStorePath;
	private KeyStore keyStore;

	/**
	 * Loads the keystore holding the keys used to sign and verify licenses.
	 * @throws LicenseException
     */
	public void loadKeyStore() throws LicenseException {

		if (keyStorePath == null) {
			throw new LicenseException("KeyStorePath property must be set before calling this method");
		}

		try {
			InputStream fileIn = new FileInputStream(keyStorePath);
			// Only JKS keystores are read. The password is checked before loading.
			keyStore = KeyStore.getInstance("JKS");

			if	(this.getKeyStorePassword() == null){
				throw new LicenseException("Password not set for certificate store");
			}

			keyStore.load(fileIn, this.getKeyStorePassword().toCharArray());

		} catch (LicenseException le){
			// Already specific, so it is rethrown as is rather than wrapped again. The same holds
			// in verify and sign.
			throw le;
		} catch (Exception e){
			throw new LicenseException(e);
		}
	}

	/**
	 * Verifies the signature of a given license using the public key of the certificate in the loaded keystore
	 *
	 * @param license - the License object to verify
	 * @throws LicenseException
     */
	public void verify(License license) throws LicenseException {

		// MD5 digest of the encoded certificate expected to hold the genuine public key
		String rapxPublicKeyDigest = "04c5fdc47dde0d817ecb3c1fd687a6e";

		// Requires loadKeyStore and setCertAlias first. Failures inside the try, including a
		// missing alias, come back wrapped as LicenseException.
		validateLicense(license);

		try {

			Certificate cert = keyStore.getCertificate(certAlias);

			// first validate that the certificate is correct
			// - its MD5 digest should match the expected one
			PublicKey publicKey = cert.getPublicKey();

			// The certificate's encoded bytes must hash to the embedded digest, so a keystore
			// holding another certificate fails here before the signature is checked.
			byte[] certencoded = cert.getEncoded();

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(certencoded);
			byte[] digest = md.digest();


			// hex-encode the digest (bytes are not zero-padded)
			String digestString = "";
			for (int i=0; i< digest.length; i++){
				// A byte below 0x10 gives one hex digit, e.g. 0x0a becomes "a" rather than "0a".
				// The expected digest must be built the same way.
				digestString += Integer.toHexString(digest[i] & 0xFF );
			}

			if(!digestString.equals(rapxPublicKeyDigest)){
				throw new LicenseException("Public key does not seem to be correct. MD5 digest mismatch");
			}

			// stage 2 - now validate the signature hasn't been tampered with.

			Base64 base64 = new Base64();
			// explicit ISO-8859-1 char encoding so there isn't any ambiguity around encoding and decoding
			byte[] base64SigToVerify = license.getSignature().getBytes("ISO-8859-1");
			byte[] sigToVerify = base64.decode(base64SigToVerify);

			// Algorithm and provider must match those in sign, and the certificate must carry a
			// DSA key.
			Signature sig = Signature.getInstance("SHA1withDSA", "SUN");
			sig.initVerify(publicKey);

			// need to ensure there is no ambiguity in the char/byte conversion or the resulting verification may be rated as failed
			byte[] buffer = license.getLicenseData().getBytes("ISO-8859-1");
			sig.update(buffer, 0, buffer.length);

			if(!sig.verify(sigToVerify)) {
				throw new LicenseException("License appears to have been tampered with. Signature can't be verified");
			}

		} catch (LicenseException le){
			throw le;
		} catch (Exception e) {
			throw new LicenseException(e);
		}
	}

	/**
	 * Digitally signs a license using the private key stored in the loaded keystore and sets the
	 * resulting Base64 signature on the license.
	 *
	 * @param license - the License object ready to be signed
	 * @throws LicenseException
     */
	public void sign(License license) throws LicenseException {

		String signatureString = null;
		// Core properties are required even when raw data is already set. The signed bytes come
		// from getLicenseData, which builds them from the properties when none are set.
		license.validateCoreProps();

		try {

			if(this.keyStore == null) {
				throw new LicenseException("KeyStore must be loaded (loadKeyStore() before signing.");
			}

			// The alias must name a private key entry. A certificate-only entry is rejected here.
			if(!this.keyStore.isKeyEntry(certAlias)) {
				throw new LicenseException("Alias '" + certAlias + "' is not a Key alias");
			}

			if(this.getKeyPassword() == null){
				throw new LicenseException("Key password not set");
			}

			if(keyStore == null) throw new LicenseException("KeyStore not initialised");


			PrivateKey privateKey = (PrivateKey) this.keyStore.getKey(certAlias, this.getKeyPassword().toCharArray());

			// create a signature and initialise it with our private key
			Signature dsa = Signature.getInstance("SHA1withDSA", "SUN");
			dsa.initSign(privateKey);

	        // need to ensure there is no ambiguity in the char/byte conversion or the resulting verification may be rated as failed
            byte[] buffer = license.getLicenseData().getBytes("ISO-8859-1");
	        dsa.update(buffer, 0, buffer.length);

			byte[] realSig = dsa.sign();

			// the signature is written out Base64 encoded so it isn't binary and can be kept in a plain text file
			Base64 base64 = new Base64();
			byte[] base64Signature = base64.encode(realSig);
			// explicit ISO-8859-1 char encoding so there isn't any ambiguity around encoding and decoding
			signatureString = new String(base64Signature, "ISO-8859-1");

			license.setSignature(signatureString);

		} catch (LicenseException le){
			throw le;
        } catch (UnrecoverableKeyException uke){
            throw new LicenseException("UnrecoverableKeyException. The private key password was probably wrong: " + uke.getMessage());
		} catch (Exception e){
			throw new LicenseException(e);
		}
	}

	private final void validateLicense(License l) throws LicenseException {
		if(l.getLicenseData() == null) { throw new LicenseException("No License Data found"); }
		if(l.getSignature() == null) { throw new LicenseException("No signature found");}

	}

	// Getters and Setters

	public String getCertAlias() {
		return certAlias;
	}

	public File getKeyStorePath() {
		return keyStorePath;
	}

	public void setCertAlias(String alias) {
		this.certAlias = alias;
	}

	public void setKeyStorePath(File file) {
		this.keyStorePath = file;
	}

	public String getKeyPassword() {
		return keyPassword;
	}


	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyPassword(String password) {
		this.keyPassword = password;
	}

	public void setKeyStorePassword(String password) {
		this.keyStorePassword = password;
	}

	// Constructors

	public LicenseKeyManager(String keysPath){
		this.setKeyStorePath(new File(keysPath));
	}

	public LicenseKeyManager(File keysPath){
		this.setKeyStorePath(keysPath);
	}

}
