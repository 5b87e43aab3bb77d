/*
 * Stores notification events in the database and wakes the processor thread of the event's
 * supplier. enqueueEvent saves the event and invalidates that supplier's cached statistics in one
 * transaction. Only after the commit does it call ProcessorThreadsManager.notifyThread.
 * Pending-event queries are delegated to NotificationEvent.
 */
package com.selsarel.notify;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.stat.Statistics;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Category;

/**
 * Notification event queue stored in the database.
 */
public class EventQueue {

    private static EventQueue queue = null;
    private Category log = Category.getInstance(EventQueue.class);

    /**
     * Lazily creates the single instance under the class lock; after free(), the next call builds
     * a new one.
     */
    public static synchronized EventQueue getQueue() {
        if (queue == null) {
            queue = new EventQueue();
        }
        return queue;
    }

    public static synchronized void free() {
        queue = null;
    }

    private final void notifyProcessorThread(Organisation supplier) {
        ProcessorThreadsManager.notifyThread(supplier);
    }

    private EventQueue() {

    }

    public List getPendingEvents(Session session) throws HibernateException {
        return NotificationEvent.getPendingEvents(session);
    }
    
    public List getPendingEvents(Organisation supplier, Session session) throws HibernateException {
        return NotificationEvent.getPendingEvents(supplier, session);
    }
    
    /**
     * Put the event into the queue.
     */
    public void enqueueEvent(NotificationEvent evt) throws HibernateException {

        Session session = HibernateUtil.currentSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();
            session.save(evt);
            
            // the following invalidates the statistics of the affected supplier
            if (evt.getSupplier() != null) {
                // A throwaway user whose organisation is the supplier is wrapped in a
                // SupplierUserRole only to fetch that supplier's Statistics object.
                User user = new User();
                user.setOrg(evt.getSupplier());
                Role role = new SupplierUserRole(user);
                Statistics stat = evt.getSupplier().getSupplierData().getStatistics(role);
                // User events invalidate the users statistics, and proposal, request and news
                // events invalidate activity. Any other event type leaves the statistics
                // untouched.
                if (evt instanceof UserEvent) {
                    stat.TYPE_USERS.invalidate();
                }
                else if (   evt instanceof ProposalEvent 
                         || evt instanceof RequestEvent 
                         || evt instanceof NewsEvent) {
                    stat.TYPE_ACTIVITY.invalidate();
                }
            }
            
            tx.commit();
        }
        catch(HibernateException he) {
            // On failure the save and the invalidation are rolled back together, the exception is
            // rethrown, and no thread is notified.
            if (tx != null)
                tx.rollback();
            throw he;
        }
        
        if (evt.getSupplier() != null) {
            log.debug("Notifying thread for supplier ID" + evt.getSupplier().getId());
            notifyProcessorThread(evt.getSupplier());
        }
        else {
            // An event without a supplier is still saved, but no processor thread is woken for it.
            log.debug("Event has no supplier defined, skiping. Event id=" + evt.getId() + ", event type=" + evt.getType());
        }
    }

}
