/*
 * Adds users from client organisations other than the author's who track this specific request at
 * or above the configured watch mode.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class ReqOtherClientOrgUsersSelector extends ReqModalSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			// Private requests and event status codes 10 and 20 select nobody. invertClient true
			// turns the author's organisation into an exclusion.
			if (req.isPriv() || req.getStatus().getCode() == 10 || req.getStatus().getCode() == 20) {
				return;
			}
			QueryFragment qf = getRequestClQF(req, req.getAuthor().getOrg(), this.getWatchMode(), true);
			addResult(qf, users);
		} catch (HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
