/*
 * Base for news selectors: it fetches the news item an event refers to and builds the query
 * fragments that subclasses pass to addResult. getNews looks the item up by number on the event's
 * supplier and replaces its status with the one coded in the event's extra value. The item-level
 * builders resolve NewsTracking once into a shared static field and delegate to the inherited
 * getQF or getClQF with the association name news. The category builders delegate with the
 * category property newsWatchMode.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.WatchMode;
import com.selsarel.da.news.News;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.query.QueryFragment;

import net.sf.hibernate.HibernateException;

public abstract class NewsSelector extends Selector {

	protected NewsSelector() {
	}

	/**
	 * Static, so callers need no configured instance. Setting the status here means later status
	 * checks in subclasses see the event's status rather than the one loaded with the item.
	 */
	public static News getNews(final NotificationEvent evt)
			throws HibernateException {
		final News news = evt.getSupplier().getNewsByNo(
				evt.getItemId().intValue());
		if (news != null)
			news.setStatus(evt.getSupplier().getNewsStatusByCode(
					evt.getExtra()));
		return news;
	}

	protected QueryFragment getNewsQF(final News news, final WatchMode watchMode) {
		final Organisation supplier = news.getSupplier();
		final Integer id = news.getId();
		final Class c = 
			newsTrackingClass != null ? newsTrackingClass
				: (newsTrackingClass = loadClass(
							"[Lcom.selsarel.da.news.NewsTracking;", false));
		return getQF(supplier, id, watchMode, c, "news");
	}

	/**
	 * Shorthand for the four-argument form with no client and invertClient false.
	 */
	protected QueryFragment getNewsClQF(final News news,
			final WatchMode watchMode) {
		return getNewsClQF(news, null, watchMode, false);
	}

	protected QueryFragment getNewsClQF(final News news,
			final Organisation client, final WatchMode watchMode,
			final boolean invertClient) {
		final Organisation supplier = news.getSupplier();
		final Integer id = news.getId();
		final Class c = newsTrackingClass != null ? newsTrackingClass
				: (newsTrackingClass = loadClass(
						"[Lcom.selsarel.da.news.NewsTracking;", false));
		return getClQF(supplier, id, client, watchMode, invertClient, c, "news");
	}

	protected QueryFragment getCatSupplierNewsQF(final Category cat,
			final WatchMode watchMode) {
		return getCatSupplierQF(cat, "newsWatchMode", watchMode);
	}

	protected QueryFragment getCatClientNewsQF(final Category cat,
			final WatchMode watchMode, final Organisation client,
			final boolean invertClient) throws HibernateException {
		return getCatClientQF(cat, "newsWatchMode", watchMode, client,
				invertClient);
	}

	// Loads the named class; unless arrayType is set, the element type of the array class is returned.
	static Class loadClass(final String name, final boolean arrayType) {
		try {
			// For example, the name [Lcom.selsarel.da.news.NewsTracking; loads NewsTracking[], and
			// getComponentType then gives NewsTracking.
			Class c = Class.forName(name);
			if (!arrayType)
				c = c.getComponentType();
			return c;
		} catch (final ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	static Class newsTrackingClass;
}
