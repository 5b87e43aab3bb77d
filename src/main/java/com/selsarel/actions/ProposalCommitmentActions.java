/*
 * Confirms or deletes commitments on a proposal, each in its own transaction on the current
 * Hibernate session. A delete can announce itself with a PCMD event whose extra text names the
 * author, their organisation, the interest and the translated confirmation state, and then
 * invalidates proposal statistics. The bulk delete skips both the event and the statistics.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalCommitment;
import com.selsarel.i18n.Translator;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProposalEvent;
import com.selsarel.stat.Statistics;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class ProposalCommitmentActions
{


    /**
     * Sets the confirmed flag and saves it; once all of a proposal's commitments are confirmed, it
     * can pass the code 50 check in ProposalActions.changeProposalStatus.
     */
    public static void confirmCommitment(ProposalCommitment pc)
            throws HibernateException
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            pc.setConfirmed(true);
            session.update(pc);
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }


    /**
     * role is read only when bProduceEvent is true, so callers passing false may pass null for it,
     * as deleteCommitments does.
     */
    public static void deleteCommitment(ProposalCommitment pc, Role role, boolean bProduceEvent)
            throws HibernateException
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.evict(pc.getProposal());
            session.delete(pc);
			if( bProduceEvent )
			{
	            NotificationEvent ne =
    		                new ProposalEvent("PCMD", role.getHostOrg(),
						           role.getUser(), pc.getProposal(), pc, false );
			    Translator translator =
    		                role.getHostOrg().getSupplierData().getTranslator();
            	// The confirmation text is looked up through the organisation's Translator.
            	String confirmed;
	            if( pc.isConfirmed() )
    		            confirmed = translator.translate( "Confirmed" );
            else
            		confirmed = translator.translate( "Not Confirmed" );
            // For example, login L in organisation O with interest 15, confirmed, gives L/O : 15,
            // followed by the translated Confirmed. A null interest prints as null.
            ne.setExtra(pc.getAuthor().getLogin()+'/'+pc.getAuthor().getOrg().getName()+" : "+
                    pc.getInterest()+", "+confirmed);
			EventQueue.getQueue().enqueueEvent( ne );
            Statistics stat =
					    role.getHostOrg().getSupplierData().getStatistics(role);
		    stat.TYPE_PROPOSALS.invalidate();
			}
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx != null) {
                tx.rollback();
            }
            throw he;
        }
    }

    /**
     * Deletes every listed commitment without events or statistics. When getCommitments returns
     * null, nothing is deleted.
     */
    public static void deleteCommitments(Proposal p)
            throws HibernateException
    {
        List naList = ProposalCommitment.getCommitments(p);
        if (naList!=null)
            for (Iterator it = naList.iterator(); it.hasNext(); )
                deleteCommitment((ProposalCommitment)it.next(), null, false);
    }

}
