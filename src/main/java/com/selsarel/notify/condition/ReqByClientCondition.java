/*
 * Holds when the event's request exists and its supplier differs from the organisation of the
 * request's author. ReqBySupplierCondition makes the opposite test, so any existing request passes
 * exactly one of the two.
 */
package com.selsarel.notify.condition;

import com.selsarel.da.request.Request;
import com.selsarel.notify.ConditionalSet;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.notify.selector.RequestSelector;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class ReqByClientCondition extends ConditionalSet
{
    protected boolean checkCondition( Collection users,NotificationEvent evt) throws ProcessingException
    {
        try {
            Request req = RequestSelector.getRequest(evt);
            // A missing request gives false rather than an error.
            return ( req!=null && !req.getSupplier().equals(req.getAuthor().getOrg()) );
        } catch ( HibernateException he ) {
            throw new ProcessingException( he );
        }
    }
}
// for emacs: :mode=java:
