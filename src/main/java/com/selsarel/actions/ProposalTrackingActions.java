/*
 * Adds and removes users' tracking of a proposal, taking users either as ids looked up in an
 * organisation or as a list of User objects. Additions go through ProposalActions.addTracker,
 * which updates an existing tracking row instead of adding a second one. Removals delete tracking
 * rows, one transaction each. Unknown ids and users without a tracking row are skipped.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalTracking;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class ProposalTrackingActions
{


    /**
     * Ids that the organisation cannot resolve to a user are skipped, and a null array does
     * nothing.
     */
    public static void addTrackers(Proposal prop, Organisation org,
            String[] ids, WatchMode wm)
            throws HibernateException
    {
        if( ids !=null )
            for( int i = 0; i<ids.length; i++ )
            {
                User user = org.getUser( ids[i] );
                if(user != null)
                    ProposalActions.addTracker( prop, user, wm );
            }
    }


    /**
     * Every user gets the same watch mode, each through its own addTracker transaction.
     */
    public static void addTrackers(Proposal prop, List users, WatchMode wm)
            throws HibernateException
    {
        if( users != null )
            for( Iterator it = users.iterator(); it.hasNext(); )
            {
                User user = (User) it.next();
                ProposalActions.addTracker( prop, user, wm );
            }
    }


    /**
     * Touches only users who resolve in the organisation and already track the proposal.
     */
    public static void removeTrackers(Proposal prop, Organisation org,
            String[] ids)
            throws HibernateException
    {
        if( ids != null )
            for( int i = 0; i<ids.length ; i++ )
            {
                User user = org.getUser( ids[i] );
                if(user != null)
                {
                    ProposalTracking pt = ProposalTracking.get(prop, user);
                    if(pt != null)
                        removeTracking( pt );
                }
            }
    }


    public static void removeTrackers(Proposal prop, List users)
            throws HibernateException
    {
        if( users != null )
            for( Iterator it = users.iterator(); it.hasNext(); )
            {
                User user = (User) it.next();
                ProposalTracking pt = ProposalTracking.get(prop, user);
                if(pt != null)
                    removeTracking( pt );
            }
    }


    /**
     * The proposal is evicted from the session before the tracking row is deleted.
     */
    public static void removeTracking(ProposalTracking pt)
            throws HibernateException
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.evict(pt.getProposal());
            session.delete( pt );
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null)
                tx.rollback();
            throw he;
        }
    }


    /**
     * Removes every tracking of the proposal, whatever the user. When getAllTrackings returns
     * null, nothing is removed.
     */
    public static void removeTrackings(Proposal p)
            throws HibernateException
    {
        List trackings = ProposalTracking.getAllTrackings( p );
        if (trackings!=null)
            for ( Iterator it = trackings.iterator(); it.hasNext(); )
                removeTracking((ProposalTracking)it.next());
    }

}
