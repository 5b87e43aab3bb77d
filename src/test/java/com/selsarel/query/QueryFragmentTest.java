/*
 * Checks against one shared data set that request lists, request counts, category summaries,
 * notification selectors, client-by-category lists and support lists return the expected rows for
 * a client role and a supplier role. The @BeforeClass method builds one supplier with a staff
 * user, one client organisation with one user, a public and a private category, and six requests
 * that differ in status and privacy. Each test reads that data through static lookups, often paged
 * by a SelectionRange that also reports the total row count. The session is closed after each
 * test, and two tests save extra rows that the others do not use.
 */
package com.selsarel.query;

import static org.junit.Assert.*;

import com.selsarel.ClientUserRole;
import com.selsarel.HibernateUtil;
import com.selsarel.SupplierUserRole;
import com.selsarel.actions.ClientActions;
import com.selsarel.actions.SupplierActions;
import com.selsarel.da.Category;
import com.selsarel.da.CategorySummary;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.ManagementData;
import com.selsarel.da.ModelFixture;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalReview;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestSupport;
import com.selsarel.da.request.RequestType;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.selector.PropReviewersSelector;
import com.selsarel.notify.selector.ReqCatOtherClientOrgUsersSelector;
import com.selsarel.notify.selector.Selector;
import com.selsarel.tree.CategoryTree;
import com.selsarel.util.SelectionRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query builder through its callers, on HSQLDB with the real mappings. A supplier of its own
 * holds six requests: the client sees its own (1, 6) and the open public one (2); the supplier
 * sees all but the one in client review (4). Request 6 is in a category only the client may see.
 */
public class QueryFragmentTest extends ModelFixture {
	static Organisation sup;
	static User staff;
	static ClientOrganisation co;
	static ClientUser cu;
	static Category pub, priv;
	static Request r1;

	/**
	 * Saves a request for the shared supplier, so sup must already be saved with its statuses and
	 * request types. Its timestamp is no seconds after the epoch, so timestamp order follows
	 * request number and request 6 is the newest.
	 */
	static Request request(int no, User author, Category cat, int status, boolean isPriv) throws Exception {
		Request r = new Request();
		r.setNo(no);
		r.setTitle("Request " + no);
		r.setTimestamp(new Date(no * 1000L));
		r.setSupplier(sup);
		r.setAuthor(author);
		r.setEnteredBy(author);
		r.setCategory(cat);
		r.setStatus(sup.getRequestStatusByCode(status));
		r.setType((RequestType) RequestType.getTypes(sup).get(0));
		r.setPriv(isPriv);
		save(new Object[] { r });
		return r;
	}

	/**
	 * Builds a child of the supplier's root category without saving it; the caller saves it.
	 */
	static Category category(String name, int restriction) throws Exception {
		Category c = new Category(sup, sup.getSupplierData().getRootCategory());
		c.setName(name);
		c.setRestriction(restriction);
		c.setCreated(new Date());
		return c;
	}

	@BeforeClass
	public static void data() throws Exception {
		sup = new Organisation("Query supplier", "Street 3", "q@example.com", "1", null, null, null);
		SupplierData sd = new SupplierData();
		sd.setHostName("query.example.com");
		SupplierActions.addSupplier(sup, new ManagementData(), sd);
		staff = new User();
		staff.setLogin("qstaff");
		staff.setCreateClients(true); // it grants the client access below
		staff.setOrg(sup);
		Organisation org = new Organisation("Query client", "Road 4", "qc@example.com", "2", null, null, null);
		co = new ClientOrganisation(org, sup);
		User u = new User();
		u.setLogin("qclient");
		u.setOrg(org);
		cu = new ClientUser(co, u);
		pub = category("Public", Category.RESTRICTION_PUBLIC);
		priv = category("Private", Category.RESTRICTION_PRIVATE);
		save(new Object[] { staff, org, co, u, cu, pub, priv });
		// Runs after the new categories are saved and before access is granted to the private one.
		CategoryTree.invalidateSupplier(sup.getId());
		ClientActions.grantCategoryAccess(co, priv, new SupplierUserRole(staff));
		// Kept for the supports test, which attaches a support to this request.
		r1 = request(1, u, pub, 20, true);
		request(2, staff, pub, 30, false);
		request(3, staff, pub, 20, false);
		request(4, staff, pub, 10, false);
		request(5, staff, pub, 30, true);
		request(6, u, priv, 30, false);
	}

	@After
	public void close() throws Exception {
		HibernateUtil.closeSession();
	}

	/**
	 * Maps requests to their numbers so the assertions can compare a list's string form.
	 */
	static List nos(List requests) {
		List nos = new ArrayList();
		for (Iterator it = requests.iterator(); it.hasNext();) nos.add(new Integer(((Request) it.next()).getNo()));
		return nos;
	}

