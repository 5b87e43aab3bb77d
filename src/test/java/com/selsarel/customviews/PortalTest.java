/*
 * Drives the client portal over HTTP against the shared configured webapp. setUp calls the
 * program's actions directly to add a client organisation with one client user who may enter
 * requests. Each test then logs in through a theme's login form with its own HttpClient, whose
 * cookies keep the session. It checks page bodies and redirect targets through run, which fails on
 * any status other than the expected one. The tests cover listing, adding, commenting and
 * searching requests, rejected forms, public versus private visibility, theme settings, and the
 * theme manager's upload, disable, enable, remove and library install.
 */
package com.selsarel.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SetupFixture;
import com.selsarel.WebAppServer;
import com.selsarel.actions.ClientActions;
import com.selsarel.actions.RequestActions;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.GmtOffset;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.web.SessionUtils;

/**
 * The client portal over HTTP on the configured webapp: the faq and forum themes at /views/<theme>/<page>
 * (WEB-INF/views-servlet.xml) and the theme manager at /views/manager/<page>.
 */
public class PortalTest {

	/**
	 * Login of the client user created in setUp; the tests sign in with it to act as a client
	 * rather than as the supplier's admin.
	 */
	static final String CLIENT_LOGIN = "paula";
	static final String CLIENT_PASSWORD = "client1";
	/**
	 * Base URL of the theme servlet, ending in /views/; setUp sets it before any helper builds a
	 * URL from it.
	 */
	static String views;

