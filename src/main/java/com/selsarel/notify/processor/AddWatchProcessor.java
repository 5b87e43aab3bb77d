/*
 * Subscribes the event's users to watch an object. A subclass-made Context loads the object from
 * the event, gives its category, picks which watch mode to read from category options, and adds
 * the tracker. For each user the effective options for that category and user decide the mode.
 * fetchObject must run before getObjectCategory and addTracker, because both use the fetched
 * object.
 */
package com.selsarel.notify.processor;

import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.notify.ConfigurationException;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.notify.Processor;

import java.util.Collection;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public abstract class AddWatchProcessor implements Processor
{
    public void configure( Element elem ) throws ConfigurationException
    {
    }

    protected abstract Context createContext();

    protected abstract static class Context
    {
        abstract void fetchObject( NotificationEvent evt ) throws HibernateException;
        abstract Category getObjectCategory();
        abstract WatchMode getMode( CategoryOptions co );
        abstract void addTracker( User user, WatchMode wm ) throws HibernateException;
    }

    public void handleEvent( Collection users,NotificationEvent evt) throws ProcessingException
    {
        try {
            // A new context for each event keeps one event's object from carrying over into the
            // next.
            Context ctx = createContext();
            ctx.fetchObject(evt);
            Category cat = ctx.getObjectCategory();

            Iterator it = users.iterator();
            while( it.hasNext() ) {
                User user  =(User)it.next();
                CategoryOptions co = CategoryOptions.getEffective( cat,user );
                WatchMode     wm = ctx.getMode(co);
                // Users whose effective mode is no-watch get no tracker.
                if ( wm.strongerThan(WatchMode.MODE_NOWATCH) )
                    ctx.addTracker( user,wm );
            }
        } catch ( HibernateException he ) {
            throw new ProcessingException( he );
        }
    }
}
// for emacs: :mode=java:
