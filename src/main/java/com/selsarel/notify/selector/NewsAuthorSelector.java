/*
 * Adds the author of the news item named by the event to the users collection through
 * SelectorUtil.addNotDuplicate. An item with no author adds nobody. Hibernate failures during the
 * lookup are rethrown as ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.User;
import com.selsarel.da.news.News;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class NewsAuthorSelector extends NewsSelector {

	public NewsAuthorSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			// getNews returns null when no item has the event's number, and then nobody is
			// added.
			final News news = getNews(evt);
			if (news == null)
				return;
			final User author = news.getAuthor();
			if (author != null)
				SelectorUtil.addNotDuplicate(users, author);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	/**
	 * No settings are read from the element.
	 */
	public void configure(final Element element) {
	}
}
