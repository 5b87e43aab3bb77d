/*
 * Adds supplier users watching the proposal's category in the configured watch mode, using
 * getCatSupplierProposalQF and addResult. Unlike the client variant it applies no status or
 * privacy check, so supplier watchers are selected whatever the proposal's status or privacy.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class PropCatSupplierUsersSelector extends PropModalSelector {

	public PropCatSupplierUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Proposal prop = getProposal(evt);
			final Category cat = prop.getCategory();
			final QueryFragment qf = getCatSupplierProposalQF(cat,
					getWatchMode());
			addResult(qf, users);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

}
