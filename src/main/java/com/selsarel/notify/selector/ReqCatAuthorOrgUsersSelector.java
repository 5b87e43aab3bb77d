/*
 * Collects users whose category options cover the request's category path at or above the
 * configured watch mode. Only users of the organisation that authored the request are taken.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class ReqCatAuthorOrgUsersSelector extends ReqModalSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			Category cat = req.getCategory();
			Organisation org = req.getAuthor().getOrg();
			// An author in the supplier organisation selects supplier users. Otherwise only users
			// of the author's client organisation are selected, since invertClient false requires
			// that organisation instead of excluding it. Results are appended without a duplicate
			// check.
			if (org.equals(req.getSupplier())) {
				QueryFragment qf = getCatSupplierRequestQF(cat, this.getWatchMode());
				addResult(qf, users);
			} else {
				QueryFragment qf = getCatClientRequestQF(cat, this.getWatchMode(), org, false);
				addResult(qf, users);
			}
		} catch (HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
