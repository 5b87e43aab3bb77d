/*
 * Supplies the news-specific steps for AddWatchProcessor. It fetches the news item named by the
 * event, uses its category, and reads the news watch mode from the user's effective category
 * options. It then adds a news tracker for the user with that mode.
 */
package com.selsarel.notify.processor;

import com.selsarel.actions.NewsActions;
import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.news.News;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.selector.NewsSelector;

import net.sf.hibernate.HibernateException;

public class NewsAddWatchProcessor extends AddWatchProcessor
{
    protected static class NewsContext extends Context
    {
        /**
         * Set by fetchObject and read by the later Context calls; null until then.
         */
        protected News news;

        void fetchObject( NotificationEvent evt ) throws HibernateException
        {
            news = NewsSelector.getNews(evt);
        }

        Category getObjectCategory()
        {
            return news.getCategory();
        }

        WatchMode getMode(CategoryOptions co)
        {
            return co.getNewsWatchMode();
        }

        void addTracker( User user,WatchMode wm ) throws HibernateException
        {
            NewsActions.addTracker( news,user,wm );
        }

        /**
         * Starts the context with no news loaded.
         */
        private final void init()
        {
            news = null;
        }

        protected NewsContext()
        {
            init();
        }
    }

    protected Context createContext()
    {
        return new NewsContext();
    }
}
// for emacs: :mode=java:
