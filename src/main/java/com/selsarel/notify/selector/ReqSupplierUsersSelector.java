/*
 * Adds supplier users tracking this specific request at or above the configured watch mode.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class ReqSupplierUsersSelector extends ReqModalSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			// A request number unknown to the supplier gives no recipients rather than an error.
			if (req == null) {
				return;
			}
			// Uses the same gate as the category variant: supplier-authored requests always
			// qualify, and client-authored ones only when the event status code is not 10.
			if (req.getSupplier().equals(req.getAuthor().getOrg()) || req.getStatus().getCode() != 10) {
				QueryFragment qf = getRequestQF(req, this.getWatchMode());
				addResult(qf, users);
			}
		} catch (HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
