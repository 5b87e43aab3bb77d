/*
 * Checks the welcome dashboard that SupplierData renders for a role on the running webapp. setUp
 * runs once per class: it starts the configured webapp, gets a client role and an admin role, and
 * installs the default template read from WEB-INF, so every test renders from the same source.
 * Each test adds data through the action classes and then calls page, which closes the Hibernate
 * session before rendering. The tests check text that must or must not appear, and that a deleted
 * per-role page file is rebuilt.
 */
package com.selsarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SetupFixture;
import com.selsarel.Utils;
import com.selsarel.WebAppServer;
import com.selsarel.actions.NewsActions;
import com.selsarel.actions.RequestActions;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.da.news.News;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;
import com.selsarel.notify.NotifyTest;

/** The welcome dashboard (SupplierData.getWelcomePage) on the configured webapp. */
public class WelcomePageTest {

	/**
	 * Shared by all tests; the admin's host organisation supplies the SupplierData that every page
	 * is rendered from.
	 */
	static Role admin, client;
	/**
	 * Raw template text, kept so the editor round trip can be compared against it.
	 */
	static String source;

	@BeforeClass
	public static void setUp() throws Exception {
		WebAppServer.configured();
		client = NotifyTest.clientRole();
		admin = NotifyTest.login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		// the default template, stored as SupplierData.makeDefaultWelcomePage stores it
		source = Utils.readFile(new File(WebAppServer.webInf(), "defaultwelcome.xml"), "utf-8");
		// The section headings asserted in supplierPageShowsEveryPart come from this installed
		// template.
		new WelcomePageUtils().updateWelcomePageTemplate(sd(), source);
	}

	static SupplierData sd() {
		return admin.getHostOrg().getSupplierData();
	}

	/**
	 * Closing the session first drops objects cached by earlier steps, so requests and comments
	 * just added are read again.
	 */
	static String page(Role role) throws Exception {
		HibernateUtil.closeSession();
		return sd().getWelcomePage(role);
	}

	@Test
	public void supplierPageShowsEveryPart() throws Exception {
		NotifyTest.addRequest(client, "Desk lamp flickers");
		Organisation sup = admin.getHostOrg();
		News n = new News();
		n.setTitle("Office closed on Friday");
		n.setDescription("Maintenance");
		n.setSupplier(sup);
		n.setAuthor(admin.getUser());
		n.setCategory(sup.getCategoryByName(SetupFixture.CATEGORIES[0]));
		n.setStatus(sup.getNewsStatusByCode(1));
		n.setPublishedTimestamp(new Date());
		NewsActions.addNews(n, admin);
		String page = page(admin);
		String[] parts = { "Latest requests", "Desk lamp flickers", "Latest news", "Office closed on Friday",
				"Request statistics", "User statistics", "Recent activity", "entered and approved by the Client" };
		for (int i = 0; i < parts.length; i++) assertTrue(parts[i] + " in " + page, page.indexOf(parts[i]) >= 0);
	}

	@Test
	public void clientGetsTheirOrganisationsPage() throws Exception {
		NotifyTest.addRequest(client, "Client chair");
		page(client);
		// Rendering for both roles first makes sure both page files exist; deleting only the
		// client's then checks that a missing per-role file is rebuilt on the next call.
		page(admin);
		// the shared page is fresh, the client's own page is missing
		sd().getWelcomePageFile(client).delete();
		String page = page(client);
		assertTrue(page, page.indexOf("Client chair") >= 0);
		assertTrue(sd().getWelcomePageFile(client).exists());
	}

	@Test
	public void clientPageLeavesOutConfidentialComments() throws Exception {
		Request r = NotifyTest.addRequest(client, "Projector dim");
		RequestActions.addComment(r, new RequestComment("Lamp ordered", new Date(), false, r, admin.getUser()), admin);
		// The two comments differ only in text and in the boolean argument, true here; the
		// client's page must show the first and leave this one out.
		RequestActions.addComment(r, new RequestComment("Supplier price 90", new Date(), true, r, admin.getUser()), admin);
		String page = page(client);
		assertTrue(page, page.indexOf("Lamp ordered") >= 0);
		assertTrue(page, page.indexOf("Supplier price 90") < 0);
	}

	@Test
	public void newRequestShowsOnThePage() throws Exception {
		page(admin);
		NotifyTest.addRequest(client, "Kettle broken");
		String page = page(admin);
		assertTrue(page, page.indexOf("Kettle broken") >= 0);
	}

	@Test
	public void templateEditorSourceRoundTrips() throws Exception {
		// The editor gets XML-escaped text, so unescaping it must give back exactly the stored
		// source.
		assertEquals(source, StringEscapeUtils.unescapeXml(new WelcomePageUtils().getWelcomePageTemplateForEdit(sd())));
	}
}
