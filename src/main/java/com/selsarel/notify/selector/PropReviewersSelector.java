/*
 * Adds every user holding a ProposalReview record on the proposal, but only when the event's
 * status code is 60 and the proposal is not private. It builds its own query rather than a
 * tracking query, so the configured watch mode plays no part in the selection.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class PropReviewersSelector extends PropModalSelector {

	public PropReviewersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Proposal prop = getProposal(evt);
			if (prop.getStatus().getCode() == 60 && !prop.isPriv()) {
				final QueryFragment qf = new QueryFragment();
				// Selects u from ProposalReview pr, inner-joins pr.user as u with the extra true
				// flag, and filters on pr.proposal.id. ProposalReview[] is loaded once and its
				// component type is cached in proposalReviewClass.
				qf.select("u").from(
						proposalReviewClass != null ? proposalReviewClass
								: (proposalReviewClass = loadClass(
										"[Lcom.selsarel.da.proposal.ProposalReview;", false)),
						"pr").innerJoin("pr", "user", "u", true)
						.getWhereClause().eq("pr.proposal.id", prop.getId());
				addResult(qf, users);
			}
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	// Loads the named class; unless arrayType is set, the element type of the array class is returned.
	static Class loadClass(final String name, final boolean arrayType) {
		try {
			Class c = Class.forName(name);
			if (!arrayType)
				c = c.getComponentType();
			return c;
		} catch (final ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	static Class proposalReviewClass;
}
