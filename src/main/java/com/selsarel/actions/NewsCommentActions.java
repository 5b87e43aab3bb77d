/*
 * Deletes news comments, either one at a time or all comments of a news item, with each deletion
 * committed in its own transaction on the current session.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsComment;
import com.selsarel.stat.Statistics;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class NewsCommentActions
{
    
public static void deleteComment(NewsComment nc) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
        tx = session.beginTransaction();

        // The parent news is evicted from the session before the comment is deleted, the same
        // order removeTracking uses for tracking entries.
        session.evict(nc.getNews());
        session.delete(nc);

        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

public static void deleteComments(News n, Role role) throws HibernateException
{
    // Comments are fetched with a fresh SupplierUserRole rather than the caller's role. The
    // comment counter is invalidated whenever the list is not null, even when it is empty.
    List naList = NewsComment.getComments(n, new SupplierUserRole());
    if (naList!=null) {
        Iterator it = naList.iterator();
        while (it.hasNext()) {
            deleteComment( (NewsComment)it.next() );
        }
        // invalidate turnover statistics
        Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
        stat.TYPE_COMMENTS.invalidate();
    }
}

}
