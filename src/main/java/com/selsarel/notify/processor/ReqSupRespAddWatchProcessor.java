/*
 * Adds a verbose tracker on the event's request for every user given, whatever their category
 * options. Unlike AddWatchProcessor subclasses, it never skips a user because of a no-watch
 * setting. It takes no configuration.
 */
package com.selsarel.notify.processor;

import com.selsarel.actions.RequestActions;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.request.Request;
import com.selsarel.notify.ConfigurationException;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.notify.Processor;
import com.selsarel.notify.selector.RequestSelector;

import java.util.Collection;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class ReqSupRespAddWatchProcessor implements Processor
{
    public void configure( Element elem ) throws ConfigurationException
    {
    }

    public void handleEvent( Collection users,NotificationEvent evt) throws ProcessingException
    {
        try {
            Request req = RequestSelector.getRequest(evt);
            Iterator it = users.iterator();
            while( it.hasNext() ) {
                User user  =(User)it.next();
                // The mode is always MODE_VERBOSE; no per-user watch setting is read.
                RequestActions.addTracker( req,user,WatchMode.MODE_VERBOSE );
            }
        } catch ( HibernateException he ) {
            throw new ProcessingException( he );
        }
    }
}
// for emacs: :mode=java:
