/*
 * Adds the request's responsible user only when neither the author's organisation nor that user's
 * organisation is the supplier.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class ReqClientRespSelector extends RequestSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			Organisation supplier = req.getSupplier();
			Organisation reqOrg = req.getAuthor().getOrg();
			User respUser = req.getResponsibleUser();
			if (respUser != null) {
				Organisation respOrg = respUser.getOrg();
				// Example: with supplier S, author org C and a responsible user in C, one user is
				// added. A responsible user in S, or an author in S, adds nothing. A null
				// responsible user is skipped before its org is read.
				if (!supplier.equals(reqOrg) && !supplier.equals(respOrg)) {
					SelectorUtil.addNotDuplicate(users, respUser);
				}
			}
		} catch (HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	public void configure(Element element) {
	}
}
