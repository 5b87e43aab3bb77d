/*
 * Adds supplier-organisation users whose category options cover the request's category path at or
 * above the configured watch mode.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class ReqCatSupplierUsersSelector extends ReqModalSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			// Supplier-authored requests always qualify. Client-authored requests qualify only
			// when the event's status code is anything but 10, so a client request at code 10
			// selects nobody.
			if (req.getSupplier().equals(req.getAuthor().getOrg()) || req.getStatus().getCode() != 10) {
				Category cat = req.getCategory();
				QueryFragment qf = getCatSupplierRequestQF(cat, this.getWatchMode());
				addResult(qf, users);
			}
		} catch (HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