	@Test
	public void requestListsArePagedWithTheTotalTheRoleMaySee() throws Exception {
		ClientUserRole client = new ClientUserRole(cu);
		// Offset 0 with one row; the call fills in the total the role may see.
		SelectionRange sr = new SelectionRange(0, 1);
		List page = Request.getRequestsFiltered(client, Request.Filter.fromId(Request.Filter.ALL, sup), null,
				Request.SORT_BY_TIMESTAMP, false, null, false, sr);
		// The client sees 1, 2 and 6, and request 6 has the latest timestamp, so it comes first in
		// the one-row page.
		assertEquals("[6]", nos(page).toString());
		assertEquals(3, sr.getTotalSize());

		SupplierUserRole supplier = new SupplierUserRole(staff);
		// The supplier sees 1, 2, 3, 5 and 6, newest first 6, 5, 3, 2, 1; offset 1 with two rows
		// gives 5 and 3, with a total of 5.
		sr = new SelectionRange(1, 2);
		assertEquals("[5, 3]", nos(Request.getLatestRequests(supplier, sr)).toString());
		assertEquals(5, sr.getTotalSize());
		// Requests 1 to 5 are in the public category and the supplier cannot see 4, which leaves
		// 4.
		assertEquals(4, Request.countRequests(supplier, null, pub, null, Boolean.FALSE, Boolean.FALSE, HibernateUtil.currentSession()));
		// In the public category the client sees only its own request 1 and the open request 2.
		assertEquals(2, Request.countRequests(client, null, pub, null, null, null, HibernateUtil.currentSession()));
	}

	@Test
	public void categorySummariesCountPerCategory() throws Exception {
		// The client sees requests 1 and 2 in the public category and request 6 in the private
		// one, which gives one summary per category.
		List l = CategorySummary.getCategorySummaries(sup.getSupplierData().getRootCategory(), new ClientUserRole(cu), null, null, null);
		assertEquals(2, l.size());
		for (Iterator it = l.iterator(); it.hasNext();) {
			CategorySummary cs = (CategorySummary) it.next();
			assertEquals(cs.getId().equals(pub.getId()) ? 2 : 1, cs.getItemsCount());
		}
	}

	/**
	 * Configures the selector with a processor element whose mode is the given value, then fires
	 * an event for request or proposal number no, carrying extra, and returns the users the
	 * selector added.
	 */
	static Collection select(Selector selector, String mode, String extra, int no) throws Exception {
		selector.configure(DocumentHelper.createElement("processor").addAttribute("mode", mode));
		NotificationEvent evt = new NotificationEvent("any", sup, staff, no, null, null, false);
		evt.setExtra(extra);
		Collection users = new ArrayList();
		selector.handleEvent(users, evt);
		return users;
	}

	/**
	 * Request 6 is in the private category, which only the author's client was granted, so no user
	 * is selected.
	 */
	@Test
	public void noOtherClientMayWatchARequestOnlyItsAuthorsClientSees() throws Exception {
		// the only client with the category is the author's: an empty in-list of other clients
		assertEquals(0, select(new ReqCatOtherClientOrgUsersSelector(), "new", "30", 6).size());
	}

	@Test
	public void proposalReviewersAreUsers() throws Exception {
		Proposal p = new Proposal();
		p.setNo(1);
		p.setTitle("Proposal");
		p.setTimestamp(new Date());
		p.setSupplier(sup);
		p.setAuthor(staff);
		p.setCategory(pub);
		// The status code 60 here matches the extra passed to the selector below.
		p.setStatus(sup.getProposalStatusByCode(60));
		ProposalReview review = new ProposalReview();
		review.setProposal(p);
		review.setUser(staff);
		save(new Object[] { p, review });
		Collection users = select(new PropReviewersSelector(), "new", "60", 1);
		// The staff user saved as the reviewer is the first user selected.
		assertEquals(staff.getId(), ((User) users.iterator().next()).getId());
	}

	@Test
	public void clientsOfACategoryFromTwoRootsAndFromFetchJoins() throws Exception {
		SelectionRange sr = new SelectionRange(0, 10);
		// Only the one client organisation was granted the private category, so the total is 1.
		List l = sup.getClientsForCategoryFiltered(priv, null, null, true, sr);
		assertEquals(1, sr.getTotalSize());
		assertEquals(co.getId(), ((ClientOrganisation) l.get(0)).getId());
		sr = new SelectionRange(0, 10);
		// Same lookup through the supplier role, sorted by the client organisation's name.
		l = Organisation.getClientsForCategory(new SupplierUserRole(staff), priv, null, "co.org.name", true, sr);
		assertEquals(1, sr.getTotalSize());
		assertEquals(co.getId(), ((ClientOrganisation) l.get(0)).getId());
	}

	@Test
	public void supportsListedWithoutSelectAreEntities() throws Exception {
		Priority pri = new Priority(true, 1, sup);
		pri.setName("High");
		// The priority is saved before the support that refers to it, and the support is by the
		// client user on r1.
		save(new Object[] { pri, new RequestSupport(r1, cu.getUser(), pri) });
		SelectionRange sr = new SelectionRange(0, 10);
		List l = RequestSupport.getSupports(new SupplierUserRole(staff), r1, null, RequestSupport.SORT_BY_TIMESTAMP, true, sr);
		assertEquals(1, sr.getTotalSize());
		assertEquals(r1.getId(), ((RequestSupport) l.get(0)).getRequest().getId());
	}
}
