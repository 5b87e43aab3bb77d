/*
 * Adds and removes per-user NewsTracking entries for a news item, either from user IDs looked up
 * in an organisation or from a list of User objects. Adding goes through NewsActions.addTracker,
 * which changes an existing entry's watch mode instead of creating a duplicate. Removal goes
 * through removeTracking, so each tracker change runs in its own transaction, and a failure
 * partway through a loop leaves the earlier changes committed.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsTracking;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class NewsTrackingActions
{
    
public static void addTrackers(News n, Organisation o, String[] userIDs, WatchMode wm) throws HibernateException
{
    if (userIDs!=null) {
        for (int i=0; i<userIDs.length; i++) {
            // IDs that the organisation does not resolve to a user are skipped without error, and
            // a null array does nothing.
            User u = o.getUser(userIDs[i]);
            if (u!=null) {
                // adds or updates the tracking
                NewsActions.addTracker(n, u, wm);
            }
        }
    }
}

public static void addTrackers(News n, List users, WatchMode wm) throws HibernateException
{
    if (users!=null) {
        Iterator it = users.iterator();
        while (it.hasNext()) {
            // Every element must be a User; any other element makes the cast throw
            // ClassCastException.
            User u = (User)it.next();
            // adds or updates the tracking
            NewsActions.addTracker(n, u, wm);
        }
    }
}

public static void removeTrackers(News n, Organisation o, String[] ids) throws HibernateException
{
    if (ids!=null) {
        for (int i=0; i<ids.length; i++) {
            User u = o.getUser(ids[i]);
            if (u!=null) {
                // Users without a tracking entry for this news are skipped, so removing the same
                // users twice has no further effect.
                NewsTracking nt = NewsTracking.get(n,u);
                if (nt!=null) {
                    removeTracking(nt);
                }
            }
        }
    }
}

public static void removeTrackers(News n, List users) throws HibernateException
{
    if (users!=null) {
        Iterator it = users.iterator();
        while (it.hasNext()) {
            User u = (User)it.next();
            NewsTracking nt = NewsTracking.get(n,u);
            if (nt!=null) {
                removeTracking(nt);
            }
        }
    }
}

public static void removeTracking(NewsTracking nt) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();

        // evict the associated news
        //   IF Not evicting news from Session, session contains two instances of same News
        //   - one from cache, one from db
        //   HIBERNATE gives an error !!!!

        session.evict(nt.getNews());

        session.delete(nt);

        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

/**
 * deletes all NewsTracking entries (from the given news)
 */
public static void removeTrackings(News n) throws HibernateException
{
    // Each entry is removed in its own transaction, and a null list is treated as having no
    // trackings.
    List trackings = NewsTracking.getAllTrackings(n);
    if (trackings!=null) {
        Iterator it = trackings.iterator();
        while (it.hasNext()) {
            NewsTracking nt = (NewsTracking)it.next();
            removeTracking(nt);
        }
    }
}

}
