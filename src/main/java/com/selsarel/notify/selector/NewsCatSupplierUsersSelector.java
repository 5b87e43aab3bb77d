/*
 * Adds supplier users who watch the news item's category in the configured watch mode. The
 * fragment from getCatSupplierNewsQF goes to addResult, and a HibernateException becomes
 * ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.news.News;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class NewsCatSupplierUsersSelector extends NewsModalSelector {

	public NewsCatSupplierUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final News news = getNews(evt);
			// No news item carries the event's number, so nobody is added.
			if (news == null) {
				return;
			}
			final Category cat = news.getCategory();
			final QueryFragment qf = getCatSupplierNewsQF(cat, getWatchMode());
			addResult(qf, users);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
