/*
 * Drives JSP pages, the supplier-creation servlet, the weekly chart and the timing log of the
 * running webapp over plain HTTP. loggedIn builds an HttpClient that carries the autologin cookies
 * and makes one request that must succeed. run executes a method without following redirects,
 * releases the connection and asserts the status, so tests can inspect 302 Location headers.
 * postList posts list forms that rename, reorder and add icons, then closes the session so the
 * next read through the data classes sees the stored rows. Results are checked through the data
 * layer as well as in the returned pages.
 */
package com.selsarel.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import net.sf.hibernate.Hibernate;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import com.selsarel.HibernateUtil;
import com.selsarel.SetupFixture;
import com.selsarel.SupplierUserRole;
import com.selsarel.Utils;
import com.selsarel.WebAppServer;
import com.selsarel.actions.RequestActions;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestType;
import com.selsarel.util.Encoder;
import com.selsarel.util.Params;

/** Compiled JSP pages, CreateSupplierXML and the requests-by-week chart on the configured webapp. */
public class WebPagesTest {

	/**
	 * Webapp URL returned by WebAppServer.configured, set again before each test.
	 */
	private String base;
	/**
	 * Loaded after closing the session, so each test starts from a fresh instance.
	 */
	private Organisation supplier;

	@Before
	public void setUp() throws Exception {
		base = WebAppServer.configured();
		HibernateUtil.closeSession();
		supplier = Organisation.get(String.valueOf(SetupFixture.supplierId));
	}

	/** An HttpClient logged in (session role) as a supplier user through the program's autologin cookie. */
	public static HttpClient loggedIn(String base, String login, String password) throws Exception {
		HttpClient http = new HttpClient();
		// Cookies are bound to the local host name, so they are sent only when base addresses that
		// same host.
		String host = InetAddress.getLocalHost().getHostName();
		// The cookie value is the hash of the credentials; the cookie name carries the supplier id
		// as a suffix, tying it to that supplier.
		String hash = Encoder.makeHash(new Encoder.Credentials(login, password, false));
		Integer id = SetupFixture.supplierId;
		http.getState().addCookie(new Cookie(host, SessionUtils.IDENTIFIER_COOKIE_NAME + id, hash, "/", null, false));
		http.getState().addCookie(new Cookie(host, SessionUtils.SUPPLIER_ID, String.valueOf(id), "/", null, false));
		// Must answer 200: the same page redirects when no cookies are sent, so a 200 shows the
		// cookies were accepted.
		run(http, new GetMethod(base + "/supplier/edit_loginPage.jsp"), 200);
		return http;
	}

