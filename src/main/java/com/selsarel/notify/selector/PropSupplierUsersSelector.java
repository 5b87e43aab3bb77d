/*
 * Adds supplier users tracking the proposal in the configured watch mode, through getProposalQF
 * and addResult. Hibernate failures become ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class PropSupplierUsersSelector extends PropModalSelector {

	public PropSupplierUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Proposal prop = getProposal(evt);
			// getProposal found no proposal with the event's number, so nobody is added.
			if (prop == null) {
				return;
			}
			final QueryFragment qf = getProposalQF(prop, getWatchMode());
			addResult(qf, users);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
