/*
 * Drives notifications through the action classes on the configured webapp and checks both the
 * mail GreenMail captures and the rows the background threads write: sent notifications, request
 * trackers and events. setUp adds the supplier user sam and sets the admin's watch options for the
 * first category; clientRole and addRequest are public and ActionsTest uses them too. Processing
 * runs on the supplier's processor thread and on RequestDeadlineThread, so mailTo and count poll,
 * and mailTo wakes the processor thread between rounds.
 */
package com.selsarel.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.mail.internet.MimeMessage;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.type.Type;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SetupFixture;
import com.selsarel.WebAppServer;
import com.selsarel.actions.ClientActions;
import com.selsarel.actions.RequestActions;
import com.selsarel.actions.UserActions;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.GmtOffset;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;
import com.selsarel.da.request.RequestType;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.log.CommonEventDescriber;

/** Notification jobs on the configured webapp, mail caught by GreenMail on port 25. */
public class NotifyTest {

	/**
	 * Captured mail; mailTo and mailCount read its received messages.
	 */
	static GreenMail mail;
	static Role admin, client;
	static User sam;
	/**
	 * The admin's host organisation, used for ids, lookups and as the key for waking the processor
	 * thread.
	 */
	static Organisation supplier;

	@BeforeClass
	public static void setUp() throws Exception {
		WebAppServer.configured();
		mail = SetupFixture.mail();
		admin = login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		// Created or fetched before the session is closed; addRequest runs as this role.
		client = clientRole();
		supplier = admin.getHostOrg();
		HibernateUtil.closeSession();
		// Loaded after the close, so sam's organisation comes from a fresh session.
		sam = new User(Organisation.get(SetupFixture.supplierId.intValue()));
		sam.setLogin("sam");
		sam.setPassword("sam1");
		sam.setEmail("sam@example.com");
		UserActions.addSupplierUser(sam, null);
		// the admin watches the first category at "normal" level
		List options = new ArrayList();
		options.add(new CategoryOptions(admin.getUser(), supplier.getCategoryByName(SetupFixture.CATEGORIES[0]),
				WatchMode.MODE_NORMAL, WatchMode.MODE_NOWATCH, WatchMode.MODE_NOWATCH, WatchMode.MODE_NOWATCH));
		// The first mode is the request watch mode, as getReqWatchMode shows in ClientModelTest,
		// so the admin hears of new requests in this category.
		UserActions.replaceCategoryOptions(admin.getUser(), supplier, options);
	}

	public static Role login(String login, String password) throws Exception {
		HibernateUtil.closeSession();
		return SessionUtils.login(login, password, SetupFixture.supplierId.toString());
	}

	/** A client user "carl" in the wizard's anonymous client organisation, added on first use. */
	public static Role clientRole() throws Exception {
		// login returns null while carl does not exist, so he is added on the first call and found
		// on later ones.
		Role carl = login("carl", "carl1");
		if (carl == null) {
			Role adm = login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
			// The anonymous client user is found by its login; carl is added to its client
			// organisation.
			ClientUser anon = (ClientUser) HibernateUtil.currentSession().find(
					"select cu from com.selsarel.da.ClientUser cu where cu.user.login=?",
					SetupFixture.ANON_LOGIN, Hibernate.STRING).get(0);
			User u = new User(anon.getClientOrg().getOrg());
			u.setLogin("carl");
			u.setPassword("carl1");
			u.setFullName("Carl Client");
			u.setEmail("carl@example.com");
			u.setGmt(GmtOffset.getDefault());
			ClientUser cu = new ClientUser(anon.getClientOrg(), u);
			cu.setEnterReqs(true);
			ClientActions.addClientUser(cu, null, adm);
			// Logs in again to return a Role for the stored user.
			carl = login("carl", "carl1");
		}
		return carl;
	}

	/** A client enters and approves a request in the watched category, as the portal does. */
	public static Request addRequest(Role role, String title) throws Exception {
		Organisation sup = role.getHostOrg();
		Request r = new Request();
		r.setTitle(title);
		r.setDescription("Please help with " + title);
		r.setCategory(sup.getCategoryByName(SetupFixture.CATEGORIES[0]));
		// Always the first type and first priority, which ActionsTest's type deletion relies on.
		r.setType((RequestType) RequestType.getTypes(sup).get(0));
		r.setPriority((Priority) Priority.getPriorities(sup).get(0));
		r.setAuthor(role.getUser());
		RequestActions.addRequest(r, role, true);
		return r;
	}

	static String mailTo(String address, String subjectPart) throws Exception {
		// Up to 100 rounds of 200 ms, matching on the first recipient and a part of the subject,
		// and returning the first matching body.
		for (int i = 0; i < 100; i++) {
			MimeMessage[] ms = mail.getReceivedMessages();
			for (int j = 0; j < ms.length; j++) {
				if (ms[j].getAllRecipients()[0].toString().indexOf(address) >= 0 && ms[j].getSubject().indexOf(subjectPart) >= 0)
					return (String) ms[j].getContent();
			}
			ProcessorThreadsManager.notifyThread(supplier); // a wake-up between the thread's read and its wait is lost
			Thread.sleep(200);
		}
		fail("no mail to " + address + " with " + subjectPart);
		return null;
	}

	/**
	 * Does not poll: it counts only mail received so far, so callers wait first when they expect
	 * an exact number.
	 */
	static int mailCount(String address, String subjectPart) throws Exception {
		int n = 0;
		MimeMessage[] ms = mail.getReceivedMessages();
		for (int j = 0; j < ms.length; j++) {
			if (ms[j].getAllRecipients()[0].toString().indexOf(address) >= 0 && ms[j].getSubject().indexOf(subjectPart) >= 0)
				n++;
		}
		return n;
	}

	/** A count query with integer parameters, polled for a few seconds until it is not zero. */
	static int count(String hql, Object[] args) throws Exception {
		// Every parameter is bound as an integer, so args must hold Integer values.
		Type[] types = new Type[args.length];
		for (int i = 0; i < args.length; i++) types[i] = Hibernate.INTEGER;
		int n = 0;
		// Up to 25 rounds, about 5 seconds; it stops at the first non-zero count, so a query that
		// really counts zero takes the whole wait and returns 0.
		for (int i = 0; i < 25 && n == 0; i++) {
			if (i > 0) Thread.sleep(200);
			// A new session per round, so rows committed by the background threads are seen.
			HibernateUtil.closeSession();
			n = ((Integer) HibernateUtil.currentSession().find(hql, args, types).get(0)).intValue();
		}
		return n;
	}

	@Test
	public void newRequestMailsTheCategoryWatcherWhoThenTracksIt() throws Exception {
		Request r = addRequest(client, "Printer jam");
		// The subject holds the request number followed by " entered: " and the title.
		String body = mailTo(SetupFixture.ADMIN_EMAIL, " " + r.getNo() + " entered: Printer jam");
		assertTrue(body, body.indexOf("Please help with Printer jam") >= 0);
		// The order matches the placeholders: user id, request number, supplier id.
		Object[] args = new Object[] { admin.getUser().getId(), r.getNo(), supplier.getId() };
		assertEquals(1, count("select count(*) from com.selsarel.notify.SentNotification sn where sn.user.id=?"
				+ " and sn.event.itemId=? and sn.event.supplier.id=? and sn.error is null", args));
		// Being notified made the admin a tracker of the request.
		assertEquals(1, count("select count(*) from com.selsarel.da.request.RequestTracking t where t.user.id=?"
				+ " and t.request.no=? and t.request.supplier.id=?", args));
		// Carl, the author, gets no "entered" mail.
		assertEquals(0, mailCount("carl@example.com", " " + r.getNo() + " entered"));
	}

	@Test
	public void commentOnATrackedRequestMailsItsTrackers() throws Exception {
		Request r = addRequest(client, "Scanner noise");
		RequestActions.addComment(r, new RequestComment("It hums loudly", new Date(), false, r, client.getUser()), client);
		String body = mailTo(SetupFixture.ADMIN_EMAIL, " " + r.getNo() + " comment added");
		assertTrue(body, body.indexOf("It hums loudly") >= 0);
	}

