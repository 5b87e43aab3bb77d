/*
 * Adds users of the request author's organisation who track the request in the configured watch
 * mode. Hibernate failures become ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Organisation;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class ReqAuthorOrgUsersSelector extends ReqModalSelector {

	public ReqAuthorOrgUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final Request req = getRequest(evt);
			final Organisation org = req.getAuthor().getOrg();
			QueryFragment qf;
			// If the author belongs to the supplier itself, the supplier-side getRequestQF is
			// used. Otherwise getRequestClQF is limited to the author's organisation with no
			// inversion.
			if (org.equals(req.getSupplier())) {
				qf = getRequestQF(req, getWatchMode());
				addResult(qf, users);
			} else {
				qf = getRequestClQF(req, org, getWatchMode(), false);
				addResult(qf, users);
			}
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
