/*
 * Saves an edited list of proposal statuses in one transaction on the current Hibernate session,
 * handing the row work to ProposalStatus.updateList and rolling back on HibernateException.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.proposal.ProposalStatus;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class ProposalStatusActions
{


    /**
     * Because updateList runs inside a single transaction, a HibernateException from any status
     * rolls back the whole list.
     */
    public static void updateProposalStatuses(List statuses, Role byWho)
            throws HibernateException
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            ProposalStatus.updateList(statuses, session);
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }

}