	@BeforeClass
	public static void setUp() throws Exception {
		// Starts or reuses the shared configured webapp; the same JVM also holds the program's
		// statics used below.
		views = WebAppServer.configured() + "/views/";
		HibernateUtil.closeSession();
		Organisation supplier = Organisation.get(String.valueOf(SetupFixture.supplierId));
		// Logs in as the admin of the supplier made by SetupFixture; the client and its user are
		// added with this role.
		Role admin = SessionUtils.login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD, supplier);
		Organisation org = new Organisation();
		org.setName("Client Ltd");
		org.setGmt(GmtOffset.getDefault());
		ClientOrganisation client = new ClientOrganisation(org, supplier);
		ClientActions.addClient(client, admin);
		User user = new User(org);
		user.setLogin(CLIENT_LOGIN);
		user.setPassword(CLIENT_PASSWORD);
		user.setType(10);
		user.setGmt(GmtOffset.getDefault());
		ClientUser cu = new ClientUser(client, user);
		// Lets this client user add requests, which the add and comment test relies on.
		cu.setEnterReqs(true);
		ClientActions.addClientUser(cu, null, admin);
		// Closes the session used for setup so no test starts with it still open.
		HibernateUtil.closeSession();
	}

	/**
	 * Posts the theme's login form and requires a 302 to that theme's list page, e.g. theme faq
	 * must redirect to views + "faq/list"; the returned client then carries the session cookie, so
	 * later calls made with it run as this user.
	 */
	static HttpClient login(String theme, String login, String password) throws Exception {
		HttpClient http = new HttpClient();
		assertEquals(views + theme + "/list", run(http, post(views + theme + "/login", "userName", login, "password", password), 302));
		return http;
	}

	/**
	 * Builds a form POST from name, value pairs: fields[0] names fields[1], fields[2] names
	 * fields[3], and so on; an odd count throws ArrayIndexOutOfBoundsException on the last name.
	 */
	static PostMethod post(String url, String... fields) {
		PostMethod post = new PostMethod(url);
		for (int i = 0; i < fields.length; i += 2) post.addParameter(fields[i], fields[i + 1]);
		return post;
	}

	/** The page, or for a redirect its target; the status must be the one given. */
	static String run(HttpClient http, HttpMethod m, int status) throws Exception {
		// Redirects are not followed, so a 302 can be asserted and its Location returned.
		m.setFollowRedirects(false);
		http.executeMethod(m);
		// The body is read before releaseConnection hands the connection back to the client.
		String body = m.getResponseBodyAsString();
		m.releaseConnection();
		// On a status mismatch the failure message shows the URI and the page body.
		assertEquals(m.getURI() + "\n" + body, status, m.getStatusCode());
		// For an expected 302 this returns the Location header value; for any other status it
		// returns the body.
		return status == 302 ? m.getResponseHeader("Location").getValue() : body;
	}

	/**
	 * GET that must answer 200; returns the page.
	 */
	static String get(HttpClient http, String url) throws Exception {
		return run(http, new GetMethod(url), 200);
	}

	@Test
	public void clientListsAddsCommentsAndSearches() throws Exception {
		HttpClient http = login("faq", CLIENT_LOGIN, CLIENT_PASSWORD);
		String faq = views + "faq/";
		// Adding answers 200 with a page, not a redirect, and that page links to the new request
		// through details?reqId=.
		String added = run(http, post(faq + "add", "title", "Scanner skips pages", "description", "Every <second> page"), 200);
		// Keeps only the digits after the last details?reqId= on the page; the greedy leading .*
		// selects the last match and (?s) lets it span lines, and with no match the whole page is
		// left unchanged.
		String reqId = added.replaceAll("(?s).*details\\?reqId=(\\d+).*", "$1");
		assertTrue(get(http, faq + "list").contains("<a href=\"details?reqId=" + reqId + "\">Scanner skips pages</a>"));
		// The description comes back HTML-escaped, so the angle brackets show as named entities.
		assertTrue(get(http, faq + "details?reqId=" + reqId).contains("Every &lt;second&gt; page"));

		String commented = run(http, post(faq + "comment", "reqId", reqId, "comment", "Cleaned the rollers"), 200);
		// The page returned after commenting shows the author's login followed by a comma.
		assertTrue(commented.contains(CLIENT_LOGIN + ", "));
		assertTrue(get(http, faq + "details?reqId=" + reqId).contains("Cleaned the rollers"));

		String found = get(http, faq + "search?searchExpr=scanner");
		// A search hit links to the request with a # before its text; the failure message is the
		// whole results page.
		assertTrue(found, found.contains("details?reqId=" + reqId + "\">#"));
		assertFalse(get(http, faq + "search?searchExpr=nonexistentword").contains("details?reqId="));
	}

	@Test
	public void rejectedFormsComeBackWithTheirErrorsAndValues() throws Exception {
		HttpClient http = new HttpClient();
		// A wrong password answers 200 with the login form again, the error text and the user name
		// that was typed.
		String page = run(http, post(views + "faq/login", "userName", CLIENT_LOGIN, "password", "wrong"), 200);
		assertTrue(page.contains("Login credentials rejected"));
		assertTrue(page.contains("value=\"" + CLIENT_LOGIN + "\""));

		http = login("faq", CLIENT_LOGIN, CLIENT_PASSWORD);
		// A 256-character title of x's: new char[256] holds only '\0', and each one is replaced by
		// 'x'.
		String title = new String(new char[256]).replace('\0', 'x');
		page = run(http, post(views + "faq/add", "title", title, "description", "kept <text>"), 200);
		assertTrue(page.contains("title: Value too high."));
		assertTrue(page.contains("value=\"" + title + "\""));
		// On the rejected form the description is escaped with numeric entities, unlike the named
		// entities on the details page.
		assertTrue(page.contains("kept &#60;text&#62;</textarea>"));
		// Nothing was saved, because the list does not show the title.
		assertFalse(get(http, views + "faq/list").contains(title));
	}

	@Test
	public void anonymousVisitorSeesOnlyPublicRequests() throws Exception {
		// The admin adds the public request through the forum theme; the private one below is made
		// directly.
		HttpClient admin = login("forum", SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		run(admin, post(views + "forum/add", "title", "Public meeting notes", "description", "d"), 200);
		Organisation supplier = Organisation.get(String.valueOf(SetupFixture.supplierId));
		// The private request takes its category, type and priority from the supplier's default
		// portal settings.
		Configuration.SupplierSettings defaults = new Configuration().getDefaultSupplierSettings(supplier);
		Request priv = new Request();
		priv.setTitle("Private salary talk");
		priv.setCategory(defaults.getDefaultCategory());
		priv.setType(defaults.getDefaultRequestType());
		priv.setPriority(defaults.getDefaultRequestPriority());
		priv.setDiscussion(true);
		priv.setPriv(true);
		Role role = SessionUtils.login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD, supplier);
		priv.setAuthor(role.getUser());
		RequestActions.addRequest(priv, role, true);
		// The id is read after addRequest, and the session is closed before the HTTP calls.
		String reqId = priv.getId().toString();
		HibernateUtil.closeSession();

		// A fresh HttpClient has no session cookie, so it browses as an anonymous visitor.
		HttpClient anonymous = new HttpClient();
		String list = get(anonymous, views + "forum/list");
		assertTrue(list.contains("Public meeting notes"));
		assertFalse(list.contains("Private salary talk"));
		// Opening the private request by id still answers 200, but the page says Access denied.
		assertTrue(get(anonymous, views + "forum/details?reqId=" + reqId).contains("Access denied"));
		assertTrue(get(admin, views + "forum/list").contains("Private salary talk"));
		// A theme name with no configuration answers 404.
		run(anonymous, new GetMethod(views + "nosuchtheme/list"), 404);
	}

	@Test
	public void supplierUserSavesThemeSettings() throws Exception {
		HttpClient admin = login("forum", SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		String form = get(admin, views + "forum/settings");
		// Each replaceAll reduces the form to one captured id: that of the option labelled High,
		// the first option of the rootCategoryId select, and the option labelled Bug.
		String high = form.replaceAll("(?s).*<option value=\"(\\d+)\">High</option>.*", "$1");
		String root = form.replaceAll("(?s).*name=\"rootCategoryId\"><option value=\"(\\d+)\".*", "$1");
		String bug = form.replaceAll("(?s).*<option value=\"(\\d+)\">Bug</option>.*", "$1");
		// A valid save redirects back to the settings form.
		assertEquals(views + "forum/settings", run(admin, post(views + "forum/settings", "rootCategoryId", root, "defaultCategoryId", root,
				"requestTypeId", bug, "requestPriorityId", high, "requestStatusCode", "40"), 302));
		form = get(admin, views + "forum/settings");
		// The reloaded form marks each saved value as selected.
		assertTrue(form.contains("<option value=\"" + high + "\" selected>High</option>"));
		assertTrue(form.contains("<option value=\"" + bug + "\" selected>Bug</option>"));
		assertTrue(form.contains("<option value=\"40\" selected>"));
		// A client user can't open the form or post it; both answer 200 with Access denied.
		HttpClient client = login("forum", CLIENT_LOGIN, CLIENT_PASSWORD);
		assertTrue(get(client, views + "forum/settings").contains("Access denied"));
		assertTrue(run(client, post(views + "forum/settings", "rootCategoryId", root, "defaultCategoryId", root,
				"requestTypeId", bug, "requestPriorityId", high, "requestStatusCode", "30"), 200).contains("Access denied"));
		// The client's post with 30 changed nothing, because 40 is still selected.
		assertTrue(get(admin, views + "forum/settings").contains("<option value=\"40\" selected>"));
	}

	@Test
	public void managerInstallsDisablesEnablesAndRemovesAnUploadedTheme() throws Exception {
		HttpClient admin = login("faq", SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		String manager = views + "manager/";
		// The faq theme's own config.xml is reused as the configuration of the uploaded theme.
		byte[] config = Files.readAllBytes(new File("src/main/webapp/WEB-INF/customviews/faq/config.xml").toPath());
		// An archive with no uploaded/config.xml is refused on a 200 page that names
		// invalidStructure.
		assertTrue(upload(admin, zip("uploaded/notconfig.xml", config)).contains("invalidStructure"));
		// A well-formed archive installs and redirects to the themes list.
		assertEquals(manager + "themes", run(admin, uploadPost(zip("uploaded/config.xml", config)), 302));
		assertTrue(get(admin, manager + "themes").contains("<a href=\"" + views + "uploaded/\">uploaded</a>"));
		get(admin, views + "uploaded/list");

		// Disabling redirects; after that the themes page offers enable and the theme's pages
		// answer 404.
		run(admin, new GetMethod(manager + "disable?view=uploaded"), 302);
		assertTrue(get(admin, manager + "themes").contains("enable?view=uploaded"));
		run(admin, new GetMethod(views + "uploaded/list"), 404);
		run(admin, new GetMethod(manager + "enable?view=uploaded"), 302);
		get(admin, views + "uploaded/list");

		// Removing deletes the theme's directory under WEB-INF/customviews; a second remove
		// answers 200 and reports an unknown theme.
		run(admin, new GetMethod(manager + "remove?view=uploaded"), 302);
		assertFalse(get(admin, manager + "themes").contains("uploaded"));
		assertFalse(new File(WebAppServer.webInf(), "customviews/uploaded").exists());
		run(admin, new GetMethod(views + "uploaded/list"), 404);
		assertTrue(get(admin, manager + "remove?view=uploaded").contains("Unknown theme: uploaded"));
		// Client users get 403 from the manager.
		run(login("faq", CLIENT_LOGIN, CLIENT_PASSWORD), new GetMethod(manager + "themes"), 403);
	}

	@Test
	public void managerBrowsesTheLibraryAndInstallsFromIt() throws Exception {
		// Starts a separate JVM that runs the theme library stub straight from its source file;
		// inheritIO sends its output to this test's console.
		Process library = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/theme-library/ThemeLibraryServer.java").inheritIO().start();
		try {
			// Waits until port 18089 accepts a connection, trying up to 100 times 200 ms apart
			// (about 20 seconds); after the last try the test goes on regardless.
			for (int i = 0; i < 100; i++) {
				try { new Socket("localhost", 18089).close(); break; } catch (java.io.IOException notYet) { Thread.sleep(200); }
			}
			HttpClient admin = login("faq", SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
			String manager = views + "manager/";
			assertTrue(get(admin, manager + "library").contains("<a href=\"installExternal?view=librarysample\">install</a>"));
			assertTrue(get(admin, manager + "installExternal?view=librarysample").contains("Theme librarysample installed."));
			assertTrue(get(admin, manager + "library").contains("<td>installed</td>"));
			get(admin, views + "librarysample/list");
			// A theme the library does not have gives a page that reports the library's error.
			assertTrue(get(admin, manager + "installExternal?view=nosuchtheme").contains("the library answered with an error"));
			// Removes the installed theme so it does not stay in the shared webapp.
			run(admin, new GetMethod(manager + "remove?view=librarysample"), 302);
		} finally {
			// The stub process is stopped even when an assertion fails.
			library.destroy();
		}
	}

	/**
	 * Builds a zip in memory with a directory entry uploaded/settings/ and one file of the given
	 * name and content; each putNextEntry ends the entry before it, and close ends the last entry
	 * and the archive.
	 */
	static byte[] zip(String name, byte[] content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("uploaded/settings/"));
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * Multipart POST to manager/install that carries the zip as the archive field, named
	 * theme.zip.
	 */
	static PostMethod uploadPost(byte[] zip) {
		PostMethod post = new PostMethod(views + "manager/install");
		post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart("archive", new ByteArrayPartSource("theme.zip", zip)) },
				post.getParams()));
		return post;
	}

	/**
	 * Upload that must answer 200, used for an archive that gets rejected.
	 */
	static String upload(HttpClient http, byte[] zip) throws Exception {
		return run(http, uploadPost(zip), 200);
	}
}
