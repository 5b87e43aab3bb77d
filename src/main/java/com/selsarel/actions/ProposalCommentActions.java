/*
 * Deletes comments on a proposal, one transaction per comment on the current Hibernate session,
 * and invalidates the host organisation's comment statistics after a bulk delete.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalComment;
import com.selsarel.stat.Statistics;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class ProposalCommentActions
{


    /**
     * The owning proposal is evicted from the session before the comment row is deleted.
     */
    public static void deleteComment(ProposalComment pc)
            throws HibernateException
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.evict(pc.getProposal());
            session.delete(pc);
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }

    /**
     * Comments are fetched as seen by a fresh SupplierUserRole, not by role, which serves only to
     * reach the statistics. When getComments returns null, the statistics are left as they are.
     */
    public static void deleteComments(Proposal p, Role role)
            throws HibernateException
    {
        List naList = ProposalComment.getComments(p, new SupplierUserRole());
        if (naList!=null) {
            for (Iterator it = naList.iterator(); it.hasNext(); )
                deleteComment((ProposalComment)it.next());
            Statistics stat =
                    role.getHostOrg().getSupplierData().getStatistics(role);
            stat.TYPE_COMMENTS.invalidate();
        }
    }

}
