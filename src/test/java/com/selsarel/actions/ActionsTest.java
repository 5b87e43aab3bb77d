/*
 * Exercises the application's action classes end to end against the database of the webapp that
 * WebAppServer.configured() starts, with outgoing mail captured by the GreenMail instance from
 * SetupFixture. setUp logs the admin in once and creates the supplier user "tess" if she is not
 * already stored; every test shares the static admin and tess values. Most helpers close the
 * thread's Hibernate session before they read, so each assertion sees what was committed rather
 * than objects cached in an older session. Tests that delete an item call eventsHandled first, and
 * several tests borrow NotifyTest's client role and request helper.
 */
package com.selsarel.actions;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;
import net.sf.hibernate.Hibernate;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SetupFixture;
import com.selsarel.WebAppServer;
import com.selsarel.da.*;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsComment;
import com.selsarel.da.news.NewsTracking;
import com.selsarel.da.proposal.*;
import com.selsarel.da.request.*;
import com.selsarel.notify.NotifyTest;
import com.selsarel.notify.ProcessorThreadsManager;
import com.selsarel.util.Params;
import com.selsarel.web.SessionUtils;

/** The write API on the configured webapp's database, one test per family; mail caught by GreenMail on port 25. */
public class ActionsTest {

	/**
	 * Captured mail; mailTo scans whatever this server has received so far.
	 */
	static GreenMail mail;
	/**
	 * The acting role for most calls, obtained once in setUp; its user object outlives the session
	 * it was loaded in.
	 */
	static Role admin;
	/**
	 * Reassigned from the database after the optional insert, so it holds the stored user with an
	 * id whether or not this run created her.
	 */
	static User tess;

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs before anything else in setUp touches the database or the mail fixture.
		WebAppServer.configured();
		mail = SetupFixture.mail();
		admin = login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD);
		// The lookup lets repeated runs against the same database reuse tess instead of adding her
		// a second time.
		if (supplier().getSupplierUserByLogin("tess") == null) {
			// a supplier user who watches the first category's news, but not its proposals
			tess = new User(supplier());
			tess.setLogin("tess");
			tess.setPassword("tess1");
			tess.setEmail("tess@example.com");
			// The second argument is the template user, as
			// supplierUserFromTemplateWithProfileAndPassword shows with tess; null adds her
			// without one.
			UserActions.addSupplierUser(tess, null);
			// Only the third of the four modes is MODE_NORMAL; the news and template tests assert
			// on that news watch mode.
			UserActions.replaceCategoryOptions(tess, supplier(), Collections.singletonList(new CategoryOptions(tess, category(),
					WatchMode.MODE_NOWATCH, WatchMode.MODE_NOWATCH, WatchMode.MODE_NORMAL, WatchMode.MODE_NOWATCH)));
		}
		// Read back by login, so both branches end with the persisted instance.
		tess = supplier().getSupplierUserByLogin("tess");
		// Leaves no session bound to the thread, so the first test opens its own.
		HibernateUtil.closeSession();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Closes whatever session the last test left bound to the thread.
		HibernateUtil.closeSession();
	}

	/**
	 * Closes the session first, so the login reads committed data; the result is null for an
	 * unknown or deleted login, as clientsTheirAccessAndUsers asserts.
	 */
	static Role login(String login, String password) throws Exception {
		HibernateUtil.closeSession();
		return SessionUtils.login(login, password, SetupFixture.supplierId.toString());
	}

	static Organisation supplier() throws Exception {
		// Loaded on each call, so callers get an instance from the current session rather than one
		// from a closed session.
		return Organisation.get(SetupFixture.supplierId.intValue());
	}

	/** Waits until the supplier's processor thread has handled its events: the trackers they add would outlive a delete. */
	static void eventsHandled() throws Exception {
		// Up to 100 rounds; the update clause runs only after a round that found pending events,
		// waking the supplier's processor thread and sleeping 200 ms, so the wait tops out near 20
		// seconds, after which the loop just ends and the caller's delete goes ahead.
		for (int i = 0; i < 100; i++, ProcessorThreadsManager.notifyThread(supplier()), Thread.sleep(200)) {
			// A new session per round, so the count sees timestamps committed by the processor
			// thread.
			HibernateUtil.closeSession();
			// Counts this supplier's events that have no processedTimestamp yet; zero ends the
			// wait.
			if (((Integer) HibernateUtil.currentSession().find("select count(*) from com.selsarel.notify.NotificationEvent e"
					+ " where e.processedTimestamp is null and e.supplier.id=?", SetupFixture.supplierId, Hibernate.INTEGER).get(0)).intValue() == 0)
				break;
		}
		// Drops the session used for polling so the caller starts clean.
		HibernateUtil.closeSession();
	}

	static Category category() throws Exception {
		// The first configured category, the one tess watches for news and the one
		// NotifyTest.addRequest files requests in.
		return supplier().getCategoryByName(SetupFixture.CATEGORIES[0]);
	}

	/** The request by number, read in a fresh session. */
	static Request request(int no) throws Exception {
		HibernateUtil.closeSession();
		// Returns null once the request is deleted, which the deletion tests rely on.
		return supplier().getRequestByNo(no);
	}

	/**
	 * Passes the request's current status as the old one; callers reload the request with
	 * request(no) between calls so that value is the stored status.
	 */
	static void status(Request r, int code) throws Exception {
		RequestActions.changeRequestStatus(r, supplier().getRequestStatusByCode(code), r.getStatus(), admin);
	}

	/**
	 * A registered proposal by the admin in the first category; addProposal assigns its number
	 * and, as proposalFromEntryToCompletion checks, makes the admin a tracker.
	 */
	static Proposal addProposal(String title) throws Exception {
		Proposal p = new Proposal();
		p.setTitle(title);
		p.setDescription("About " + title);
		p.setSupplier(supplier());
		p.setAuthor(admin.getUser());
		p.setCategory(category());
		p.setStatus(supplier().getProposalStatusByCode(ProposalStatus.STATUS_REGISTERED));
		ProposalActions.addProposal(p, admin);
		return p;
	}

	/**
	 * Builds a form-field-less file item named like an uploaded file, holding the text's UTF-8
	 * bytes.
	 */
	static FileItem upload(String name, String text) throws Exception {
		FileItem item = new DiskFileItemFactory().createItem("file", "text/plain", false, name);
		item.getOutputStream().write(text.getBytes("UTF-8"));
		// The stream is closed before the item is returned, so its content is complete when an
		// attachment or icon action reads it.
		item.getOutputStream().close();
		return item;
	}

	@Test
	public void requestFromEntryToDeletion() throws Exception {
		// Carl, the client user that NotifyTest creates on first use; addRequest enters and
		// approves the request as him.
		Role client = NotifyTest.clientRole();
		int no = NotifyTest.addRequest(client, "Leaking tap").getNo();
		Request r = request(no);
		// After this update the stored status code is 30, the third of the supplier's default
		// request codes 10 20 30 40 45 50.
		RequestActions.updateRequest(r, admin, true, true);
		assertEquals(30, request(no).getStatus().getCode());
		// Allocation moves the request to 40 and makes tess responsible, as the next assertions
		// check.
		RequestActions.allocate(request(no), tess, admin);
		r = request(no);
		assertEquals(40, r.getStatus().getCode());
		assertEquals(tess.getId(), r.getResponsibleUser().getId());
		// Through 45 to 50: reaching 50 stamps a closed date, and going back to 40 must clear it
		// again.
		status(r, 45);
		// r is reloaded before each change so the old status handed to changeRequestStatus is the
		// one just stored.
		status(r = request(no), 50);
		assertNotNull(request(no).getClosedDate());
		status(r = request(no), 40);
		r = request(no);
		assertEquals(40, r.getStatus().getCode());
		assertNull(r.getClosedDate());

		RequestActions.addComment(r, new RequestComment("Washer replaced", new Date(), false, r, admin.getUser()), admin);
		// After the admin's support the assertion expects 2 votes, so the request already carried
		// one vote from its entry.
		RequestActions.addRequestSupport(r, new RequestSupport(r, admin.getUser(), r.getPriority()), admin);
		r = request(no);
		assertEquals(2, r.getVotesCount());
		assertNotNull(RequestSupport.get(r, admin.getUser()));
		// addTrackers and removeTrackers take user ids as strings.
		String[] ids = { tess.getId().toString() };
		RequestTrackingActions.addTrackers(r, supplier(), ids, WatchMode.MODE_KEY_EVENTS);
		assertEquals(WatchMode.MODE_KEY_EVENTS, RequestTracking.get(request(no), tess).getWatchMode());
		RequestTrackingActions.removeTrackers(r = request(no), supplier(), ids);
		assertNull(RequestTracking.get(request(no), tess));
		// Changing the author to tess also makes her a tracker again, after the removal just
		// above.
		RequestActions.changeAuthor(r = request(no), tess, admin);
		r = request(no);
		assertEquals(tess.getId(), r.getAuthor().getId());
		assertNotNull(RequestTracking.get(r, tess));

		// Pending events are drained before the request is deleted.
		eventsHandled();
		RequestActions.deleteRequest(request(no), admin);
		assertNull(request(no));
	}

	@Test
	public void proposalFromEntryToCompletion() throws Exception {
		// addProposal returns the same instance, now holding its number.
		Proposal p = addProposal("Self-service portal");
		int no = p.getNo();
		assertNotNull(ProposalTracking.get(p, admin.getUser()));
		// Registered, then preview, then published, before support and comments are added.
		ProposalActions.changeProposalStatus(p, supplier().getProposalStatusByCode(ProposalStatus.STATUS_PREVIEW), admin);
		ProposalActions.changeProposalStatus(p, supplier().getProposalStatusByCode(ProposalStatus.STATUS_PUBLISHED), admin);
		ProposalSupport ps = new ProposalSupport();
		ps.setProposal(p);
		ps.setAuthor(admin.getUser());
		// This support is the one vote counted in the final assertions.
		ProposalActions.addProposalSupport(p, ps, admin);
		ProposalComment pc = new ProposalComment();
		pc.setProposal(p);
		pc.setAuthor(admin.getUser());
		pc.setComment("Worth it");
		ProposalActions.addComment(p, pc, admin);
		// a commitment asking for review makes its author a reviewer
		ProposalActions.addProposalCommitment(p, new ProposalCommitment(false, true, new Date(), new Integer(5), admin.getUser(), p), admin);
		assertEquals(ProposalReview.SelectionType.REQUESTED, ProposalReview.get(p, admin.getUser()).getSelectionType());
		// A manual reviewer is added so that removeAllReviewers has both the requested and the
		// manual review to remove.
		ProposalActions.addReviewer(p, tess, ProposalReview.SelectionType.MANUAL);
		ProposalActions.removeAllReviewers(p);
		assertEquals(0, ProposalReview.getReviews(p).size());

		// entering acceptance picks the one reviewer from the commitments
		p.setReviewersCount(1);
		ProposalActions.updateProposal(p, admin);
		ProposalActions.changeProposalStatus(p, supplier().getProposalStatusByCode(ProposalStatus.STATUS_ACTIVE), admin);
		ProposalActions.changeProposalStatus(p, supplier().getProposalStatusByCode(ProposalStatus.STATUS_ACCEPTANCE), admin);
		// The only commitment asking for review is the admin's, so the random pick of one reviewer
		// falls on him.
		assertEquals(ProposalReview.SelectionType.RANDOM, ProposalReview.get(p, admin.getUser()).getSelectionType());
		// The rejection marks the admin's review REJECTED without ending the proposal; the later
		// accept still completes it.
		ProposalActions.reject(p, "Too costly", admin);
		assertEquals(ProposalReview.Status.REJECTED, ProposalReview.get(p, admin.getUser()).getStatus());
		// the last chosen reviewer's acceptance completes it
		ProposalActions.accept(p, admin);

		// Fresh session, so the reload below reads the committed status, vote and commitment
		// totals.
		HibernateUtil.closeSession();
		p = supplier().getProposalByNo(no);
		assertEquals(ProposalStatus.STATUS_COMPLETED, p.getStatus().getCode());
		// The completed status must be this supplier's own status row.
		assertEquals(SetupFixture.supplierId, p.getStatus().getSupplier().getId());
		assertEquals(1, p.getVotesCount());
		// 5 is the Integer given to the commitment above.
		assertEquals(5, p.getCommitRec());
		assertEquals(1, ProposalComment.getComments(p, admin).size());
		// Drain pending events before the delete.
		eventsHandled();
		ProposalActions.deleteProposal(supplier().getProposalByNo(no), admin);
		assertNull(supplier().getProposalByNo(no));
	}

	@Test
	public void newsPublishedCommentedDeleted() throws Exception {
		// Everything in this test acts as tess, whose role hosts the supplier.
		Role role = login("tess", "tess1");
		News n = new News();
		n.setTitle("Office closed Friday");
		n.setDescription("Public holiday");
		n.setSupplier(role.getHostOrg());
		n.setAuthor(role.getUser());
		n.setCategory(category());
		// Code 0 first; changing to code 1 is what sets the published timestamp checked below.
		n.setStatus(supplier().getNewsStatusByCode(0));
		NewsActions.addNews(n, role);
		// the author keeps her news watch mode, not her proposal one
		assertEquals(WatchMode.MODE_NORMAL, NewsTracking.get(n, tess).getWatchMode());
		NewsActions.changeNewsStatus(n, supplier().getNewsStatusByCode(1), role);
		NewsActions.addComment(n, new NewsComment(false, new Date(), "Noted", role.getUser(), n), role);
		// Close before reloading so the status, timestamp and comment come from the database.
		HibernateUtil.closeSession();
		n = supplier().getNewsByNo(n.getNo());
		assertEquals(1, n.getStatus().getCode());
		assertNotNull(n.getPublishedTimestamp());
		assertEquals("Noted", ((NewsComment) NewsComment.getComments(n, role).get(0)).getComment());
		eventsHandled();
		NewsActions.deleteNews(supplier().getNewsByNo(n.getNo()), role);
		assertNull(supplier().getNewsByNo(n.getNo()));
	}

	@Test
	public void clientsTheirAccessAndUsers() throws Exception {
		// Two new clients of this supplier; b receives a's grants and is deleted at the end.
		ClientOrganisation a = new ClientOrganisation(new Organisation("Alpha Ltd", "1 Way", "a@alpha.example", "1", null, null, null), supplier());
		ClientOrganisation b = new ClientOrganisation(new Organisation("Beta Ltd", "2 Way", "b@beta.example", "2", null, null, null), supplier());
		ClientActions.addClient(a, admin);
		ClientActions.addClient(b, admin);
		// A newly added client gets a default client user, and the assertion expects exactly one
		// options row for it with this supplier.
		assertEquals(1, CategoryOptions.getOptions(DefaultClientUser.get(a), supplier()).size());
		ClientActions.grantCategoryAccess(a, category(), admin);
		// Copies a's grants to b, so b ends up with just the first category.
		ClientActions.copyCategoryAccessPermissions(a, b, admin);
		assertEquals(Collections.singletonList(category().getId()), ClientOrganisation.getCategoryIds(SetupFixture.supplierId, b.getId()));
		// Revoking on b leaves a's grant in place.
		ClientActions.revokeCategoryAccess(b, category(), admin);
		assertEquals(0, ClientOrganisation.getCategoryIds(SetupFixture.supplierId, b.getId()).size());
		// The name lives on the Organisation inside the client and is stored by updateClient.
		a.getOrg().setName("Alpha Group");
		a.setUserSelfRegister(true);
		ClientActions.updateClient(a, admin);
		HibernateUtil.closeSession();
		a = supplier().getClientOrg(a.getId().intValue());
		assertEquals("Alpha Group", a.getOrg().getName());

		// The user belongs to a's Organisation, not to the ClientOrganisation wrapper.
		User u = new User(a.getOrg());
		u.setLogin("alan");
		u.setPassword("alan1");
		ClientUser cu = new ClientUser(a, u);
		ClientActions.addClientUser(cu, null, admin);
		cu.getUser().setFullName("Alan Alpha");
		ClientActions.updateClientUser(cu, admin);
		// login closes the session, so the full name is read from the database.
		assertEquals("Alan Alpha", login("alan", "alan1").getUser().getFullName());
		ClientActions.deleteClientUser(supplier().getClientUserByLogin("alan"), admin);
		// A deleted user can no longer log in.
		assertNull(login("alan", "alan1"));

		// self-registration (when the supplier allows it) mails the confirmation link
		selfRegister(a.getId(), "sally");
		String text = mailTo("sally@example.com");
		// The confirmation link carries the Organisation id, the login and the "sally1" password
		// that selfRegister sets.
		assertTrue(text, text.indexOf("register/complete.jsp?&client_id=" + a.getOrg().getId() + "&username=sally&password=sally1") >= 0);
		// The user can log in but stays awaiting confirmation until confirmUserRegistration runs.
		assertEquals(User.TYPE_AWAITING_FOR_CONFIRMATION, login("sally", "sally1").getUser().getType());
		UserActions.confirmUserRegistration(supplier().getClientUserByLogin("sally").getUser(), supplier());
		assertEquals(User.TYPE_ORDINARY, login("sally", "sally1").getUser().getType());
		// an unconfirmed user is deleted outright
		selfRegister(a.getId(), "sid");
		// Close the session so the lookup below reads the committed user.
		HibernateUtil.closeSession();
		ClientActions.deleteClientUser(supplier().getClientUserByLogin("sid"), admin);
		assertNull(supplier().getClientUserByLogin("sid"));

		// Deleting b removes it from the supplier's client lookup.
		ClientActions.deleteClient(supplier().getClientOrg(b.getId().intValue()), admin);
		assertNull(supplier().getClientOrg(b.getId().intValue()));
	}

	@Test
	public void changesRefusedWithoutTheRight() throws Exception {
		Role plain = login("tess", "tess1"); // a supplier user with no rights to manage categories or clients
		// The anonymous client organisation that SetupFixture creates.
		ClientOrganisation anon = supplier().getClientOrgByName(SetupFixture.ANON_ORG_NAME);
		Category c = new Category(supplier(), supplier().getSupplierData().getRootCategory());
		c.setName("Zeppelins");
		User u = new User(anon.getOrg());
		u.setLogin("zed");
		// A successful call reaches fail, whose AssertionError is not a SecurityException, so it
		// escapes the catch and fails the test.
		try { CategoryActions.addCategory(c, plain); fail("category added"); } catch (SecurityException e) { }
		try { ClientActions.updateClient(anon, plain); fail("client updated"); } catch (SecurityException e) { }
		try { ClientActions.grantCategoryAccess(anon, category(), plain); fail("access granted"); } catch (SecurityException e) { }
		try { ClientActions.addClientUser(new ClientUser(anon, u), null, plain); fail("client user added"); } catch (SecurityException e) { }
		try {
			ClientActions.addClientComment(new ClientComment(anon, plain.getUser(), "Call back", new Date()), plain);
			fail("client comment added");
		} catch (SecurityException e) { }
		// Drop any session the refused calls left open.
		HibernateUtil.closeSession();
	}

	@Test
	public void closedThreadSessionIsReplacedAndBound() throws Exception {
		// Closes the thread's session without unbinding it, so the next call must notice it is
		// closed.
		HibernateUtil.currentSession().close();
		net.sf.hibernate.Session s = HibernateUtil.currentSession();
		// assertSame shows the new session is bound to the thread, not created afresh on each
		// call.
		assertSame(s, HibernateUtil.currentSession());
		HibernateUtil.closeSession();
		// closeSession closes the bound session, not just unbinding it.
		assertFalse(s.isOpen());
	}

	static void selfRegister(Integer clientId, String login) throws Exception {
		ClientOrganisation a = supplier().getClientOrg(clientId.intValue());
		// Turns on self registration from the login page in the session holding this client.
		a.getSupplier().getSupplierData().setAllowSelfRegisterFromLogin(true);
		User s = new User(a.getOrg());
		s.setLogin(login);
		s.setPassword(login + "1");
		s.setEmail(login + "@example.com");
		ClientActions.addSelfRegisterClientUser(new ClientUser(a, s));
	}

	/**
	 * Unlike NotifyTest's version this does not poll: it only sees mail already received, matching
	 * on the first recipient and taking the first match in arrival order.
	 */
	static String mailTo(String address) throws Exception {
		MimeMessage[] ms = mail.getReceivedMessages();
		for (int i = 0; i < ms.length; i++) {
			// The content is cast to String, so a matching message must be a plain single-part
			// one.
			if (ms[i].getAllRecipients()[0].toString().indexOf(address) >= 0) return (String) ms[i].getContent();
		}
		// fail throws, so the null return is never reached.
		fail("no mail to " + address);
		return null;
	}

	@Test
	public void supplierUserFromTemplateWithProfileAndPassword() throws Exception {
		User tina = new User(supplier());
		tina.setLogin("tina");
		tina.setPassword("tina1");
		// tess is the template, so tina starts with tess's category watch options.
		UserActions.addSupplierUser(tina, tess);
		HibernateUtil.closeSession();
		// both the template and the new user hold the template's watch options
		assertEquals(WatchMode.MODE_NORMAL, CategoryOptions.getOptions(tina, category()).getNewsWatchMode());
		assertEquals(WatchMode.MODE_NORMAL, CategoryOptions.getOptions(tess, category()).getNewsWatchMode());
		tina.setFullName("Tina Trent");
		// Closed before the update, so updateUserProfile works on tina detached from any session.
		HibernateUtil.closeSession();
		UserActions.updateUserProfile(tina, admin);
		tina.setPassword("tina2");
		// Unlike the other calls here, the acting role comes first.
		UserActions.updateUserPassword(admin, tina);
		// Logging in with "tina2" proves the new password was stored.
		Role role = login("tina", "tina2");
		assertEquals("Tina Trent", role.getUser().getFullName());
		// A fresh login afterwards shows the last-login time was saved.
		UserActions.updateLastLogin(role, "test");
		assertNotNull(login("tina", "tina2").getUser().getLastLogin());
	}

	@Test
	public void categoriesAddedMovedAndDeleted() throws Exception {
		Category root = supplier().getSupplierData().getRootCategory();
		List all = Category.getSupplierCategories(SetupFixture.supplierId);
		// Position of the last category in the supplier's list; the three new ones go after it at
		// last + 1, + 2 and + 3.
		int last = ((Category) all.get(all.size() - 1)).getPosition();
		Category x = new Category(supplier(), root), y = new Category(supplier(), root), z = new Category(supplier(), root);
		x.setName("Xylophones");
		x.setPosition(last + 1);
		y.setName("Yachts");
		y.setPosition(last + 2);
		z.setName("Zithers");
		z.setPosition(last + 3);
		CategoryActions.addCategory(x, admin);
		CategoryActions.addCategory(y, admin);
		CategoryActions.addCategory(z, admin);
		// Moving y up puts it before x; moving it down again puts it back after.
		CategoryActions.moveUp(cat(y), admin);
		assertTrue(cat(y).getPosition() < cat(x).getPosition());
		CategoryActions.moveDown(cat(y), admin);
		assertTrue(cat(y).getPosition() > cat(x).getPosition());
		// The first argument is the new parent: y becomes x's first child, as the next assertion
		// checks.
		CategoryActions.placeAsFirstChildOf(cat(x), cat(y), admin);
		assertEquals(x.getId(), cat(y).getParent().getId());
		// out from under x again: z moves past y, the rest of x's subtree
		CategoryActions.placeAsFirstChildOf(cat(x), cat(z), admin);
		// Placing z after x takes it out from under x and puts it past y, which is still under x.
		CategoryActions.placeAfter(cat(x), cat(z), admin);
		assertTrue(cat(z).getPosition() > cat(y).getPosition());
		// The same move for y brings it back under the root.
		CategoryActions.placeAfter(cat(x), cat(y), admin);
		assertEquals(root.getId(), cat(y).getParent().getId());
		// y, x and z are all back at the root by now, and afterwards the subtree count returns to
		// what it was before they were added.
		CategoryActions.deleteCategory(cat(y), admin);
		CategoryActions.deleteCategory(cat(x), admin);
		CategoryActions.deleteCategory(cat(z), admin);
		assertNull(cat(x));
		assertEquals(all.size(), supplier().getCategoryTree().getSubTreeIds(root).size());
	}

	/** The category as stored now. */
	static Category cat(Category c) throws Exception {
		// Close first, so parent and position come from the database and not a cached instance.
		HibernateUtil.closeSession();
		return Category.get(c.getId());
	}

	@Test
	public void customFieldDeletedWithItsChoices() throws Exception {
		CustomField cf = new CustomField();
		cf.setSupplier(supplier());
		cf.setTitle("Site");
		cf.setType(CustomField.CHOICE_TYPE);
		cf.setUsedFor(CustomField.USED_FOR_REQUESTS);
		CustomFieldActions.addCustomField(cf, admin);
		// addCustomField assigns a number above zero.
		assertTrue(cf.getNumber() > 0);
		CustomFieldChoice ch = new CustomFieldChoice();
		ch.setCustomField(cf);
		ch.setLabel("North");
		// The choice is saved directly, not through an action, so only deleteCustomField removes
		// it.
		HibernateUtil.safeSave(ch);
		cf.setTitle("Location");
		CustomFieldActions.updateCustomField(cf);
		HibernateUtil.closeSession();
		cf = supplier().getCustomField(cf.getId().intValue());
		assertEquals("Location", cf.getTitle());
		CustomFieldActions.deleteCustomField(cf);
		HibernateUtil.closeSession();
		// cf keeps its id after deletion, which is all these lookups use.
		assertNull(supplier().getCustomField(cf.getId().intValue()));
		assertEquals(0, CustomFieldChoice.getChoices(cf).size());
	}

	@Test
	public void attachmentsStoredListedDeleted() throws Exception {
		// Attachment files are read back from this directory under the names the attachments
		// compose.
		File dir = Params.getInstance().getUploadDirPath();
		Request r = NotifyTest.addRequest(NotifyTest.clientRole(), "Screenshot");
		RequestAttachmentActions.addRequestAttachments(r, Collections.singletonList(upload("shot.txt", "pixels")));
		RequestAttachment ra = (RequestAttachment) RequestAttachment.getAttachments(r).get(0);
		assertEquals("shot.txt", ra.getRealName());
		// The stored file's name comes from makeFilename, while the uploaded name is kept as the
		// real name.
		assertEquals("pixels", FileUtils.readFileToString(new File(dir, ra.makeFilename()), "UTF-8"));
		RequestAttachmentActions.deleteAttachments(r);
		// Reloaded so the list reflects the deletion.
		assertEquals(0, RequestAttachment.getAttachments(request(r.getNo())).size());

		Proposal p = addProposal("Scanner upgrade");
		ProposalAttachmentActions.addProposalAttachments(p, Collections.singletonList(upload("quote.txt", "100 EUR")));
		ProposalAttachment pa = (ProposalAttachment) ProposalAttachment.getAttachments(p).get(0);
		// "100 EUR" is seven ASCII characters, so seven UTF-8 bytes.
		assertEquals(7, pa.getSize());
		assertEquals("100 EUR", FileUtils.readFileToString(new File(dir, pa.makeFilename()), "UTF-8"));
		ProposalAttachmentActions.deleteAttachments(p);
		HibernateUtil.closeSession();
		// Fresh session, so the empty list comes from the database.
		assertEquals(0, ProposalAttachment.getAttachments(p).size());
	}

	@Test
	public void requestProposalLinks() throws Exception {
		Request r = NotifyTest.addRequest(NotifyTest.clientRole(), "Need a portal");
		Proposal p = addProposal("Customer portal");
		// The link is made by the admin user between a fresh request and proposal.
		RequestProposalLinkActions.add(new RequestProposalLink(r, p, admin.getUser()));
		HibernateUtil.closeSession();
		assertEquals(1, RequestProposalLink.getLinksFor(p).size());
		// Deleting from the request's side removes the link the proposal sees.
		RequestProposalLinkActions.deleteLinksFor(request(r.getNo()));
		assertEquals(0, RequestProposalLink.getLinksFor(p).size());
	}

	@Test
	public void priorityAndTypeInsertedWithIconAndDeleted() throws Exception {
		File dir = Params.getInstance().getUploadDirPath();
		List priorities = Priority.getPriorities(supplier());
		// Positioned after the existing priorities.
		Priority pri = new Priority(true, priorities.size() + 1, supplier());
		pri.setName("Urgent");
		PriorityActions.insertToList(priorities, pri, upload("urgent.gif", "GIF"), admin);
		// The assertions expect insertToList to add the new priority to the list passed in: with 3
		// stored priorities the list grows to 4, Urgent sits at index 3, and 3 remain after
		// deletion.
		assertEquals("Urgent", ((Priority) Priority.getPriorities(supplier()).get(priorities.size() - 1)).getName());
		// The uploaded icon is stored under the priority's composed icon file name and removed
		// with the priority.
		assertTrue(new File(dir, pri.composeIconFileName()).exists());
		assertTrue(PriorityActions.deletePriority(pri, admin));
		assertEquals(priorities.size() - 1, Priority.getPriorities(supplier()).size());
		assertFalse(new File(dir, pri.composeIconFileName()).exists());

		List types = RequestType.getTypes(supplier());
		// Position 1 puts the new type first, where the next assertion finds it.
		RequestType t = new RequestType("Incident", 1, "I", null, supplier());
		RequestTypeActions.insertToList(types, t, null, admin);
		assertEquals("Incident", ((RequestType) RequestType.getTypes(supplier()).get(0)).getName());
		assertTrue(RequestTypeActions.deleteType(t, admin));
		HibernateUtil.closeSession();
		assertEquals(types.size() - 1, RequestType.getTypes(supplier()).size());
		// a type in use stays
		NotifyTest.addRequest(NotifyTest.clientRole(), "Typed");
		// addRequest always uses the type at index 0, so the type whose deletion is refused here
		// is the one that request uses.
		assertFalse(RequestTypeActions.deleteType((RequestType) RequestType.getTypes(supplier()).get(0), admin));
	}
}
