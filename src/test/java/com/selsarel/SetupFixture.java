package com.selsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selsarel.util.Params;

/**
 * Walks the setup wizard over HTTP on a fresh copy: Setup, Database (embedded HSQLDB), Email (GreenMail on
 * port 25 of this machine's host name), Organisation. WebAppServer.configured() then restarts the webapp.
 * The constants are what the wizard creates (setup-servlet.xml and the values posted here).
 */
public class SetupFixture {

	public static final String ORG_NAME = "Example Supplier";
	public static final String ADMIN_LOGIN = "admin";
	public static final String ADMIN_PASSWORD = "secret1";
	public static final String ADMIN_NAME = "Ann Admin";
	public static final String ADMIN_EMAIL = "admin@example.com";
	public static final String ANON_ORG_NAME = "Anonymous customers";
	public static final String ANON_LOGIN = "anonymous";
	public static final String[] CATEGORIES = { "General Helpdesk", "Forum", "FAQ" };
	public static final String[] REQUEST_TYPES = { "Question", "Bug", "Enhancement" };
	public static final String[] PRIORITIES = { "Low", "Medium", "High" };

	private static GreenMail mail;

	/**
	 * The test JVM's one mail server (SMTP 25, POP3 110, IMAP 143), started on first use and never stopped: a port
	 * bound again soon after an earlier server on it stopped can refuse connections on this machine. Each call
	 * empties its mailboxes, so a caller starts as with a new server.
	 */
	public static synchronized GreenMail mail() throws Exception {
		if (mail == null) {
			mail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "0.0.0.0", ServerSetup.PROTOCOL_SMTP),
					new ServerSetup(110, "0.0.0.0", ServerSetup.PROTOCOL_POP3),
					new ServerSetup(143, "0.0.0.0", ServerSetup.PROTOCOL_IMAP) });
			mail.start();
		}
		mail.purgeEmailFromAllMailboxes();
		return mail;
	}

	/** The supplier organisation's id (Params singleSupplier), set by configure. */
	public static Integer supplierId;

	/**
	 * Posts the wizard pages in order on one HttpClient, which keeps the session cookies between
	 * steps.
	 */
	public static void configure(String baseUrl) throws Exception {
		HttpClient http = new HttpClient();
		String setup = baseUrl + "/setup/";
		// jndi is text the welcome page shows; the check only proves that the page came up.
		assertPage(http, new GetMethod(setup + "welcome"), "jndi");
		assertPage(http, post(setup + "database", new String[] { "dbtype", "hsqldb", "hostname", "",
				"dbname", "helpdesk", "username", "sa", "password", "" }), "The database is set up");
		// GreenMail listens on all addresses, so the machine's host name reaches it as SMTP
		// server.
		String host = InetAddress.getLocalHost().getHostName();
		// Emptied here, so the wizard's test mail is message 0 below.
		GreenMail mail = mail();
		assertPage(http, post(setup + "email", new String[] { "smtpURL", host, "domainName", baseUrl,
				"adminEmailAddress", ADMIN_EMAIL }), "test mail was sent");
		assertEquals(ADMIN_EMAIL, mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		assertPage(http, post(setup + "organisation", new String[] { "org_name", ORG_NAME, "fullname", ADMIN_NAME,
				"email_address", ADMIN_EMAIL, "username", ADMIN_LOGIN, "password", ADMIN_PASSWORD,
				"password2", ADMIN_PASSWORD }), "Your login name is: " + ADMIN_LOGIN);
		// Read only after the organisation page has been posted.
		supplierId = Integer.valueOf(Params.getInstance().getSingleSupplier());
	}

	/**
	 * Fields alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	public static PostMethod post(String url, String[] fields) {
		PostMethod post = new PostMethod(url);
		for (int i = 0; i < fields.length; i += 2) {
			post.addParameter(new NameValuePair(fields[i], fields[i + 1]));
		}
		return post;
	}

	/** Runs the request and returns the page, which must answer 200 and contain the text. */
	public static String assertPage(HttpClient http, HttpMethod method, String text) throws Exception {
		http.executeMethod(method);
		// The body is read before releaseConnection, which gives the connection back.
		String page = method.getResponseBodyAsString();
		method.releaseConnection();
		// The page is the assertion message, so a failure shows what the server answered.
		assertEquals(page, 200, method.getStatusCode());
		assertTrue(page, page.indexOf(text) >= 0);
		return page;
	}
}
