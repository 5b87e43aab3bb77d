/*
 * Adds client users tracking this particular news item in the configured watch mode, only when the
 * event's status code is 1.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.news.News;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class NewsClientUsersSelector extends NewsModalSelector {

	public NewsClientUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final News news = getNews(evt);
			if (news.getStatus().getCode() == 1) {
				// Unlike the category selectors, this query keys on the item's own id through
				// NewsTracking, with no client filter.
				final QueryFragment qf = getNewsClQF(news, getWatchMode());
				addResult(qf, users);
			}
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}
}
