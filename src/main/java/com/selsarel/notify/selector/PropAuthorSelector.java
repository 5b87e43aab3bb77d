/*
 * Adds the author of the proposal named by the event to the users collection via
 * SelectorUtil.addNotDuplicate, and a proposal without an author adds nobody. It needs no
 * configuration, and a HibernateException from the lookup is rethrown as ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.User;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class PropAuthorSelector extends ProposalSelector {

	public PropAuthorSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Proposal prop = getProposal(evt);
			final User author = prop.getAuthor();
			if (author != null)
				SelectorUtil.addNotDuplicate(users, author);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	public void configure(final Element element) {
	}

}
