/*
 * Supplies the request-specific steps for AddWatchProcessor. It fetches the request named by the
 * event, uses its category, and reads the request watch mode from the user's effective category
 * options. It then adds a request tracker for the user with that mode.
 */
package com.selsarel.notify.processor;

import com.selsarel.actions.RequestActions;
import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.selector.RequestSelector;

import net.sf.hibernate.HibernateException;

public class ReqAddWatchProcessor extends AddWatchProcessor
{
    protected static class RequestContext extends Context
    {
        /**
         * Set by fetchObject and read by the later Context calls; null until then.
         */
        protected Request req;

        void fetchObject( NotificationEvent evt ) throws HibernateException
        {
            req = RequestSelector.getRequest(evt);
        }

        Category getObjectCategory()
        {
            return req.getCategory();
        }

        WatchMode getMode(CategoryOptions co)
        {
            return co.getReqWatchMode();
        }

        void addTracker( User user,WatchMode wm ) throws HibernateException
        {
            RequestActions.addTracker( req,user,wm );
        }

        /**
         * Starts the context with no request loaded.
         */
        private final void init()
        {
            req = null;
        }

        protected RequestContext()
        {
            init();
        }
    }

    protected Context createContext()
    {
        return new RequestContext();
    }
}
// for emacs: :mode=java:
