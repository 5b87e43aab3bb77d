/*
 * Saves a proposal with a support, a review, a rejection and two commitments, and a news item with
 * a comment and tracking, in one transaction per family on ModelFixture's database. It then checks
 * that the finders return them, that long text fields come back whole, and that a news search
 * filtered by date finds the item.
 */
package com.selsarel.da;

import static org.junit.Assert.*;

import com.selsarel.HibernateUtil;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsComment;
import com.selsarel.da.news.NewsTracking;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalCommitment;
import com.selsarel.da.proposal.ProposalRejection;
import com.selsarel.da.proposal.ProposalReview;
import com.selsarel.da.proposal.ProposalSupport;

import java.util.Date;

import org.junit.Test;

/** Proposals and news with their children, found again by the finders. */
public class ProposalNewsModelTest extends ModelFixture {
	@Test
	public void proposalFamilyFindersFindWhatWasSaved() throws Exception {
		User staff = user();
		Proposal p = new Proposal();
		p.setNo(3);
		p.setTitle("Proposal");
		p.setDescription(RequestModelTest.LONG);
		p.setTimestamp(new Date());
		p.setSupplier(supplier);
		p.setAuthor(staff);
		p.setCategory(supplier.getSupplierData().getRootCategory());
		p.setStatus(supplier.getProposalStatusByCode(20));
		ProposalSupport ps = new ProposalSupport();
		ps.setProposal(p);
		ps.setAuthor(staff);
		ProposalReview review = new ProposalReview();
		review.setProposal(p);
		review.setUser(staff);
		review.setStatus(ProposalReview.Status.ACCEPTED);
		review.setSelectionType(ProposalReview.SelectionType.REQUESTED);
		ProposalRejection rejection = new ProposalRejection();
		rejection.setProposal(p);
		rejection.setNotes(RequestModelTest.LONG);
		// All six objects are saved in array order within one transaction, with the proposal
		// first.
		save(new Object[] { p, ps, review, rejection,
				new ProposalCommitment(true, false, new Date(), new Integer(5), staff, p),
				new ProposalCommitment(false, false, new Date(), new Integer(7), staff, p) });

		Proposal found = supplier.getProposalByNo(3);
		assertEquals(RequestModelTest.LONG, found.getDescription());
		assertEquals(ps.getId(), ProposalSupport.get(found, staff).getId());
		// The total adds the amounts of both commitments: 5 + 7 = 12.
		assertEquals(12, ProposalCommitment.getTotalCommitment(found, supplier));
		// The two commitments differ in their first flag, and the finder reports that they are not
		// all confirmed.
		assertFalse(ProposalCommitment.areAllCommitmentsConfirmed(found));
		// One review was saved, with selection type REQUESTED and status ACCEPTED, so both counts
		// are 1.
		assertEquals(1, ProposalReview.getReviewCount(found, ProposalReview.SelectionType.REQUESTED));
		assertEquals(1, ProposalReview.getAcceptedReviewCount(found));
		assertEquals(ProposalReview.Status.ACCEPTED, ProposalReview.get(found, staff).getStatus());
		// toXML on a rejection starts with an element named rejection.
		assertTrue(rejection.toXML().startsWith("<rejection"));
		HibernateUtil.closeSession();
	}

	@Test
	public void newsFamilyFindersFindWhatWasSaved() throws Exception {
		User staff = user();
		News n = new News();
		n.setNo(4);
		n.setTitle("News");
		n.setTimestamp(new Date());
		n.setSupplier(supplier);
		n.setAuthor(staff);
		n.setCategory(supplier.getSupplierData().getRootCategory());
		n.setStatus(supplier.getNewsStatusByCode(1));
		save(new Object[] { n, new NewsComment(false, new Date(), RequestModelTest.LONG, staff, n),
				new NewsTracking(WatchMode.MODE_NORMAL, staff, n) });

		// The staff user's role is used for reading the comments and for searching.
		SupplierUserRole role = new SupplierUserRole(staff);
		News found = supplier.getNewsByNo(4);
		assertEquals(RequestModelTest.LONG, ((NewsComment) NewsComment.getComments(found, role).get(0)).getComment());
		assertEquals(WatchMode.MODE_NORMAL, NewsTracking.get(found, staff).getWatchMode());
		// the search's creation dates go to the raw column "timestamp"
		News.SearchCriteria sc = new News.SearchCriteria();
		// The creation range starts one day back (86400000 ms = 24 hours), so the news saved just
		// now falls inside it.
		sc.creationStartDate = new Date(System.currentTimeMillis() - 86400000L);
		// Exactly the one news item saved by this test matches the category and start date.
		assertEquals(1, News.getNewsFiltered(role, null, n.getCategory(), "no", true, sc, false, null).size());
		HibernateUtil.closeSession();
	}
}
