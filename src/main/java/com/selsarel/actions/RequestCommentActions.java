package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.RequestEvent;
import com.selsarel.stat.Statistics;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * This class contains request comment action logic
 */
public class RequestCommentActions {

	/** Deletes given comment */
	public static void deleteComment(RequestComment rc, Role role)
	  throws HibernateException
	{
		deleteComment(rc, role, true, true);
	}
	
	/** Deletes given comment */
	public static void deleteComment(RequestComment rc, Role role, 
                                 boolean bProduceEvent, boolean bRefreshStatistics )
	  throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.evict( rc.getRequest() );
			session.delete(rc);

			if (bProduceEvent) {
				NotificationEvent ne = new RequestEvent(
	    			"RCD",
		    		role.getHostOrg(),
			    	role.getUser(),
	    			rc.getRequest(),
	    			rc,
	    			false
				);
				
				// truncate the deleted comment text to fit the event extra
				String comment = rc.getComment();
				if (comment != null && comment.length() > 255) {
					// Text over 255 characters is cut to 252 plus "...", so the extra is at most
					// 255 characters.
					comment = comment.substring(0, 252) + "..."; 
				}
				ne.setExtra( comment );
				
				EventQueue.getQueue().enqueueEvent(ne);
			}

    		if (bRefreshStatistics) {
				refreshStatistics(role);
			}
				
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null) tx.rollback();
			throw he;
		}
	}

	protected static void refreshStatistics(Role role) {
		// invalidate statistics related to comments
		Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
		stat.TYPE_COMMENTS.invalidate();
	}
	
	/** Deletes all comments related to request */
	public static void deleteComments(Request r, Role role) throws HibernateException
	{
		// Comments are fetched with a supplier role so that all comments are deleted, not only
		// those one user could see.
		List naList = RequestComment.getComments(r,new SupplierUserRole());
		if (naList != null) {
			
			Iterator it = naList.iterator();
			while (it.hasNext()) {

				// TODO: this is not very optimal - forcing to run real SQL
				// queries for each comment deletion
				deleteComment((RequestComment)it.next(), role, false, false);
			}
				
			refreshStatistics(role);
		}
	}

}
