package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestSupport;
import com.selsarel.da.request.RequestTracking;
import com.selsarel.da.request.RequestType;
import com.selsarel.index.Helper;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.RequestDeadlineThread;
import com.selsarel.notify.RequestEvent;
import com.selsarel.stat.Statistics;
import com.selsarel.util.HibernateGet;

import java.util.Date;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Utility class that performs complex logic operations on requests.
 */
public class RequestActions {

	/**
	 * Main entry gate for all new request additions. 
	 * - adds request related information to given request object
	 * - adds request to databse
	 * - adds request tracking for author
	 * 
	 *   role: role of the user who enters request. it can
	 *         be supplier user on behalf of the client organization 
	 *         or it could be client or supplier user itself
	 */
	public static void addRequest( Request r, Role role, boolean bApproved )
	  throws HibernateException
	{
		// set common properties (immediately after user enters request)
		r.setSupplier(role.getHostOrg());
		r.setEnteredBy(role.getUser());
		r.setTimestamp(new Date());
		r.setUpdateTimestamp(new Date());

		// set default request privacy
		if (!role.canOverrideRequestDefaults()) {
			r.setPriv(role.getHostOrg().getSupplierData().isNewReqPrivate());
		}


		Session session = HibernateUtil.currentSession();
	    Transaction tx = null;
	    try
	    {
	    	tx = session.beginTransaction();
	    	
	        // calculate request no
	        int newReqNo = getRequestNo(r);
	        r.setNo(newReqNo);
			// Both timestamps are set again from one Date so creation and update times are equal
			// for a new request, overwriting the values set above.
			Date now = new Date();
	        r.setTimestamp(now);
	        r.setUpdateTimestamp(now);
	        // Status codes used here: an approved entry goes one step further than an unapproved
	        // one (client 10 to 20, supplier 20 to 30); a role that is neither client nor supplier
	        // user leaves the status unchanged.
	        if (bApproved) {
				// if the actual request entry and approval is done by one user

				if (role.isClientUser()) {
					r.setStatus(role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_SUPPLIER_REVIEW));
				} else if (role.isSupplierUser()){
					r.setStatus(role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_UNALLOCATED));
					// Only a supplier's approval counts as supplier review, so the review date is
					// set only on this branch.
					r.setSupplierReviewDate(new Date());
				}
	        } else {
	        	// this is standard new request entry.
	        	// request will be approved when supplier organization
	        	// will check it
	        	if (role.isClientUser()) {
	        		r.setStatus(role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_CLIENT_REVIEW));
	        	} else if (role.isSupplierUser()){
	        		r.setStatus(role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_SUPPLIER_REVIEW));
	        	}
	        }
	        
	        // save the request to database
	        session.save(r);

	        // create tracking for activity initiator
	        addTrackerAuthor(r, role.getUser());
	        
	        // create tracking for author in case someone enters request instead of him
	        if (!role.getUser().equals(r.getAuthor())) {
	        	// When another user enters the request for its author, both users get author
	        	// tracking.
	        	addTrackerAuthor(r, r.getAuthor());
	        }

			if (role.isClientUser()) {
				if (bApproved) {
					// user approved himself the request
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("REAC", role.getHostOrg(), role.getUser(), r, false)
					);
				} else {
					// standard request entering when user is client user
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("RENT", role.getHostOrg(), role.getUser(), r, false)
					);
				}
			} else {
				// supplier's user was doing the request entry, possibly
				// on behalf of another user
				boolean bOnBehalfOfClientBySupplier =
					(r.getAuthor() != null && !r.getAuthor().getOrg().equals(role.getHostOrg()));

				if (bOnBehalfOfClientBySupplier) {
					// put message on behalf of the author
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("REAC", role.getHostOrg(), r.getAuthor(), r, true)
					);
					
					// The extra acceptance event is produced only when the entry was approved at
					// once.
					if (bApproved) {
						// put additional message that request was accepted for processing
						// but only in case it was explicitly ordered
						EventQueue.getQueue().enqueueEvent(
							new RequestEvent("RAS", role.getHostOrg(), role.getUser(), r, false)
						);
					}
					
				} else {

					if (bApproved) {
						// request accepted for processing by supplier's user
						EventQueue.getQueue().enqueueEvent(
							new RequestEvent("REAS", role.getHostOrg(), role.getUser(), r, false)
						);
					} else {
						// standard request entry by supplier's user
						EventQueue.getQueue().enqueueEvent(
							new RequestEvent("RENT", role.getHostOrg(), role.getUser(), r, false)
						);
					}
				}
			}
	        
	        // create initial request support with author's priority
	        RequestSupport rs = new RequestSupport();
	        rs.setRequest(r);
	        rs.setAuthor(r.getAuthor());
	        rs.setPriority(r.getPriority());
	        rs.setComment( 
	        	role.getHostOrg().getSupplierData().getTranslator().translate(
	        		"Author's vote"
	        	) 
	        );
	        // The author's own vote is added without a vote event, since the entry events above
	        // already announce the request.
	        addRequestSupport(r, rs, role, false);
	        
	        Helper.addIndex(r);

			// invalidate request-dependent statistics
			Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
			// Cached request statistics are dropped so the new request appears in them.
			stat.TYPE_REQUESTS.invalidate();
			stat.TYPE_LATEST_REQUESTS.invalidate();
			
	        tx.commit();
	    }
	    catch (HibernateException he)
	    {
	        // Rollback undoes database work only; events already enqueued and index changes are
	        // not withdrawn by it.
	        if (tx != null) tx.rollback();
	        throw he;
	    }
	}
	
	/** Gets max request number and returns it increased by 1 */
	private static final int getRequestNo(Request r) 
	  throws HibernateException 
	{
        // A null maximum means the supplier has no requests yet, giving number 1; e.g. a maximum
        // of 41 gives 42.
        Integer maxReqNo = (Integer)HibernateGet.getOne(
        		"select max(r.no) from com.selsarel.da.request.Request r " + 
        		" where r.supplier.id=?", r.getSupplier().getId().intValue()
        );
        int newReqNo = 1;
        if (maxReqNo != null) {
        	newReqNo = maxReqNo.intValue() + 1;
        }
        return newReqNo;
	}

	/** 
	 * Adds request tracking (if needed) to user that created the request.
	 * Called after saving request to db and effectively before notification
	 * events are produced  
	 */
	protected static void addTrackerAuthor(Request r, User u) 
	  throws HibernateException 
	{
		// required tracking for author and add tracking
		CategoryOptions co = r.getCategory().getUserOptions(u).getEffective();
		WatchMode wm = co.getReqWatchMode();
		// Author tracking is kept at the user's preferred mode only when it watches more than new
		// items; otherwise it is raised to verbose so the author always follows their own request.
		if (wm.strongerThan(WatchMode.MODE_NOWATCH) && !wm.equals(WatchMode.MODE_NEW_ITEMS)) {
			addTracker(r, u, wm);
		} else {
			// if author preference is to NOT keep notifying about request - override it
			// by keeping verbose tracking for own entered request
			addTracker(r, u, WatchMode.MODE_VERBOSE);
		}
	}
	
	/**
	 * Adds tracking for given request for given user
	 */
	public static void addTracker(Request req, User user, WatchMode watchMode)
	throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			// There is at most one tracking per request and user: an existing one is updated
			// rather than duplicated.
			RequestTracking rt = RequestTracking.get(req, user);
			if (rt != null) {
				// update existing tracking
				rt.setWatchMode(watchMode);
				session.update(rt);
			} else {
				// create new
				rt = new RequestTracking(req, user, watchMode);
				session.save(rt);
			}

			tx.commit();
		} catch (HibernateException he) {
			if (tx != null) tx.rollback();
			throw he;
		}
	}

	/** Updates request */ 
	public static void updateRequest(Request r, Role role)
	  throws HibernateException
	{
		// A plain update neither approves nor suppresses the update event.
		updateRequest(r, role, false, true);
	}

	/** Updates request with possible giving approval of request to supplier */ 
	public static void updateRequest(
           Request r, Role role, boolean bHasApproved, boolean bProduceUpdatedEvent)
	  throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
	    Transaction tx = null;
	    try
	    {
			tx = session.beginTransaction();
			
	        r.setUpdateTimestamp( new Date() );
	        
	        // Approval moves a client-approved request to 20 and a supplier-approved one to 30
	        // with a review date; any non-client role is handled as the supplier.
	        if (bHasApproved) {
			
				if (role.isClientUser()) {

					// client was responsible to approve request
					r.setStatus(role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_SUPPLIER_REVIEW));
				} else {

					// supplier accepts the request for processing
					r.setStatus(role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_UNALLOCATED));
					r.setSupplierReviewDate(new Date());
				}
			}
        
	        session.update(r);
			
			// Callers that produce their own event (comment, status change, author change) pass
			// false so only one event is raised.
			if (bProduceUpdatedEvent) {
	        	
				EventQueue.getQueue().enqueueEvent(
					new RequestEvent("RUPD", role.getHostOrg(), role.getUser(), r, false)
				);
			}
			
			if (bHasApproved) {
				if (role.isClientUser()) {
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("RAC", role.getHostOrg(), role.getUser(), r, false)
					);
				} else {
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("RAS", role.getHostOrg(), role.getUser(), r, false)
					);
				}
			}
			 
	        Helper.updateIndex(r);
			
			// The deadline thread is woken because an update may change which deadlines are due.
			RequestDeadlineThread.notifyThread();

			// invalidate request-dependent statistics
			Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
			stat.TYPE_REQUESTS.invalidate();
			stat.TYPE_LATEST_REQUESTS.invalidate();
			
	        tx.commit();
	    }
	    catch (HibernateException he)
	    {
	        if (tx != null) tx.rollback();
	        throw he;
	    }
	}

	/** Deletes given request */
	public static void deleteRequest(Request req, Role role)
	  throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
	    Transaction tx = null;
	    try
	    {
			tx = session.beginTransaction();
			session.delete(req);
			Helper.removeIndex(req);

			// invalidate request-dependent statistics
			Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
			stat.TYPE_REQUESTS.invalidate();
			stat.TYPE_LATEST_REQUESTS.invalidate();
			// Deletion also drops popularity statistics, which plain updates leave alone.
			stat.TYPE_POPULAR_REQUESTS.invalidate();
			 
	        tx.commit();
	    }
	    catch (HibernateException he)
	    {
	        if (tx != null) tx.rollback();
	        throw he;
	    }
	}
	
	/** Adds request support to database */
	public static void addRequestSupport( 
		           Request req, RequestSupport rs, Role role)
	  throws HibernateException
	{
		addRequestSupport(req, rs, role, true);
	}
	
	/** Adds request support to database */
	public static void addRequestSupport( 
           Request req, RequestSupport rs, Role role, boolean bProduceEvent)
  	  throws HibernateException
	{

		Session session = HibernateUtil.currentSession();
	    Transaction tx = null;
	    try
	    {
			tx = session.beginTransaction();
			rs.setTimestamp(new Date());
            session.save(rs);
            
            // update vote counter
            req.setVotesCount( req.getVotesCount() + 1 );
            session.update( req );

			if (bProduceEvent) {
				EventQueue.getQueue().enqueueEvent(
					new RequestEvent("RVA", role.getHostOrg(), role.getUser(), req, rs, false)
				);
			}

			// invalidate request-dependent statistics
			Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
			stat.TYPE_REQUESTS.invalidate();
			stat.TYPE_LATEST_REQUESTS.invalidate();
			stat.TYPE_POPULAR_REQUESTS.invalidate();

	        tx.commit();
	    }
	    catch (HibernateException he)
	    {
	        if (tx != null) tx.rollback();
	        throw he;
	    }
		
	}
	
	/** Adds comment to request. Updates request are also performed */
	public static void addComment(Request req, RequestComment rc, Role role)
	  throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			rc.setTimestamp( new Date() );
			session.save(rc);
			
			EventQueue.getQueue().enqueueEvent(
				new RequestEvent(
					"RCA", 
					role.getHostOrg(), role.getUser(), req, rc, false)
			);
			
			// Calling updateRequest refreshes the update timestamp, index and deadlines without
			// raising a second event.
			updateRequest(req, role, false, false);

			// invalidate request-dependent statistics
			Statistics stat = role.getHostOrg().getSupplierData().getStatistics(role);
			stat.TYPE_COMMENTS.invalidate();

			tx.commit();
		} catch (HibernateException he) {
			if (tx != null) { tx.rollback(); }
			throw he;
		}
	}
	

	/** Resets request status to given one
	  * This function is also responsible for producing special events related
	  * to resetting requests like approval, rejection etc.
	  * 
	  * WARNING: closed request date is also reset here
	  * */ 
	public static void changeRequestStatus(Request req, RequestStatus newStatus, RequestStatus prevStatus, Role role)
	  throws HibernateException
	{

		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			req.setStatus(newStatus);
			
			// The review date is set only when a request leaves status 20 for 30 or 40.
			if ((prevStatus.getCode() == 20 &&
				 (newStatus.getCode() == 30 ||
					newStatus.getCode() == 40)))
			{
				req.setSupplierReviewDate( new Date() );
			}
			
			// reset responsible user
			if (newStatus.getCode() == 30) {
				// Returning to status 30 clears the responsible user.
				req.setResponsibleUser(null);
			}

			if (newStatus.getCode() == 10) {
				EventQueue.getQueue().enqueueEvent(
					new RequestEvent("RRVS", role.getHostOrg(), role.getUser(), req, false)
				);
			}

			if (prevStatus.getCode() == 30) {
				newStatus.getCode();
			}
			
			if (newStatus.getCode() == 50) {
				EventQueue.getQueue().enqueueEvent(
					new RequestEvent("RCLO", role.getHostOrg(), role.getUser(), req, false)
				);
				// Closing (50) stamps the closed date; reopening from 50 or 45 to 40 clears it.
				req.setClosedDate(new Date());
			} else if (newStatus.getCode() == 40) {
				if (prevStatus.getCode() == 50 || 
					prevStatus.getCode() == 45) 
				{
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("RRO", role.getHostOrg(), role.getUser(), req, false)
					);
					req.setClosedDate(null);
				} else {
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("RALL", role.getHostOrg(), role.getUser(), req, false)
					);
				}
			} else if (newStatus.getCode() == 30) {
				// Moving from 40 back to 30 raises a different event than reaching 30 from any
				// other status.
				if (prevStatus.getCode() == 40) {
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("RRU", role.getHostOrg(), role.getUser(), req, false)
					);					
				} else {
					EventQueue.getQueue().enqueueEvent(
						new RequestEvent("RAS", role.getHostOrg(), role.getUser(), req, false)
					);
				}
			} else if (newStatus.getCode() == 45) {
				EventQueue.getQueue().enqueueEvent(
					new RequestEvent("RDN", role.getHostOrg(), role.getUser(), req, false)
				);
			}
			
			updateRequest(req, role, false, false);
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null) { tx.rollback(); }
			throw he;
		}
	}

	/** 
	 * Adds default auto-generated request using the supplier's default
	 * category, priority and type
	 * */
	public static Request addDefaultRequest(
			Role role,
			String title, String description)
	  throws HibernateException 
	{
		Organisation supplier = role.getHostOrg();
		SupplierData sd = supplier.getSupplierData();
		
		// Uses the supplier's configured default category, priority and type, and makes the
		// request public.
		return addDefaultRequest(
			supplier, role.getUser(), 
			title, description,
			sd.getDefaultRequestCategory(), sd.getDefaultRequestPriority(), sd.getDefaultRequestType(),
			false
		);
	}

	/** 
	 * Adds default auto-generated request with supplier as owner
	 * */
	public static Request addDefaultRequest(
		Organisation supplier, User user,
		String title, String description,
		Category category, Priority priority, RequestType type,
		boolean isPrivate)
	  throws HibernateException 
	{
		Request r = new Request();
		Session session = HibernateUtil.currentSession();
	    Transaction tx = null;
	    try {
	    	tx = session.beginTransaction();
	    	
	        r.setSupplier(supplier);
	        r.setAuthor(user);
	        r.setEnteredBy(user);
	        r.setTitle(title);
	        r.setDescription(description);

            r.setCategory(category);
            r.setPriority(priority);
            r.setType(type);
            r.setPriv(isPrivate);
			
			// A supplier's own user needs no approval; a client's entry starts at 10 unless that
			// client has automatic approval.
			if (user.getOrg().equals(supplier)) {
				// supplier's user is submitting entry
				r.setStatus(supplier.getRequestStatusByCode(RequestStatus.STATUS_SUPPLIER_REVIEW));
			} else {
				// some client user is entering request.
				// see whether request entry needs to be approved by supplier
				ClientOrganisation client = supplier.getClientOrg(user.getOrg());
				if (client.isAutomaticApproval()) {
					// client does not need approval
					r.setStatus(supplier.getRequestStatusByCode(RequestStatus.STATUS_SUPPLIER_REVIEW));
				} else {
					// client request entry needs to be approved/rejected
					r.setStatus(supplier.getRequestStatusByCode(RequestStatus.STATUS_CLIENT_REVIEW));
				}
			}

            // initial vote count
            r.setVotesCount(1);
			r.setTimestamp(new Date());
			r.setUpdateTimestamp(new Date());
			
	        // calculate request no
	        int newReqNo = getRequestNo(r);
	        r.setNo(newReqNo);
	        
			session.save(r);
			
			RequestSupport rs = new RequestSupport();
			rs.setRequest(r);
			rs.setAuthor(user);
			rs.setTimestamp(new Date());
			rs.setPriority(priority);
			// Unlike addRequest, this comment is stored untranslated.
			rs.setComment("Author's vote");
			session.save(rs);
			
	        tx.commit();			
	    } catch (HibernateException he) {
	        if (tx != null) tx.rollback();
	        throw he;
	    }
	    
	    return r;
	}
	
	/** Allocates request to responsible user */
	public static void allocate(Request req, User respUser, Role role) 
      throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
	    Transaction tx = null;
	    try {
	    	tx = session.beginTransaction();
	    	
	    	req.setResponsibleUser(respUser);
	    	
			// set supplier review date if request was not reviewed before
			if (req.getStatus().getCode() == 20) {
				req.setSupplierReviewDate(new Date());
			}
		
			// if request was already allocated then just keep this status.
			if (req.getStatus().getCode() != 40) {
				req.setStatus( role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_OPEN) );
			}
			
			// recalculate deadline
			req.setNotifyDeadlineDate(req.calculateNotifyDeadlineDate());
			session.update(req);

			EventQueue.getQueue().enqueueEvent(
				new RequestEvent("RALL", role.getHostOrg(), role.getUser(), req, respUser, false)
			);

	        tx.commit();			
	    } catch (HibernateException he) {
	        if (tx != null) tx.rollback();
	        throw he;
	    }
	    
		// The deadline thread is woken only after commit, and only if the commit succeeded.
		RequestDeadlineThread.notifyThread();
	    
	}

	/** Removes given user's tracking for the request */ 
	public static void removeTracker(Request req, User user)
	  throws HibernateException
	{
		RequestTracking rt = RequestTracking.get(req, user);
		if (rt != null) {
			RequestTrackingActions.removeTracking(rt);
		}
	}

	/**
	 * Changes request author and notifies about the author change */
	 public static void changeAuthor(Request req, User author, Role role)
	  throws HibernateException 
	 {
	 	// Nothing happens, not even an event, when the author is unchanged.
	 	if (!req.getAuthor().equals(author)) {
			
		 	Session session = HibernateUtil.currentSession();
		    Transaction tx = null;
		    try {
		    	tx = session.beginTransaction();

				User prevAuthor = req.getAuthor();
				
				// remove tracking if it is not required anymore
				CategoryOptions co = req.getCategory().getUserOptions(prevAuthor).getEffective();
				WatchMode wm = co.getReqWatchMode();
				// The previous author's tracking is removed only when their preference is not to
				// watch.
				if (!wm.strongerThan(WatchMode.MODE_NOWATCH)) {
					removeTracker(req, prevAuthor);
				}
				
				// add tracking for new user as well as add notification
				// with appropriate tracking
				req.setAuthor(author);
				updateRequest(req, role, false, false);
				addTrackerAuthor(req, author);

				// The event carries the previous author so both can be notified.
				EventQueue.getQueue().enqueueEvent(
					new RequestEvent("RACH", role.getHostOrg(), role.getUser(), req, prevAuthor, false)
				);

		        tx.commit();			
			} catch (HibernateException he) {
				if (tx != null) tx.rollback();
				throw he;
			}
		}
	 }
	
}
