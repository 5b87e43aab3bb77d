/*
 * Adds users from client organisations other than the author's whose category options cover the
 * request's category path at or above the configured watch mode.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class ReqCatOtherClientOrgUsersSelector extends ReqModalSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			RequestStatus status = req.getStatus();
			// Private requests and status codes 10 and 20 select nobody. The status here was
			// overwritten by getRequest with the code carried in the event.
			if (!req.isPriv() && status.getCode() != 10 && status.getCode() != 20) {
				Category cat = req.getCategory();
				QueryFragment qf = getCatClientRequestQF(cat, this.getWatchMode(), req.getAuthor().getOrg(), true);
				addResult(qf, users);
			}
		} catch (HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
