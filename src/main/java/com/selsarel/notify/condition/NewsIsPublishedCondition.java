/*
 * Passes the event only when its extra string equals "1"; the literal is compared first, so a null
 * extra gives false instead of throwing.
 */
package com.selsarel.notify.condition;

import com.selsarel.notify.ConditionalSet;
import com.selsarel.notify.NotificationEvent;

import java.util.Collection;

public class NewsIsPublishedCondition extends ConditionalSet
{
    protected boolean checkCondition( Collection users,NotificationEvent evt)
    {
        String statusId = evt.getExtra();
        String statusPublished = "1";
        return statusPublished.equals( statusId );
    }
}
// for emacs: :mode=java:
