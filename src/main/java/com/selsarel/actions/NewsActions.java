/*
 * Static persistence actions for news items: creating, updating, changing status, commenting,
 * deleting and per-user tracking. Each public method gets the session from
 * HibernateUtil.currentSession() and begins a transaction on it. On HibernateException it rolls
 * back and rethrows; otherwise it commits. Additions, updates and publication queue a NewsEvent,
 * and every method except addTracker and addTrackerAuthor also updates the search index through
 * Helper and invalidates a statistics counter for the acting role. addComment and changeNewsStatus
 * reuse updateNews with events switched off, and addNews reaches addTracker through
 * addTrackerAuthor, so these inner calls begin their own transactions on the same session.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsComment;
import com.selsarel.da.news.NewsStatus;
import com.selsarel.da.news.NewsTracking;
import com.selsarel.index.Helper;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.NewsEvent;
import com.selsarel.stat.Statistics;
import com.selsarel.util.HibernateGet;

import java.util.Date;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class NewsActions
{
    
/**
 * sends NUPD event
 * @pre news != null
 */
public static void updateNews(News n, Role role) throws HibernateException
{
    // Delegates with bProduceEvent set to true, so callers of this overload always queue an NUPD
    // event.
    updateNews(n, role, true);
}

public static void updateNews(News n, Role role, boolean bProduceEvent) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();
        // The update timestamp is refreshed on every call, including the event-less calls from
        // addComment and changeNewsStatus.
        n.setUpdateTimestamp(new Date());
        session.update(n);
        // Callers that send their own, more specific event pass false here, so no second NUPD
        // event is queued for the same change.
        if (bProduceEvent) {
            EventQueue.getQueue().enqueueEvent(
                    new NewsEvent("NUPD", role.getHostOrg(), role.getUser(), n, false));
        }
        Helper.updateIndex(n);
        // update turnover statistics
        Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
        
        // Only the news counter is invalidated here; addComment invalidates the comment counter
        // separately.
        stat.TYPE_NEWS.invalidate();

        tx.commit();
    } catch (HibernateException he) {
        // tx is still null when beginTransaction itself failed, so there is nothing to roll back;
        // the exception is rethrown either way.
        if (tx!=null) tx.rollback();
        throw he;
    }
}

public static void addComment(News n, NewsComment nc, Role role) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();
        // The comment gets its own timestamp here; the parent news gets a fresh update timestamp
        // from the updateNews call below.
        nc.setTimestamp(new Date());
        session.save(nc);

        EventQueue.getQueue().enqueueEvent(
                new NewsEvent("NCA", role.getHostOrg(), role.getUser(),
                                n, nc, false));

        // Besides the timestamp, this call re-indexes the news and invalidates the news counter,
        // in addition to the comment counter invalidated below.
        updateNews(n, role, false);// without NUPD event, only the NCA event is sent

        // update turnover statistics
        Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
        stat.TYPE_COMMENTS.invalidate();

        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

public static void addNews(News n, Role role) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();
        // generate correct 'No'
        // get maximum No of all news and increment
        // - max(no) is 'NULL' if zero rows in set
        Integer maxNewsNo = (Integer)HibernateGet.getOne("select max(n.no) from com.selsarel.da.news.News n "+
                // newsno is only unique within this supplier
                " where n.supplier.id=?",
                n.getSupplier().getId().intValue());

        // Numbering restarts at 1 for a supplier's first news item because max(no) is null then;
        // otherwise, for example, a current maximum of 7 gives 8.
        int newNewsNo = 1;
        if (maxNewsNo!=null) newNewsNo = maxNewsNo.intValue() + 1;
        n.setNo(newNewsNo);
        Date now = new Date();
        n.setTimestamp(now);
        n.setUpdateTimestamp(now);
        // The news is saved before the author's tracking entry, the NENT event and the index entry
        // are created from it.
        session.save(n);
        // automatically make the user that creates
        // a News the tracking user
        // - i.e. register NewsTracking entry

        addTrackerAuthor(n, role.getUser());

        EventQueue.getQueue().enqueueEvent(new NewsEvent("NENT", role.getHostOrg(), role.getUser(), n, false));

        Helper.addIndex(n);

        // update turnover statistics
        Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
        stat.TYPE_NEWS.invalidate();

        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

protected static void addTrackerAuthor(News n, User u) throws HibernateException
{
    // The author's effective options for the news category decide the initial watch mode.
    CategoryOptions co = n.getCategory().getUserOptions(u).getEffective();

    WatchMode wm = co.getNewsWatchMode();

    // Modes stronger than MODE_NOWATCH, except MODE_NEW_ITEMS, are kept unchanged. MODE_NOWATCH,
    // MODE_NEW_ITEMS and any mode not stronger than MODE_NOWATCH fall back to MODE_VERBOSE, so the
    // author always ends up tracking the item.
    if (wm.strongerThan(WatchMode.MODE_NOWATCH) &&
            ! wm.equals(WatchMode.MODE_NEW_ITEMS))
    {
        addTracker(n, u, wm );
    } else {
        // weaker modes -> the author tracks with MODE_VERBOSE by default
        addTracker(n, u, WatchMode.MODE_VERBOSE);
    }
}

/**
 * Upserts the tracking for one user and news item: an existing entry only has its watch mode
 * replaced, so repeated calls never create a second row for the same pair.
 */
public static void addTracker(News n, User u, WatchMode wm) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();

        NewsTracking nt = NewsTracking.get(n,u);

        if (nt!=null) {
            nt.setWatchMode(wm);
            session.update(nt);
        } else {
            nt = new NewsTracking(wm, u, n);
            session.save(nt);
        }

        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

public static void deleteNews(News n, Role role) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();
        session.delete(n);
        // NOT CONSIDERING AS AN EVENT -- a Statistic Action only
        // NO Trackers are notified

        Helper.removeIndex(n);

        // update turnover statistics
        Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
        // A deleted news item still invalidates the news counter, even though no event is queued.
        stat.TYPE_NEWS.invalidate();

        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

public static void changeNewsStatus(News n, NewsStatus ns, Role role) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();

        n.setStatus(ns);
        
        // Only a status whose code is 1 stamps the published time and queues NPUB; any other
        // status is only stored.
        if (ns.getCode()==1) {
            n.setPublishedTimestamp( new Date() );
            EventQueue.getQueue().enqueueEvent(new NewsEvent("NPUB", role.getHostOrg(), role.getUser(), n, false));
        }

        // updateNews refreshes the update timestamp without sending an NUPD event

        updateNews(n, role, false /* no NUPD event */);

        // The new status is persisted by the updateNews call above, which also re-indexes the news
        // and invalidates the news counter.
        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

}