	@Test
	public void allocationMailsTheResponsibleUser() throws Exception {
		Request r = addRequest(client, "Broken chair");
		// 24 December 2030 is expected in the body as 24/12/2030.
		r.setRequiredByDate(new GregorianCalendar(2030, Calendar.DECEMBER, 24).getTime());
		RequestActions.allocate(r, sam, admin);
		String body = mailTo("sam@example.com", " " + r.getNo() + " allocated");
		assertTrue(body, body.indexOf("Required by: 24/12/2030") >= 0);
		// a user of another client who tracks this request (now open and made public), not its category, hears of the next allocation
		ClientOrganisation other = new ClientOrganisation(new Organisation("Omega Ltd", "9 Way", "o@omega.example", "9", null, null, null), supplier);
		ClientActions.addClient(other, admin);
		User olga = new User(other.getOrg());
		olga.setLogin("olga");
		olga.setPassword("olga1");
		olga.setEmail("olga@example.com");
		ClientActions.addClientUser(new ClientUser(other, olga), null, admin);
		// The request is made public before olga, from another client, tracks it.
		r.setPriv(false);
		RequestActions.addTracker(r, olga, WatchMode.MODE_KEY_EVENTS);
		RequestActions.allocate(r, admin.getUser(), admin);
		// mailTo fails the test if olga's mail never arrives.
		mailTo("olga@example.com", " " + r.getNo() + " allocated");
	}

	@Test
	public void notifyDeadlineGivesOneReminder() throws Exception {
		Request r = addRequest(client, "Monthly report");
		RequestActions.allocate(r, sam, admin);
		// a deadline a moment from now, not on the hour
		r.setNotifyDeadlineDate(new Date(System.currentTimeMillis() + 1500));
		RequestActions.updateRequest(r, admin, false, false);
		// updateRequest wakes the thread before its commit, and a wake-up during a scan is lost: wake it until the mail comes
		for (int i = 0; i < 100 && mailCount("sam@example.com", " " + r.getNo() + " deadline reminder") == 0; i++) {
			RequestDeadlineThread.notifyThread();
			Thread.sleep(200);
		}
		// One more wake-up and a second of waiting gives a second reminder the chance to appear
		// before the exact counts below.
		RequestDeadlineThread.notifyThread();
		Thread.sleep(1000);
		// One event of type 'RDLR' for this request is expected, and one mail.
		assertEquals(1, count("select count(*) from com.selsarel.notify.NotificationEvent e where e.type='RDLR'"
				+ " and e.itemId=? and e.supplier.id=?", new Object[] { r.getNo(), supplier.getId() }));
		assertEquals(1, mailCount("sam@example.com", " " + r.getNo() + " deadline reminder"));
	}

	@Test
	public void eventLeftPendingIsHandledAfterRestart() throws Exception {
		Request r = addRequest(client, "Left over");
		// Waits for the entry mail so the entry's events are handled before the extra event is
		// saved.
		mailTo(SetupFixture.ADMIN_EMAIL, " " + r.getNo() + " entered");
		// saved without waking the supplier's processor thread
		HibernateUtil.safeSave(new RequestEvent("RAS", supplier, client.getUser(), r, false));
		HibernateUtil.closeSession();
		// Only the restart's processing can send the "accepted" mail for the event saved above.
		WebAppServer.restart();
		mailTo(SetupFixture.ADMIN_EMAIL, " " + r.getNo() + " accepted");
	}

	@Test
	public void activityLogDescriptionComesFromNotifXml() throws Exception {
		Request r = addRequest(client, "Lost badge");
		HibernateUtil.closeSession();
		// The event of type 'REAC' that addRequest recorded, read in a fresh session.
		NotificationEvent evt = (NotificationEvent) HibernateUtil.currentSession().find(
				"select e from com.selsarel.notify.NotificationEvent e where e.type='REAC' and e.itemId=? and e.supplier.id=?",
				new Object[] { r.getNo(), supplier.getId() }, new Type[] { Hibernate.INTEGER, Hibernate.INTEGER }).get(0);
		String label = supplier.getSupplierData().getRequestLabel();
		// The description starts with text built from the supplier's request label and a
		// reqDetails link carrying the request number.
		assertTrue(new CommonEventDescriber().describeEvent(evt).startsWith(
				"New " + label + " entered and approved by the Client <a href=\"javascript:reqDetails('" + r.getNo() + "')\">"));
	}
}
