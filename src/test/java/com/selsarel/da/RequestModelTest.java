/*
 * Saves a request with a priority, then a comment, a vote, tracking, a custom field value and an
 * attachment in one transaction on ModelFixture's database. It checks that each finder returns
 * them, that the priority in use can't be deleted, and that a filtered search finds the request.
 * The other model tests reuse its request helper and LONG text.
 */
package com.selsarel.da;

import static org.junit.Assert.*;

import com.selsarel.HibernateUtil;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestAttachment;
import com.selsarel.da.request.RequestComment;
import com.selsarel.da.request.RequestCustomFieldValue;
import com.selsarel.da.request.RequestSupport;
import com.selsarel.da.request.RequestTracking;
import com.selsarel.da.request.RequestType;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/** A request with its comment, vote, tracking, attachment and custom values, found again by the finders. */
public class RequestModelTest extends ModelFixture {
	/**
	 * 5000 characters, "long text " (10 characters) repeated 500 times, so long columns are
	 * checked to keep their whole value.
	 */
	static final String LONG = StringUtils.repeat("long text ", 500);
	/** Saves a request (number no, status code 20, first request type) with the given priority. */
	static Request request(int no, Priority pri) throws Exception {
		User staff = user();
		Request r = new Request();
		r.setNo(no);
		r.setTitle("Request " + no);
		r.setDescription(LONG);
		r.setTimestamp(new Date());
		r.setSupplier(supplier);
		r.setAuthor(staff);
		r.setEnteredBy(staff);
		r.setCategory(supplier.getSupplierData().getRootCategory());
		r.setStatus(supplier.getRequestStatusByCode(20));
		// Uses the first of the supplier's request types, so that list must not be empty.
		r.setType((RequestType) RequestType.getTypes(supplier).get(0));
		r.setPriority(pri);
		// Saved in its own transaction, after which the session is closed before the request is
		// returned.
		save(new Object[] { r });
		return r;
	}

	@Test
	public void requestFamilyFindersFindWhatWasSaved() throws Exception {
		User staff = user();
		// The priority is saved before the request and the vote that refer to it.
		Priority pri = new Priority(true, 1, supplier);
		pri.setName("High");
		save(new Object[] { pri });
		Request r = request(7, pri);
		RequestCustomFieldValue cfv = new RequestCustomFieldValue();
		cfv.setRequest(r);
		cfv.setCfValue_3("choice");
		RequestAttachment ra = new RequestAttachment();
		ra.setRequest(r);
		ra.setRealName("a.txt");
		save(new Object[] { new RequestComment(LONG, new Date(), false, r, staff),
				new RequestSupport(r, staff, pri), new RequestTracking(r, staff, WatchMode.MODE_VERBOSE), cfv, ra });

		Request found = supplier.getRequestByNo(7);
		assertEquals(LONG, found.getDescription());
		SupplierUserRole role = new SupplierUserRole(staff);
		assertEquals(LONG, ((RequestComment) RequestComment.getComments(found, role).get(0)).getComment());
		// One vote from the supplier's own user counts as one organisation.
		assertEquals(1, RequestSupport.getVotesOrgCount(found));
		assertEquals(pri.getId(), RequestSupport.get(found, staff).getPriority().getId());
		assertEquals(WatchMode.MODE_VERBOSE, RequestTracking.get(found, staff).getWatchMode());
		assertEquals("choice", found.getCustomFieldValue().getCfValue_3());
		assertEquals("a.txt", ((RequestAttachment) RequestAttachment.getAttachments(found).get(0)).getRealName());
		// A priority that the request and the vote use can't be deleted.
		assertFalse(Priority.getById(pri.getId().intValue()).canDelete(HibernateUtil.currentSession()));

		// the search's creation dates go to the raw column "timestamp"
		Request.SearchCriteria sc = new Request.SearchCriteria();
		// The creation range runs from one day back to now, which takes in the request just saved,
		// and the search is also limited to priority High.
		sc.creationStartDate = new Date(System.currentTimeMillis() - 86400000L);
		sc.creationEndDate = new Date();
		sc.priority = pri;
		assertEquals(1, Request.getRequestsFiltered(role, Request.Filter.fromId(Request.Filter.ALL, supplier), r.getCategory(),
				Request.SORT_BY_TIMESTAMP, true, sc, false, null).size());
		HibernateUtil.closeSession();
	}
}
