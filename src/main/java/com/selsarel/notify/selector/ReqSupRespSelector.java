/*
 * Adds the request's responsible user, if one is set, whatever organisation that user belongs to.
 * No configuration is read.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class ReqSupRespSelector extends RequestSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			User resp = req.getResponsibleUser();
			if (resp != null) {
				// addNotDuplicate stops a second equal user entry from being added.
				SelectorUtil.addNotDuplicate(users, resp);
			}
		} catch (HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	public void configure(Element element) {
	}
}
