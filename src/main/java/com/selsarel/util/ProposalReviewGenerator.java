/*
 * Picks reviewers for one proposal from the users who made commitments to it, favouring the
 * highest interest values. generateReviewers returns early when enough reviewers are chosen or
 * every committed user already reviews, and fails if too few manual reviewers exist. It drops
 * commitments whose authors already review and sorts the rest by descending interest. Authors
 * above the interest of the last needed slot are added, and the remaining slots are drawn at
 * random among authors tied at that interest. Each pick becomes a review through
 * ProposalActions.addReviewer.
 */
package com.selsarel.util;

import com.selsarel.actions.ProposalActions;
import com.selsarel.da.User;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalCommitment;
import com.selsarel.da.proposal.ProposalReview;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import net.sf.hibernate.HibernateException;

public class ProposalReviewGenerator {
	/**
	 * Orders commitments and reviews together by user id, so a commitment can be binary-searched
	 * in an array of reviews; any other object counts as id 0.
	 */
	protected class UserIdInReviewComparator implements Comparator {
		protected Integer getUserId(Object o) {
			if (o instanceof ProposalCommitment) {
				return ((ProposalCommitment) o).getAuthor().getId();
			} else if (o instanceof ProposalReview) {
				return ((ProposalReview) o).getUser().getId();
			}
			return new Integer(0);
		}

		public int compare(Object obj1, Object obj2) {
			return getUserId(obj1).compareTo(getUserId(obj2));
		}

	}
	
	protected class ValueComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			ProposalCommitment pc1 = (ProposalCommitment) obj1;
			ProposalCommitment pc2 = (ProposalCommitment) obj2;
			// This sorts by descending interest: interests 5 and 3 give 3 - 5 = -2, which puts the
			// 5 first.
			return pc2.getInterest().intValue() - pc1.getInterest().intValue();
		}	
	}
	protected class RequestAndValueComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			ProposalCommitment pc1 = (ProposalCommitment) obj1;
			ProposalCommitment pc2 = (ProposalCommitment) obj2;
			// Commitments that request a review come first, then the rest by descending interest.
			if (pc1.isRequestReview() != pc2.isRequestReview())
				return pc1.isRequestReview() ? -1 : 1;
			return pc2.getInterest().intValue() - pc1.getInterest().intValue();
		}	
	}

	
	public class GeneratorException extends Exception {
		
		public GeneratorException(String msg) {
			super(msg);
		}
	}
	
	private Proposal prop;
	
	public ProposalReviewGenerator(Proposal prop) {
		this.prop = prop;
	}

	private final void removeChosen(List all, List chosen) {
		if (all == null || chosen == null)
			return;
		// sort the chosen reviews by user id and drop every commitment whose
		// author is found among them by binary search
		Object arChosen[] = chosen.toArray();
		// binarySearch needs the array sorted with the same comparator it searches with.
		Arrays.sort(arChosen, new UserIdInReviewComparator());
		Comparator cmp = new UserIdInReviewComparator();
		ListIterator it = all.listIterator();
		while (it.hasNext()) {
			if (Arrays.binarySearch(arChosen, it.next(), cmp) >= 0)
				it.remove();
		}
	}

	// create new review..
	protected void createProposalReview(User user, ProposalReview.SelectionType sel) throws HibernateException {
		ProposalActions.addReviewer(prop, user, sel);
	}

	protected int selectMostValuable(Object objs[], int minValue, ProposalReview.SelectionType sel) throws HibernateException {
		// include all commitments whose interest is above the minimal value
		int j;
		// Because objs is sorted by descending interest, the loop stops at the first entry not
		// above minValue, and the returned count is that entry's index.
		for (j = 0; j < objs.length && minValue < ((ProposalCommitment) objs[j]).getInterest().intValue(); j++) {
			createProposalReview(((ProposalCommitment) objs[j]).getAuthor(), sel);
		}
		
		return j;
	}

	protected List collectEqual(Object objs[], int minValue, int start, int end) {
		List comm = new LinkedList();
		for (int i = start; i < end; i++) {
			ProposalCommitment pc = (ProposalCommitment) objs[i];
			// Starting where selectMostValuable stopped, every entry is at most minValue, so this
			// collects exactly those equal to it.
			if (pc.getInterest().intValue() < minValue)
				break;
			
			comm.add(pc);
		}

		return comm;
	}

	protected void randomSelect(List list, int count, ProposalReview.SelectionType sel) throws HibernateException {
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		while (count > 0) {
			// Removing each pick stops the same author being chosen twice. count must not exceed
			// the list size, or nextInt gets zero and throws.
			int idx = rnd.nextInt(list.size());
			createProposalReview(((ProposalCommitment) list.get(idx)).getAuthor(), sel);
			list.remove(idx);
			count--;
		}		
	}

	public void generateReviewers() throws HibernateException, GeneratorException {
		// Now we check if chosenReviewCount >= max reviews
		// if so, return
		if (prop.getChosenReviewersCount() >= prop.getReviewersCount())
			return;
		// get the commitments not yet chosen, sort them by interest,
		// take those above the minimal value and pick the rest randomly
		// among those with equal interest
	
		int commitCnt = ProposalCommitment.getCommitmentCount(prop);
		
		// Without this return, toSelect could be zero and the index toSelect - 1 below would be
		// negative.
		if (commitCnt == prop.getChosenReviewersCount())
			return;
		
		int manualCnt = ProposalReview.getReviewCount(prop, ProposalReview.SelectionType.MANUAL);
	
		if (prop.getManualReviewersCount() > manualCnt)
			throw new GeneratorException("Not enough manually selected reviewers.");
		
		List chosen = ProposalReview.getReviews(prop);
		List commitments = ProposalCommitment.getCommitments(prop);

		// Remove already chosen reviewers from commitments

		removeChosen(commitments, chosen);

		// For example, 5 reviewers wanted, 2 already chosen and 6 commitments give min(3, 4) = 3.
		int toSelect = Math.min(prop.getReviewersCount() - prop.getChosenReviewersCount(), commitCnt - prop.getChosenReviewersCount());
		Object objs[] = commitments.toArray();
		Arrays.sort(objs, new ValueComparator());

		// determine minimal value
		int minValue = ((ProposalCommitment) objs[toSelect - 1]).getInterest().intValue();

		int j = 0;

		// For example, interests 9, 7, 5, 5, 5, 2 with toSelect 4 give minValue 5, so 9 and 7 are
		// added here and 2 of the three 5s are drawn at random. The tied group holds at least
		// leftToSelect entries because the entry at toSelect - 1 has interest minValue.
		int mvCnt = selectMostValuable(objs, minValue, ProposalReview.SelectionType.RANDOM);
		
		int leftToSelect = toSelect - mvCnt;
		// fetch persons with equivalent interest
		List comm = collectEqual(objs, minValue, mvCnt, objs.length);
		
		randomSelect(comm, leftToSelect, ProposalReview.SelectionType.RANDOM);
	}
}
