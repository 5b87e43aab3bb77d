/*
 * Applies every write made here to a proposal and to its reviews, supports, comments and
 * commitments. Each write runs in a transaction on the thread's current Hibernate session, which
 * is rolled back on HibernateException before the exception is rethrown. Most writes also enqueue
 * a ProposalEvent on the shared EventQueue, refresh the proposal's search index through Helper, or
 * invalidate the host organisation's proposal or comment statistics for the calling role. Several
 * methods call others here while their own transaction is open: addProposal calls
 * addTrackerAuthor, changeProposalStatus and addComment call updateProposal, addProposalCommitment
 * calls addReviewer, and removeAllReviewers calls removeReviewer. The proposal's chosen and
 * accepted reviewer counts are kept in step by addReviewer, removeReviewer and accept.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalComment;
import com.selsarel.da.proposal.ProposalCommitment;
import com.selsarel.da.proposal.ProposalRejection;
import com.selsarel.da.proposal.ProposalReview;
import com.selsarel.da.proposal.ProposalStatus;
import com.selsarel.da.proposal.ProposalSupport;
import com.selsarel.da.proposal.ProposalTracking;
import com.selsarel.index.Helper;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.ProposalEvent;
import com.selsarel.stat.Statistics;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.ProposalReviewGenerator;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class ProposalActions
{

    /**
     * Numbers the new proposal one above the highest number the same supplier already uses, stamps
     * its times, saves it, makes the submitter a tracker and announces it with a PENT event. For
     * example, a supplier whose largest no is 7 gets 8.
     */
    public static void addProposal(Proposal p, Role role)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            Integer maxPropNo = (Integer) HibernateGet.getOne(
                    "select max(p.no) " +
                            "from com.selsarel.da.proposal.Proposal p " +
                            " where p.supplier.id=?",
                    p.getSupplier().getId().intValue()
                    );

            // When the supplier has no earlier proposal, the max query yields null and numbering
            // starts at 1.
            int newPropNo = 1;
            if (maxPropNo!=null)
            {
                newPropNo = maxPropNo.intValue() + 1;
            }
            p.setNo(newPropNo);
            // Both stamps use one Date object, so a new proposal's creation and update times are
            // equal.
            Date now = new Date();
            p.setTimestamp( now );
            p.setUpdateTimestamp(now);
            session.save(p);

            // This runs after save so that the proposal exists when the tracking row refers to it.
            addTrackerAuthor(p, role.getUser());
            
            EventQueue.getQueue().enqueueEvent(
                    new ProposalEvent("PENT", role.getHostOrg(), role.getUser(), p, false)
                    );
            Helper.addIndex(p);
            Statistics stat =
                role.getHostOrg().getSupplierData().getStatistics(role);
            // Cached proposal statistics for this role's organisation are dropped so that the next
            // read counts the new proposal.
            stat.TYPE_PROPOSALS.invalidate();
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }

    }

    /**
     * Picks the watch mode the author gets from their effective category options. A mode stronger
     * than MODE_NOWATCH is kept unless it is MODE_NEW_ITEMS; anything else becomes MODE_VERBOSE.
     * For example, an author whose options say MODE_NOWATCH still tracks the proposal verbosely.
     */
    protected static void addTrackerAuthor(Proposal p, User u)
        throws HibernateException
    {
        CategoryOptions co =
                        p.getCategory().getUserOptions(u).getEffective();
        WatchMode wm = co.getPropWatchMode();
        if (wm.strongerThan(WatchMode.MODE_NOWATCH) && !wm.equals(WatchMode.MODE_NEW_ITEMS))
            addTracker(p, u, wm);
        else
            addTracker(p, u, WatchMode.MODE_VERBOSE);
    }

    /**
     * Creates or updates the tracking row for this user and proposal, so calling it again for the
     * same pair changes the watch mode instead of adding a second row.
     */
    public static void addTracker(Proposal prop, User user, WatchMode watchMode)
            throws HibernateException
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            ProposalTracking pt = ProposalTracking.get(prop, user);
            if (pt != null)
            {
                pt.setWatchMode(watchMode);
                session.update(pt);
            }
            else
            {
                pt = new ProposalTracking(watchMode, user, prop);
                session.save(pt);
            }
            tx.commit();
        }
        catch (HibernateException he)
        {
            if ((tx != null)) {
                tx.rollback();
            }
            throw he;
        }

    }


    /**
     * Behaves like the three-argument form with the PUPD update event enqueued.
     */
    public static void updateProposal(Proposal p, Role role)
            throws HibernateException {
        updateProposal(p, role, true);
    }

    /**
     * Bumps the update time, saves the proposal, refreshes its index entry and invalidates
     * proposal statistics. Passing false for bProduceEvent skips the PUPD event; callers that
     * enqueue an event of their own use this.
     */
    public static void updateProposal(Proposal p, Role role,
            boolean bProduceEvent)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            p.setUpdateTimestamp(new Date());
            session.update(p);
            if (bProduceEvent) {
                EventQueue.getQueue().enqueueEvent(
                        new ProposalEvent("PUPD", role.getHostOrg(),
                         role.getUser(), p, false)
                         );
            }
            Helper.updateIndex(p);
            Statistics stat =
                    role.getHostOrg().getSupplierData().getStatistics(role);
            stat.TYPE_PROPOSALS.invalidate();
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }

    /**
     * Thrown by changeProposalStatus when a switch to code 70 is asked for before enough reviews
     * are accepted.
     */
    public static class ProposalAcceptingException extends Exception {
        public ProposalAcceptingException(String msg)
        {
            super(msg);
        }
    }

    /**
     * Thrown by changeProposalStatus when a switch to code 50 is asked for while some commitment
     * is still unconfirmed.
     */
    public static class ProposalCommitmentException extends Exception {
        public ProposalCommitmentException(String msg)
        {
            super(msg);
        }
    }

    /**
     * Does nothing when prop.canSwitchTo refuses the target status. Otherwise code 60 first
     * prepares reviewers, code 70 needs accepted reviews at least equal to the reviewer count, and
     * code 50 needs all commitments confirmed. The status is then stored through updateProposal
     * without its own event, and one status-specific event is enqueued for codes 20, 30, 60 and
     * 70, none for other codes.
     */
    public static void changeProposalStatus(Proposal prop, ProposalStatus ps, Role role)
            throws HibernateException, ProposalReviewGenerator.GeneratorException, ProposalAcceptingException, ProposalCommitmentException {
        if (prop.canSwitchTo(ps)) {
            if (ps.getCode() == 60)
            {
                prop.prepareReviewers();
            }
            else if (ps.getCode() == 70)
            {
                  // For example, with 3 reviewers and 2 accepted reviews, the switch is refused
                  // with ProposalAcceptingException.
                  if (ProposalReview.getAcceptedReviewCount(prop) < prop.getReviewersCount())
                    throw new ProposalAcceptingException("Proposal does not accepted yet.");
            }
            else if( ps.getCode() == 50)
              if( !prop.areAllCommitmentsConfirmed() )
                throw new ProposalCommitmentException( "Not all commitments confirmed." );
                // Reached for every status canSwitchTo allows, provided the check above did not
                // throw.
                Session session = HibernateUtil.currentSession();
                Transaction tx = null;
                try
                {
                    tx = session.beginTransaction();
                    prop.setStatus(ps);
                    // Passes false so that only the status-specific event below is enqueued, not a
                    // generic update event.
                    updateProposal(prop, role, false);
                    if (ps.getCode() == 20)
                    {
                        EventQueue.getQueue().enqueueEvent(
                                new ProposalEvent(
                                "PPV", role.getHostOrg(), role.getUser(), prop, false)
                                );
                    }
                    else if (ps.getCode() == 30)
                    {
                        EventQueue.getQueue().enqueueEvent(
                                new ProposalEvent(
                                "PPUB", role.getHostOrg(), role.getUser(), prop, false)
                                );
                    }
                    else if (ps.getCode() == 60)
                    {
                        EventQueue.getQueue().enqueueEvent(
                                new ProposalEvent(
                                "PEA", role.getHostOrg(), role.getUser(), prop, false)
                                );
                    }
                    else if (ps.getCode() == 70)
                    {
                        EventQueue.getQueue().enqueueEvent(
                                new ProposalEvent(
                                "PCMP", role.getHostOrg(), role.getUser(), prop, false)
                                );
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
    }

    /**
     * Adds a review row with status id 0 for the user and raises the proposal's chosen reviewer
     * count by one in the same transaction, keeping the count in step with the review rows.
     */
    public static void addReviewer(Proposal prop, User user, ProposalReview.SelectionType prs)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            ProposalReview pr = new ProposalReview();
            pr.setUser(user);
            pr.setProposal(prop);
            pr.setSelectionType(prs);
            pr.setStatus(ProposalReview.Status.fromId(0));
            session.save(pr);
            prop.setChosenReviewersCount(prop.getChosenReviewersCount() + 1);
            session.update(prop);
            tx.commit();
        }
        catch (HibernateException he) {
            if (tx != null) {
                tx.rollback();
            }
            throw he;
        }
    }

    /**
     * Deletes the given review and lowers the chosen reviewer count by one. The review has to
     * belong to prop for the count to keep matching that proposal's rows.
     */
    public static void removeReviewer(Proposal prop, ProposalReview pr)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.delete(pr);
            prop.setChosenReviewersCount(prop.getChosenReviewersCount() - 1);
            session.update(prop);
            tx.commit();
        }
        catch (HibernateException he) {
            if (tx != null) {
                tx.rollback();
            }
            throw he;
        }
    }

    /**
     * Removes each review that ProposalReview.getReviews returns, lowering the chosen count once
     * per review. A null list leaves the proposal unchanged.
     */
    public static void removeAllReviewers(Proposal prop)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            List reviews = ProposalReview.getReviews(prop);
            if (reviews != null) {
                for (Iterator it = reviews.iterator(); it.hasNext();) {
                    removeReviewer(prop, (ProposalReview) it.next());
                }
            }
            tx.commit();
        }
        catch (HibernateException he) {
            if (tx != null) {
                tx.rollback();
            }
            throw he;
        }
    }


    /**
     * Deletes the proposal row, drops it from the search index and invalidates proposal
     * statistics.
     */
    public static void deleteProposal(Proposal prop, Role role)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.delete(prop);
            Helper.removeIndex(prop);
            Statistics stat =
                    role.getHostOrg().getSupplierData().getStatistics(role);
            stat.TYPE_PROPOSALS.invalidate();
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }

    /**
     * Saves the support with the current time, raises the proposal's vote count by one and
     * enqueues a PVA event carrying the support.
     */
    public static void addProposalSupport(Proposal prop, ProposalSupport ps, Role role)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            ps.setTimestamp(new Date());
            session.save(ps);
            prop.setVotesCount(prop.getVotesCount() + 1);
            session.update(prop);
            EventQueue.getQueue().enqueueEvent(
                    new ProposalEvent("PVA", role.getHostOrg(),
                    role.getUser(), prop, ps, false));
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }


    /**
     * Saves the comment with the current time and enqueues a PCA event carrying it. It then goes
     * through updateProposal without that method's own event, so the proposal's update time and
     * index entry follow the comment. Comment statistics are invalidated as well.
     */
    public static void addComment(Proposal prop, ProposalComment pc, Role role)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            pc.setTimestamp(new Date());
            session.save(pc);
            EventQueue.getQueue().enqueueEvent(
                    new ProposalEvent("PCA", role.getHostOrg(),
                    role.getUser(), prop, pc, false));
            updateProposal(prop, role, false);
            Statistics stat =
                    role.getHostOrg().getSupplierData().getStatistics(role);
            stat.TYPE_COMMENTS.invalidate();
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }

    /**
     * Saves the commitment and adds its interest, when present, to the proposal's received total.
     * A PCR event follows whenever the total is at least the required total, so every commitment
     * made after the threshold is reached enqueues it again. For example, received 40, required 50
     * and a new interest of 15 give 55 and a PCR event.
     */
    public static void addProposalCommitment(Proposal prop, ProposalCommitment pc, Role role)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.save(pc);
            if( pc.getInterest() != null )
            {
              prop.setCommitRec(prop.getCommitRec() + pc.getInterest().intValue());
              session.update(prop);
          }
            // A commitment that asks for review makes the committing user a reviewer with
            // selection type REQUESTED.
            if (pc.isRequestReview())
            {
                addReviewer(prop, role.getUser(), ProposalReview.SelectionType.REQUESTED);
            }
            EventQueue.getQueue().enqueueEvent(
                    new ProposalEvent("PCMA", role.getHostOrg(),
                    role.getUser(), prop, pc, false));
            if (prop.getCommitRec() >= prop.getCommitReq())
            {
                 EventQueue.getQueue().enqueueEvent(
                        new ProposalEvent("PCR", role.getHostOrg(),
                        role.getUser(), prop, true));
            }
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }

    /**
     * Marks the caller's review with status id 10 and raises the accepted count. When the accepted
     * count equals the chosen count, the proposal switches to the host organisation's status code
     * 70 and a PCMP event is enqueued. For example, 3 chosen and 2 accepted before the call gives
     * 3 accepted and completes the proposal.
     */
    public static void accept(Proposal prop, Role role)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            ProposalReview pr = ProposalReview.get(prop, role.getUser());
            pr.setStatus(ProposalReview.Status.fromId(10));
            session.update(pr);
            prop.setAcceptedReviewersCount(prop.getAcceptedReviewersCount()+1);
            // The test is for equality, so completion happens on the acceptance that makes the two
            // counts meet.
            if (prop.getAcceptedReviewersCount() == prop.getChosenReviewersCount()) {
                prop.setStatus(role.getHostOrg().getProposalStatusByCode(70));
                EventQueue.getQueue().enqueueEvent(
                        new ProposalEvent(
                        "PCMP", role.getHostOrg(), role.getUser(), prop, true)
                        );
            }
            // Saves the new accepted count even when the status stays unchanged.
            session.update(prop);
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }

    /**
     * Marks the caller's review with status id 20, records a rejection with the notes, author and
     * current time, and enqueues a PWRJ event carrying it. The accepted count and the proposal's
     * status are left as they are.
     */
    public static void reject(Proposal prop, String notes, Role role)
            throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();

            ProposalReview proposalReview = ProposalReview.get(prop, role.getUser());
            proposalReview.setStatus(ProposalReview.Status.fromId(20));
            session.update( proposalReview );

            ProposalRejection proposalRejection = new ProposalRejection();
            proposalRejection.setAuthor( role.getUser() );
            proposalRejection.setNotes( notes );
            proposalRejection.setProposal( prop );
            proposalRejection.setTimestamp( new Date());
            session.save( proposalRejection );

            EventQueue.getQueue().enqueueEvent(
                       new ProposalEvent("PWRJ", role.getHostOrg(),
                       role.getUser(), prop, proposalRejection, false));
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null) tx.rollback();
            throw he;
        }
    }


}
