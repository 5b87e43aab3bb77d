/*
 * Adds the owner of the proposal named by the event to the users collection through
 * SelectorUtil.addNotDuplicate, skipping proposals without an owner. It reads no configuration,
 * and Hibernate failures during the lookup come back as ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.User;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class PropOwnerSelector extends ProposalSelector {

	public PropOwnerSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Proposal prop = getProposal(evt);
			final User owner = prop.getOwner();
			if (owner != null)
				SelectorUtil.addNotDuplicate(users, owner);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	public void configure(final Element element) {
	}

}
