/*
 * Adds client users who watch the news item's category in the configured watch mode. The fragment
 * comes from getCatClientNewsQF with no client and no inversion and then goes to addResult.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.news.News;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class NewsCatClientUsersSelector extends NewsModalSelector {

	public NewsCatClientUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final News news = getNews(evt);
			// getNews set this status from the event's extra value, so the test uses the event's
			// status code.
			if (news.getStatus().getCode() == 1) {
				final Category cat = news.getCategory();
				final QueryFragment qf = getCatClientNewsQF(cat, getWatchMode(),
						null, false);
				addResult(qf, users);
			}
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
