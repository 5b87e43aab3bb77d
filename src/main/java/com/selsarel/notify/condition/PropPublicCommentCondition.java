/*
 * Holds only when the proposal comment found by the event's supplier, item id and extra id exists
 * and is not confidential. The users collection is not consulted.
 */
package com.selsarel.notify.condition;

import com.selsarel.da.proposal.ProposalComment;
import com.selsarel.notify.ConditionalSet;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

public class PropPublicCommentCondition extends ConditionalSet
{
    protected boolean checkCondition( Collection users,NotificationEvent evt) throws ProcessingException
    {
        try {
            ProposalComment pc = ProposalComment.get(evt.getSupplier(),evt.getItemId(),evt.getExtraId());
            return ( pc!=null && !pc.isConfidential() );
        } catch ( HibernateException he ) {
            // A database failure is rethrown as a processing error rather than treated as a false
            // result.
            throw new ProcessingException( he );
        }
    }
}
// for emacs: :mode=java:
