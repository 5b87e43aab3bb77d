/*
 * Holds only when the news comment found by the event's supplier, item id and extra id exists and
 * is not confidential. The users collection is not consulted.
 */
package com.selsarel.notify.condition;

import com.selsarel.da.news.NewsComment;
import com.selsarel.notify.ConditionalSet;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class NewsPublicCommentCondition extends ConditionalSet
{
    protected boolean checkCondition( Collection users,NotificationEvent evt) throws ProcessingException
    {
        try {
            NewsComment nc = NewsComment.get(evt.getSupplier(),evt.getItemId(),evt.getExtraId());
            return ( nc!=null && !nc.isConfidential() );
        } catch ( HibernateException he ) {
            // A database failure is rethrown as a processing error rather than treated as a false
            // result.
            throw new ProcessingException( he );
        }
    }
}
// for emacs: :mode=java:
