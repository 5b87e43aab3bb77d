/*
 * Adds supplier users tracking the news item in the configured watch mode. It builds the fragment
 * with getNewsQF from the item's supplier and id and passes it to addResult. Hibernate failures
 * become ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.news.News;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class NewsSupplierUsersSelector extends NewsModalSelector {

	public NewsSupplierUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final News news = getNews(evt);
			final QueryFragment qf = getNewsQF(news, getWatchMode());
			addResult(qf, users);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
