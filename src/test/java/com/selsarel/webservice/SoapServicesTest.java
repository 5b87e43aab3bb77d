/*
 * Calls the webapp's SOAP services over HTTP for the single supplier. setUp reads that supplier's
 * ids, names and hash key once and writes the userSync settings into Params, closing the Hibernate
 * session in finally. The userSync and exceptionLog tests use the generated locator stubs; the
 * rapx and rrt tests build envelopes by hand with call and read answers with value, reusing one
 * HttpClient per test so the session cookie from login reaches later calls. After calls, query
 * reads the outcome straight from the database.
 */
package com.selsarel.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.hibernate.Hibernate;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selsarel.HibernateUtil;
import com.selsarel.SetupFixture;
import com.selsarel.WebAppServer;
import com.selsarel.actions.CustomFieldActions;
import com.selsarel.da.CustomField;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.util.Params;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.supplier.SupplierUtils;
import com.selsarel.webservice.exceptionLog.ExceptionInfo;
import com.selsarel.webservice.exceptionLog.ExceptionLoggingPort;
import com.selsarel.webservice.exceptionLog.ExceptionLoggingServiceLocator;
import com.selsarel.webservice.exceptionLog.LoginData;
import com.selsarel.webservice.rrt.server.Utils;
import com.selsarel.webservice.userSync.AccountInfo;
import com.selsarel.webservice.userSync.AccountInfoSet;
import com.selsarel.webservice.userSync.AccountSyncPort;
import com.selsarel.webservice.userSync.AccountSyncServiceLocator;
import com.selsarel.webservice.userSync.Result;

/**
 * The four SOAP services over HTTP against the configured webapp, each client keeping its session cookie:
 * userSync and exceptionLog through their Locators and stubs, rapx and rrt with plain rpc/encoded envelopes.
 */
public class SoapServicesTest {
	/**
	 * Login parameters sent to both the rapx and the rrt login operation.
	 */
	private static final String LOGIN = "<username>" + SetupFixture.ADMIN_LOGIN + "</username><password>"
			+ SetupFixture.ADMIN_PASSWORD + "</password>";
	private static String base;
	private static Organisation supplier;
	/**
	 * Database ids of the first fixture category, priority and request type; rapx addresses them
	 * by id, rrt by name.
	 */
	private static int category, priority, type;
	/**
	 * Name of the status with code 40; rapx allocateRequest and rrt setRequestStatus are both
	 * expected to leave a request in it.
	 */
	private static String openStatus;
	/**
	 * The supplier's hash id, which the exceptionLog login takes as its supplier key.
	 */
	private static String supplierKey;

