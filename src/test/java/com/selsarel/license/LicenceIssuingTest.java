/*
 * Drives the licence issuing pages of the configured webapp, first as an admin and then as a
 * clerk. The first case makes a DSA keystore with keytool and points the licensing properties at
 * it. It previews a licence, then sends it through GreenMail, and checks that the mailed licence
 * verifies against the keystore's certificate, that a licensee login and a client comment were
 * created, and that the setup wizard refuses the licence. The second case checks that a wrong
 * licensing password keeps the manager locked and the right one opens it. configure appends to
 * rapx.properties and reloads Params, so lines from earlier calls stay in the file.
 */
package com.selsarel.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.KeyStore;
import java.security.Signature;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import net.sf.hibernate.Hibernate;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SetupFixture;
import com.selsarel.WebAppServer;
import com.selsarel.actions.UserActions;
import com.selsarel.da.ClientComment;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.util.Params;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.WebPagesTest;

/**
 * The licence issuing pages on the configured webapp, signing with a throwaway DSA keystore made in a temporary
 * folder (never the one keystore.publicPath names). Run under flock: GreenMail takes port 25.
 */
public class LicenceIssuingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void issuesSignedLicenceMailsItAndRecordsTheClient() throws Exception {
		String base = WebAppServer.configured();
		File ks = new File(tmp.getRoot(), "issuer.jks");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		// keytool from the running JRE makes a 1024-bit DSA key pair valid for 30 days; an exit
		// code of 0 means the keystore was written.
		assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "DSA", "-keysize", "1024", "-alias", "issuer",
				"-dname", "CN=Test issuer", "-keystore", ks.getPath(), "-storetype", "JKS", "-storepass", "storepass",
				"-keypass", "keypass", "-validity", "30").inheritIO().start().waitFor());
		// The alias and passwords here must match the ones used below to load the store and look
		// up the certificate.
		configure("keystore.privatePath=" + ks.getPath()
				+ "\nkeystore.privateKeyStorePassword=storepass\nkeystore.privateKeyAlias=issuer\nkeystore.privateKeyPassword=keypass");

		HttpClient http = WebPagesTest.loggedIn(base, SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		GetMethod gate = new GetMethod(base + "/license/password");
		// The admin is sent on to the manager without being asked for the licensing password.
		WebPagesTest.run(http, gate, 302);
		assertTrue(gate.getResponseHeader("Location").getValue().endsWith("/license/manager"));
		assertTrue(WebPagesTest.run(http, new GetMethod(base + "/license/manager"), 200).indexOf("name=\"clientSelection\"") >= 0);

		// The last pair, preview=on, makes the post show the message instead of sending it; it is
		// emptied further down for the real send.
		String[] form = {"clientSelection", "-1", "licenseeName", "Licensee Ltd", "licenseeContact", "lic-contact",
				"maxSuppliers", "5", "maxClients", "50", "expiryDate", "15 Jun 2040 12:00", "emailAddresses", "buyer@example.com",
				"emailFrom", "issuer@example.com", "messageTemplate", "Dear $licenseeContact,\n$licenseText\n$fromAddress", "preview", "on"};
		String preview = WebPagesTest.run(http, post(base + "/license/manager", form), 200);
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(new FileInputStream(ks), "storepass".toCharArray());
		String shown = signedLicence(preview, store);
		// The template's fields are filled in: the contact, then the signed licence text, then the
		// from address.
		assertTrue(preview, preview.indexOf("Dear lic-contact,\n" + shown + "\nissuer@example.com") >= 0);

		String body;
		// The GreenMail server is taken before the send, so the mail is caught.
		GreenMail mail = SetupFixture.mail();
		// Emptying the preview value turns the same form into a send.
		form[form.length - 1] = "";
		WebPagesTest.run(http, post(base + "/license/manager", form), 200);
		MimeMessage[] sent = mail.getReceivedMessages();
		assertEquals(1, sent.length);
		assertEquals("buyer@example.com", sent[0].getAllRecipients()[0].toString());
		// Line endings are turned into \n, so the patterns built on \n match.
		body = ((String) sent[0].getContent()).replace("\r\n", "\n");
		String licence = signedLicence(body, store);
		// The mail holds the new login's password on a line starting with "password: "; (?s) lets
		// .* match across line breaks.
		String password = body.replaceAll("(?s).*\npassword: (\\w+).*", "$1");
		HibernateUtil.closeSession();
		Organisation supplier = Organisation.get(SetupFixture.supplierId.intValue());
		// This login works only if a user lic-contact was created for the licensee.
		Role licensee = SessionUtils.login("lic-contact", password, supplier);
		assertEquals("Licensee Ltd", licensee.getOrg().getName());
		ClientOrganisation client = supplier.getClientOrgByName("Licensee Ltd");
		List comments = HibernateUtil.currentSession().find("select c from com.selsarel.da.ClientComment c where c.client.id=?",
				client.getId(), Hibernate.INTEGER);
		assertEquals(1, comments.size());
		// The client's single comment contains the whole licence text.
		assertTrue(((ClientComment) comments.get(0)).getComment().indexOf(licence) >= 0);

		// the product's own check pins the vendor's certificate: the wizard refuses this licence
		String refused = WebPagesTest.run(new HttpClient(), post(base + "/setup/license", new String[] {"licenseText", licence}), 200);
		assertTrue(refused, refused.indexOf("licenseText") >= 0 && refused.indexOf("The licence is valid") < 0);
	}

	@Test
	public void wrongLicensingPasswordIsRefused() throws Exception {
		String base = WebAppServer.configured();
		User clerk = new User(Organisation.get(SetupFixture.supplierId.intValue()));
		clerk.setLogin("clerk");
		clerk.setPassword("clerk-pass");
		clerk.setType(10);
		UserActions.addSupplierUser(clerk, null);
		HibernateUtil.closeSession();
		// Only the licensing password is added, so the clerk has to enter it.
		configure("");

		HttpClient http = WebPagesTest.loggedIn(base, "clerk", "clerk-pass");
		assertTrue(WebPagesTest.run(http, new GetMethod(base + "/license/password"), 200).indexOf("name=\"password\"") >= 0);
		String page = WebPagesTest.run(http, post(base + "/license/password", new String[] {"password", "wrong"}), 200);
		assertTrue(page, page.indexOf("Invalid password") >= 0);
		// The manager still redirects after the wrong password. After the right one it answers
		// 200, so the unlock is kept in the session.
		WebPagesTest.run(http, new GetMethod(base + "/license/manager"), 302);
		WebPagesTest.run(http, post(base + "/license/password", new String[] {"password", "lic-pass"}), 302);
		WebPagesTest.run(http, new GetMethod(base + "/license/manager"), 200);
	}

	/** Finds the licence text (data, "---", signature) for the test's licensee and checks its signature. */
	private static String signedLicence(String text, KeyStore store) throws Exception {
		// The data line is maxSuppliers, maxClients, the expiry date without its time, and the
		// licensee name, in that order as submitted. The base64 signature is on the line after
		// ---.
		Matcher m = Pattern.compile("(5,50,15 Jun 2040,Licensee Ltd)\n---\n([A-Za-z0-9+/=]+)").matcher(text);
		assertTrue(text, m.find());
		Signature sig = Signature.getInstance("SHA1withDSA");
		sig.initVerify(store.getCertificate("issuer").getPublicKey());
		// The signed bytes are the data line in ISO-8859-1, checked against the throwaway
		// keystore's certificate.
		sig.update(m.group(1).getBytes("ISO-8859-1"));
		assertTrue(sig.verify(Base64.decodeBase64(m.group(2).getBytes("ISO-8859-1"))));
		// Returns the whole match, data and signature, so callers can look for it in pages and
		// comments.
		return m.group();
	}

	/** Adds the licensing password and the given lines to WEB-INF/rapx.properties and reloads it. */
	private static void configure(String lines) throws Exception {
		// The file is opened for appending, so repeated calls add the same keys again; a
		// Properties load keeps the last value it reads for each key.
		FileWriter props = new FileWriter(new File(WebAppServer.webInf(), "rapx.properties"), true);
		props.write("\nlicensing.password=lic-pass\n" + lines + "\n");
		props.close();
		Params.getInstance().load();
	}

	private static PostMethod post(String url, String[] fields) {
		PostMethod post = new PostMethod(url);
		post.getParams().setContentCharset("UTF-8");
		// fields holds name and value pairs in turn, so its length must be even.
		for (int i = 0; i < fields.length; i += 2) {
			post.addParameter(new NameValuePair(fields[i], fields[i + 1]));
		}
		return post;
	}
}
