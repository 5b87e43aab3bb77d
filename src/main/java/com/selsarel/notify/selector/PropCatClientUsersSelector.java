/*
 * Adds client users watching the proposal's category in the configured watch mode, with no client
 * filter and no inversion, then calls addResult.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class PropCatClientUsersSelector extends PropModalSelector {

	public PropCatClientUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Proposal prop = getProposal(evt);
			// Skipped when the event's status code is 10 or the proposal is private. getProposal
			// has already put the event's status on the proposal.
			if (prop.getStatus().getCode() != 10 && !prop.isPriv()) {
				final Category cat = prop.getCategory();
				final QueryFragment qf = getCatClientProposalQF(cat,
						getWatchMode(), null, false);
				addResult(qf, users);
			}
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

}