	private HttpClient supplierAdmin() throws Exception {
		return loggedIn(base, SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
	}

	public static String run(HttpClient http, HttpMethod m, int status) throws Exception {
		// Redirects are not followed, so a 302 and its Location header stay visible to the caller.
		m.setFollowRedirects(false);
		http.executeMethod(m);
		String body = m.getResponseBodyAsString();
		m.releaseConnection();
		// The body is the assertion message, so a wrong status shows what the server returned.
		assertEquals(body, status, m.getStatusCode());
		return body;
	}

	@Test
	public void cssAndLoginPageSettings() throws Exception {
		GetMethod css = new GetMethod(base + "/css.jsp");
		assertTrue(run(new HttpClient(), css, 200).indexOf("font-size") >= 0);
		assertTrue(css.getResponseHeader("Content-Type").getValue().startsWith("text/css"));

		GetMethod anonymous = new GetMethod(base + "/supplier/edit_loginPage.jsp");
		// Without the cookies the page answers 302 to relogin.jsp.
		run(new HttpClient(), anonymous, 302);
		assertTrue(anonymous.getResponseHeader("Location").getValue().endsWith("/relogin.jsp"));

		String page = run(supplierAdmin(), new GetMethod(base + "/supplier/edit_loginPage.jsp"), 200);
		// The logon text is escaped before searching because the page shows it escaped.
		assertTrue(page, page.indexOf(Utils.xmlEscape(supplier.getSupplierData().getLogonText())) >= 0);
	}

	@Test
	public void priorityAndTypeListsRenameReorderAndStoreIcons() throws Exception {
		HttpClient http = supplierAdmin();
		// Any recognisable bytes will do; the stored file is compared byte for byte.
		byte[] icon = "GIF89a-icon".getBytes("ISO-8859-1");
		File upload = Params.getInstance().getUploadDirPath();

		// Positions 3,1,2 move the first priority, renamed Lowest, to the end, so the list becomes
		// p[1], p[2], Lowest.
		postList(http, "UpdatePriorities.jsp", new String[] {"Lowest", null, null}, null, new String[] {"3", "1", "2"}, icon);
		List after = Priority.getPriorities(supplier);
		String[] p = SetupFixture.PRIORITIES;
		assertArrayEquals(new String[] {p[1], p[2], "Lowest"}, names(after));
		Priority low = (Priority) after.get(2);
		// The uploaded bytes are stored under the file name the priority composes, while
		// getIconFileName keeps the uploaded name low.gif.
		assertArrayEquals(icon, FileUtils.readFileToByteArray(new File(upload, low.composeIconFileName())));
		assertEquals("low.gif", low.getIconFileName());
		// Loaded again so the icon flag that the form turned on is read back from storage.
		assertTrue(Organisation.get(SetupFixture.supplierId.intValue()).getSupplierData().isUsePriorityIcons());
		// Positions 2,3,1 put the third item, renamed back to p[0], first, restoring the fixture
		// order p[0], p[1], p[2].
		postList(http, "UpdatePriorities.jsp", new String[] {null, null, p[0]}, null, new String[] {"2", "3", "1"}, null);
		assertArrayEquals(p, names(Priority.getPriorities(supplier)));

		String[] t = SetupFixture.REQUEST_TYPES;
		// Kept so the second post can give the first type its old short name back.
		String shortName = ((RequestType) RequestType.getTypes(supplier).get(0)).getShortName();
		// Item 1 becomes Query with short name Q and moves to position 2 while item 2 moves to 1,
		// so the order is t[1], Query, t[2].
		postList(http, "UpdateTypes.jsp", new String[] {"Query", null, null}, new String[] {"Q", null, null}, new String[] {"2", "1", "3"}, icon);
		List types = RequestType.getTypes(supplier);
		assertArrayEquals(new String[] {t[1], "Query", t[2]}, names(types));
		assertEquals("Q", ((RequestType) types.get(1)).getShortName());
		assertTrue(new File(upload, ((RequestType) types.get(1)).composeIconFileName()).exists());
		// Item 2 (Query) gets t[0] and its old short name and moves to position 1; items 1 and 3
		// take positions 2 and 3, restoring t.
		postList(http, "UpdateTypes.jsp", new String[] {null, t[0], null}, new String[] {null, shortName, null}, new String[] {"2", "1", "3"}, null);
		assertArrayEquals(t, names(RequestType.getTypes(supplier)));
	}

	/** Posts a list form: item i gets its name and short name if given, stays active and asks for its position. */
	private void postList(HttpClient http, String page, String[] newNames, String[] shortNames, String[] positions, byte[] icon) throws Exception {
		List parts = new ArrayList();
		for (int i = 0; i < positions.length; i++) {
			// Form fields are numbered from 1, so item i uses suffix i+1; a null name or short
			// name is simply not sent.
			String n = String.valueOf(i + 1);
			if (newNames[i] != null) parts.add(new StringPart("newName" + n, newNames[i]));
			if (shortNames != null && shortNames[i] != null) parts.add(new StringPart("newShortName" + n, shortNames[i]));
			// Every item is sent with its active box on and its wanted position.
			parts.add(new StringPart("newActive" + n, "on"));
			parts.add(new StringPart("newListPos" + n, positions[i]));
		}
		if (icon != null) {
			// The icon is always sent as icon1, the first item's field, and useIcons turns icon
			// use on.
			parts.add(new FilePart("icon1", new ByteArrayPartSource("low.gif", icon), "image/gif", null));
			parts.add(new StringPart("useIcons", "on"));
		}
		PostMethod post = new PostMethod(base + "/supplier/" + page);
		post.setRequestEntity(new MultipartRequestEntity((Part[]) parts.toArray(new Part[0]), post.getParams()));
		run(http, post, 302);
		// Only UpdateTypes is told apart; any other page is expected to redirect to
		// priorities.jsp.
		String next = page.startsWith("UpdateTypes") ? "/supplier/request_types.jsp" : "/supplier/priorities.jsp";
		assertTrue(post.getResponseHeader("Location").getValue().endsWith(next));
		// Closed so the caller's next read sees the posted changes.
		HibernateUtil.closeSession();
	}

	private static String[] names(List l) {
		String[] s = new String[l.size()];
		for (int i = 0; i < s.length; i++) {
			Object o = l.get(i);
			// Anything that is not a Priority is cast to RequestType, so a list of other objects
			// throws ClassCastException.
			s[i] = o instanceof Priority ? ((Priority) o).getName() : ((RequestType) o).getName();
		}
		return s;
	}

	@Test
	public void createSupplierXmlForManagerCredentials() throws Exception {
		User manager = new User();
		manager.setLogin("manager");
		manager.setPassword("mgr-pass");
		manager.setType(10);
		HibernateUtil.safeSave(manager);
		// Closed so later reads in this test load fresh rows.
		HibernateUtil.closeSession();

		// login and pword are the manager's credentials; username, email, org_name and lang
		// describe the new supplier.
		String xml = run(new HttpClient(), new GetMethod(base + "/register/CreateSupplierXML?username=second&email=second@example.com"
				+ "&org_name=Second&lang=en&login=manager&pword=mgr-pass"), 200);
		assertTrue(xml, xml.indexOf("<status>success</status><username>second</username>") >= 0);
		// The DOTALL pattern keeps only the text inside the password element, the generated
		// password of the new user.
		String password = xml.replaceAll("(?s).*<password>(.*)</password>.*", "$1");
		Organisation second = (Organisation) HibernateUtil.currentSession()
				.find("select o from com.selsarel.da.Organisation o where o.name=?", "Second", Hibernate.STRING).get(0);
		assertTrue(SessionUtils.login("second", password, second) instanceof SupplierUserRole);
		// The new supplier is expected to come with two categories and a default request priority.
		assertEquals(2, Category.getSupplierCategories(second.getId()).size());
		assertNotNull(second.getSupplierData().getDefaultRequestPriority());

		xml = run(new HttpClient(), new GetMethod(base + "/register/CreateSupplierXML?username=third&email=t@example.com"
				+ "&org_name=Third&login=manager&pword=wrong"), 200);
		assertTrue(xml, xml.indexOf("<status>error</status><errorMessage>remote login failed</errorMessage>") >= 0);
	}

	@Test
	public void requestsByWeekChartIsPngForSupplierUser() throws Exception {
		SupplierUserRole role = (SupplierUserRole) SessionUtils.login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD, supplier);
		List categories = Category.getSupplierCategories(supplier.getId());
		Request r = new Request();
		r.setTitle("Chart me");
		r.setDescription("one request for the chart");
		r.setAuthor(role.getUser());
		// The request goes into the last of the supplier's categories.
		r.setCategory((Category) categories.get(categories.size() - 1));
		r.setType((RequestType) RequestType.getTypes(supplier).get(0));
		r.setPriority((Priority) Priority.getPriorities(supplier).get(0));
		RequestActions.addRequest(r, role, false);
		HibernateUtil.closeSession();

		String chart = base + "/chart/requestsByWeek.png";
		// Without a login the chart URL answers 200 with an empty body.
		assertEquals("", run(new HttpClient(), new GetMethod(chart), 200));
		HttpClient http = supplierAdmin();
		// The from date lies well before the request just added.
		GetMethod get = new GetMethod(chart + "?from=01/01/2000");
		// Fetched by hand instead of through run, because run reads the body as a string and the
		// PNG bytes are needed raw.
		get.setFollowRedirects(false);
		http.executeMethod(get);
		byte[] png = get.getResponseBody();
		assertEquals(200, get.getStatusCode());
		assertEquals("image/png", get.getResponseHeader("Content-Type").getValue());
		// ISO-8859-1 maps each byte to one char, so the first four bytes can be compared with the
		// PNG signature.
		assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
	}

	@Test
	public void portalRequestAppendsItsTimingLine() throws Exception {
		File log = new File(System.getProperty("java.io.tmpdir"), "helpdesk-timings.log");
		// The length before the call is the offset where this request's output starts.
		long before = log.length();
		run(new HttpClient(), new GetMethod(base + "/views/faq/login"), 200);
		// Only the appended text is kept; it must start with a newline, the request path and a
		// comma.
		String added = FileUtils.readFileToString(log).substring((int) before);
		assertTrue(added, added.startsWith("\n/views/faq/login,"));
	}
}
