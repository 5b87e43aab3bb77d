/*
 * Adds the author of the request named by a notification event to the recipients, skipping a null
 * author and any author already present. It reads no configuration.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class ReqAuthorSelector extends RequestSelector {
	public void handleEvent(Collection users, NotificationEvent evt) throws ProcessingException {
		try {
			Request req = getRequest(evt);
			User author = req.getAuthor();
			if (author != null) {
				SelectorUtil.addNotDuplicate(users, author);
			}
		} catch (HibernateException he) {
			// Hibernate failures while loading the request are rethrown as ProcessingException,
			// the only checked exception handleEvent declares.
			throw new ProcessingException(he);
		}
	}

	public void configure(Element element) {
	}
}
