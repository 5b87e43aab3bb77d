/*
 * Adds client users tracking this proposal in the configured watch mode, through getProposalClQF
 * with no client filter and then addResult.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class PropClientUsersSelector extends PropModalSelector {

	public PropClientUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Proposal prop = getProposal(evt);
			// Runs only for proposals that are not private and whose event status code is other
			// than 10.
			if (prop.getStatus().getCode() != 10 && !prop.isPriv()) {
				final QueryFragment qf = getProposalClQF(prop, getWatchMode());
				addResult(qf, users);
			}
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