	/** What an administrator sets: the userSync settings. */
	@BeforeClass
	public static void setUp() throws Exception {
		base = WebAppServer.configured();
		try {
			SupplierData sd = SupplierUtils.getSingleSupplier();
			supplier = sd.getSupplier();
			category = Utils.lookupCategory(supplier, SetupFixture.CATEGORIES[0]).getId().intValue();
			priority = Utils.lookupPriority(supplier, SetupFixture.PRIORITIES[0]).getId().intValue();
			type = Utils.lookupRequestType(supplier, SetupFixture.REQUEST_TYPES[0]).getId().intValue();
			openStatus = supplier.getRequestStatusByCode(40).getName();
			supplierKey = sd.getHashId();
			Params p = Params.getInstance();
			// userSync is configured with the password the tests pass, plus the ids of the
			// supplier, the admin user and the anonymous client organisation.
			p.setUserSyncPassword("sync-secret");
			p.setUserSyncSupplierId(supplier.getId().toString());
			p.setUserSyncUserId(supplier.getSupplierUserByLogin(SetupFixture.ADMIN_LOGIN).getId().toString());
			p.setUserSyncClientOrgId(supplier.getClientOrgByName(SetupFixture.ANON_ORG_NAME).getOrg().getId().toString());
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Test
	public void deployServletListsTheServiceFolders() throws Exception {
		GetMethod get = new GetMethod(base + "/service-folders");
		new HttpClient().executeMethod(get);
		// The listing must have an entry mapping rrt to ws/rrt.
		assertTrue(get.getResponseBodyAsString(), get.getResponseBodyAsString().indexOf("rrt : ws/rrt") >= 0);
	}

	@Test
	public void userSyncCreatesThenUpdatesAnAccount() throws Exception {
		AccountSyncPort port = new AccountSyncServiceLocator().getAccountSyncPort(new URL(base + "/service/accountSync"));
		AccountInfo a = new AccountInfo();
		a.setLogin("synced");
		a.setEmail("synced@example.com");
		a.setPassword("pw1");
		// A new login is expected to return 202; the second call for the same login returns 200
		// and changes its email.
		assertEquals(202, port.updateAccount("sync-secret", a).getCode());
		a.setEmail("moved@example.com");
		assertEquals(200, port.updateAccount("sync-secret", a).getCode());
		assertEquals("[moved@example.com]", query("select u.email from com.selsarel.da.User u where u.login=?", "synced"));
		// a bulk call handles each account as a single call would: an update, then a new account
		AccountInfo added = new AccountInfo();
		added.setLogin("synced2");
		added.setEmail("synced2@example.com");
		added.setPassword("pw2");
		AccountInfoSet set = new AccountInfoSet();
		set.setAccount(new AccountInfo[] { a, added });
		// Account a already exists, so its result is 200; added is new, so 202, with its
		// description as the failure message.
		Result[] bulk = port.bulkUpdateAccount("sync-secret", set).getResult();
		assertEquals(200, bulk[0].getCode());
		assertEquals(bulk[1].getDescription(), 202, bulk[1].getCode());
		try {
			// A wrong password must come back as a RemoteException whose text contains Invalid
			// password.
			port.updateAccount("wrong", a);
			fail();
		} catch (RemoteException e) {
			assertTrue(e.toString(), e.toString().indexOf("Invalid password") >= 0);
		}
	}

	@Test
	public void exceptionLogPostsABugReportRequest() throws Exception {
		ExceptionLoggingPort port = new ExceptionLoggingServiceLocator().getExceptionLoggingPort(new URL(base + "/service/exceptionLogging"));
		((org.apache.axis.client.Stub) port).setMaintainSession(true);
		LoginData login = new LoginData();
		login.setSupplierKey(supplierKey);
		login.setLogin(SetupFixture.ADMIN_LOGIN);
		login.setPassword(SetupFixture.ADMIN_PASSWORD);
		assertEquals(200, port.login(login).getCode());
		ExceptionInfo e = new ExceptionInfo();
		e.setDescription("NullPointerException at Report.java:7");
		assertEquals(200, port.postException(e).getCode());
		// query returns list text such as [123]; the brackets are cut off before the id goes into
		// the URL.
		String id = query("select r.id from com.selsarel.da.request.Request r where r.description=?", e.getDescription());
		GetMethod details = new GetMethod(base + "/views/faq/details?reqId=" + id.substring(1, id.length() - 1));
		HttpClient http = new HttpClient();
		// The faq views need their own login, done with a separate client.
		http.executeMethod(SetupFixture.post(base + "/views/faq/login", new String[] { "userName", SetupFixture.ADMIN_LOGIN,
				"password", SetupFixture.ADMIN_PASSWORD }));
		SetupFixture.assertPage(http, details, "BugReport");
	}

	@Test
	public void rapxSubmitsLooksUpCommentsAndAllocates() throws Exception {
		HttpClient c = new HttpClient();
		// The HttpClient keeps the session cookie from this reply, which carries the login into
		// the later rapx calls.
		assertEquals(SetupFixture.ADMIN_LOGIN, value(call(c, "rapx", "login", LOGIN), "login"));
		// The id element of the reply addresses the new request in later calls.
		String id = value(call(c, "rapx", "submitRequest", "<requestData><title>Stapler stuck</title><description>Tray 2</description>"
				+ "<category><id>" + category + "</id></category><priority><id>" + priority + "</id></priority>"
				+ "<type><id>" + type + "</id></type></requestData>"), "id");
		String request = "<request><id>" + id + "</id></request>";
		assertEquals("Stapler stuck", value(call(c, "rapx", "lookupRequest", "<id>" + id + "</id>"), "title"));
		assertEquals("Roller replaced", value(call(c, "rapx", "addRequestComment", request + "<user><login>"
				+ SetupFixture.ADMIN_LOGIN + "</login></user><comment>Roller replaced</comment><confidential>false</confidential>"), "comment"));
		// Allocating to the admin is checked in the database: status becomes openStatus and the
		// responsible user is the admin.
		call(c, "rapx", "allocateRequest", request + "<responsibleUser><login>" + SetupFixture.ADMIN_LOGIN + "</login></responsibleUser>");
		assertEquals("[" + openStatus + "]", query("select r.status.name from com.selsarel.da.request.Request r where r.title=?", "Stapler stuck"));
		assertEquals("[" + SetupFixture.ADMIN_LOGIN + "]", query("select r.responsibleUser.login from com.selsarel.da.request.Request r where r.title=?", "Stapler stuck"));
	}

	@Test
	public void rrtRequestsCustomersAndCategories() throws Exception {
		HttpClient c = new HttpClient();
		assertEquals(SetupFixture.ADMIN_LOGIN, value(call(c, "rrt", "login", LOGIN), "login"));
		// rrt takes category, priority, type and author by name; the nil elements send no
		// enteredBy or requiredByDate.
		String no = value(call(c, "rrt", "submitRequest", "<title>Disk full</title><description>Server 3</description><category>"
				+ SetupFixture.CATEGORIES[0] + "</category><author>" + SetupFixture.ADMIN_LOGIN + "</author><enteredBy xsi:nil='true'/>"
				+ "<priv>false</priv><priority>" + SetupFixture.PRIORITIES[0] + "</priority><type>" + SetupFixture.REQUEST_TYPES[0]
				+ "</type><requiredByDate xsi:nil='true'/>"), "submitRequestReturn");
		assertEquals("Disk full", value(call(c, "rrt", "lookupRequest", "<reqNo>" + no + "</reqNo>"), "title"));
		CustomField cf = new CustomField();
		cf.setSupplier(supplier);
		cf.setTitle("Contract");
		cf.setType(CustomField.TEXT_TYPE);
		cf.setUsedFor(CustomField.USED_FOR_REQUESTS);
		// The field is saved active before the update calls and made inactive again in finally,
		// even if an assertion fails.
		saveField(cf, true);
		try {
			call(c, "rrt", "updateRequestField", "<reqNo>" + no + "</reqNo><name>title</name><value>Disk still full</value>");
			call(c, "rrt", "updateRequestCustomField", "<reqNo>" + no + "</reqNo><name>Contract</name><value>C-42</value>");
			String r = call(c, "rrt", "lookupRequest", "<reqNo>" + no + "</reqNo>");
			assertEquals("Disk still full", value(r, "title"));
			// value takes the first element named value in the reply, expected here to hold the
			// custom field's value.
			assertEquals("C-42", value(r, "value"));
		} finally {
			saveField(cf, false); // rapx cannot export requests without custom values while a field is active
		}
		call(c, "rrt", "setRequestStatus", "<reqNo>" + no + "</reqNo><status>" + openStatus + "</status>");
		assertEquals(openStatus, value(call(c, "rrt", "lookupRequest", "<reqNo>" + no + "</reqNo>"), "status"));

		// The createCustomerReturn text is the new customer's id, used by the later customer
		// calls.
		String customer = value(call(c, "rrt", "createCustomer", "<orgName>Acme</orgName><orgAddress>1 Road</orgAddress>"
				+ "<orgEmail>info@acme.example</orgEmail><orgPhone>555</orgPhone><gmtOffset>0</gmtOffset>"
				+ "<homeURL>http://acme.example</homeURL><bAutomaticApproval>false</bAutomaticApproval>"), "createCustomerReturn");
		call(c, "rrt", "createCustomerUser", "<customerID>" + customer + "</customerID><login>ace</login><password>pw</password>"
				+ "<fullName>Ace Acme</fullName><email>ace@acme.example</email><phone>556</phone><GMToffset>0</GMToffset>");
		assertEquals("Ace Acme", value(call(c, "rrt", "lookupUser", "<login>ace</login>"), "fullName"));
		call(c, "rrt", "grantAccessToCategory", "<customerId>" + customer + "</customerId><category>" + SetupFixture.CATEGORIES[0] + "</category>");
		// A granted category comes back as a path with a leading slash.
		assertEquals("/" + SetupFixture.CATEGORIES[0], value(call(c, "rrt", "getGrantedCategories", "<customerId>" + customer + "</customerId>"), "fullpath"));
		call(c, "rrt", "addCustomerComment", "<customerId>" + customer + "</customerId><commentText>Asked for a quote</commentText>");
		assertEquals("[Acme]", query("select cc.client.org.name from com.selsarel.da.ClientComment cc where cc.comment=?", "Asked for a quote"));

		call(c, "rrt", "logout", "");
		// After logout the same client is refused; call returns the fault body as-is, so its
		// faultstring and fault class name can be checked.
		String refused = call(c, "rrt", "lookupRequest", "<reqNo>" + no + "</reqNo>");
		assertEquals("Not logged in.", value(refused, "faultstring"));
		assertTrue(refused, refused.indexOf(com.selsarel.webservice.rrt.PermissionDeniedFault.class.getName()) >= 0);
	}

	/**
	 * The first save (id still null) adds the field as the admin; later saves update it. The
	 * session is closed either way.
	 */
	private static void saveField(CustomField cf, boolean active) throws Exception {
		cf.setActive(active);
		try {
			if (cf.getId() == null) {
				CustomFieldActions.addCustomField(cf, SessionUtils.login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD, supplier));
			} else {
				CustomFieldActions.updateCustomField(cf);
			}
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Returns the result list's toString, so one row x reads [x] and no rows read [].
	 */
	private static String query(String hql, String param) throws Exception {
		try {
			return HibernateUtil.currentSession().find(hql, param, Hibernate.STRING).toString();
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/** Posts one rpc/encoded call of the service's operation; a fault comes back as the response body too. */
	private static String call(HttpClient c, String service, String operation, String params) throws Exception {
		PostMethod post = new PostMethod(base + "/service/" + service);
		// The SOAPAction header is sent as an empty quoted string.
		post.setRequestHeader("SOAPAction", "\"\"");
		// The operation element sits in namespace urn:service; params go in unescaped, so callers
		// must pass well-formed XML fragments.
		post.setRequestEntity(new StringRequestEntity("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><s:Body><m:" + operation + " xmlns:m='urn:" + service + "'>"
				+ params + "</m:" + operation + "></s:Body></s:Envelope>", "text/xml", "UTF-8"));
		try {
			// The HTTP status is not checked, so a fault body is returned like any other reply.
			c.executeMethod(post);
			return post.getResponseBodyAsString();
		} finally {
			post.releaseConnection();
		}
	}

	/** The text of the first element with this name. */
	private static String value(String xml, String element) {
		// Allows a namespace prefix and attributes, then takes the text up to the next '<': for
		// <ns1:title xsi:type='xsd:string'>Disk full</ns1:title> it gives Disk full. An element
		// whose content starts with a child gives an empty string; no match gives null.
		Matcher m = Pattern.compile("<(?:\\w+:)?" + element + "(?:\\s[^>]*)?>([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
