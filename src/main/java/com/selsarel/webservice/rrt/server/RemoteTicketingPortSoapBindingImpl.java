/*
 * Exposes request tracking, customer and customer-user administration as SOAP operations over
 * Axis, each working on the organisation of the supplier user who logged in. login authenticates
 * the user, stores the Role and a Hibernate session in the Axis HTTP session, and registers that
 * Hibernate session with a background expiry thread. Later calls reinstall the session with
 * setupSession, read the Role with getRole, change domain objects through the action classes, and
 * store the session back with cleanupSession in a finally block. Hibernate failures surface as
 * RemoteException with a fixed message, and NullPointerExceptions are logged and rethrown as
 * RemoteException. The expiry thread closes Hibernate sessions that stay idle past the Axis
 * session timeout, and logout closes the caller's session at once.
 */
package com.selsarel.webservice.rrt.server;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.actions.ClientActions;
import com.selsarel.actions.RequestActions;
import com.selsarel.actions.RequestCustomFieldActions;
import com.selsarel.actions.UserActions;
import com.selsarel.da.ClientComment;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.CustomField;
import com.selsarel.da.DefaultClientUser;
import com.selsarel.da.GmtOffset;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestCustomFieldValue;
import com.selsarel.da.request.RequestSupport;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.Params;
import com.selsarel.util.ThreadsManager;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.supplier.SupplierUtils;
import com.selsarel.webservice.rrt.Categories;
import com.selsarel.webservice.rrt.InvalidLoginFault;
import com.selsarel.webservice.rrt.PermissionDeniedFault;
import com.selsarel.da.request.RequestStatus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.apache.axis.MessageContext;
import org.apache.log4j.Category;

/**
 * Has no instance fields: all per-client state lives in the Axis session under the ROLE and
 * SESSION keys, so a single instance can serve many clients.
 */
public class RemoteTicketingPortSoapBindingImpl implements com.selsarel.webservice.rrt.RemoteTicketingPort
{
    /**
     * Axis session key under which login stores the authenticated Role; getRole reads it and
     * logout removes it.
     */
    public static final String ROLE = "role";
	
	/**
	 * Fixed message for every RemoteException that wraps a HibernateException; the original
	 * exception is kept as the cause.
	 */
	public static final String HIBENATE_EXCEPTION_DESCR = "Database access error";
    /**
     * Axis session key that holds the caller's Hibernate Session between calls; login and
     * cleanupSession write it and setupSession reads it.
     */
    private static final String SESSION = "session";
    private static final int DEFAULT_AXIS_HTTP_SESSION_TIMOUT = 10;
    
    /**
     * Tracks the Hibernate sessions held open for SOAP clients, closes any that stay idle too
     * long, and caps how many can be tracked at once. Callers go through the static touch and free
     * methods, which start the single thread on demand.
     */
    private static class HibernateSessionExpiryThread extends Thread {
    	
    	/**
    	 * The one running instance, created lazily by go(). The run loop sets it back to null when
    	 * interrupted, so the next go() starts a fresh thread with an empty map.
    	 */
    	private static HibernateSessionExpiryThread thread = null;
    	
    	/**
    	 * Upper bound on tracked sessions; 0 means no limit.
    	 */
    	private int maxConcurrentSessions;
    	
    	/**
    	 * Maps each tracked Hibernate Session to the time, in milliseconds, when it was last
    	 * touched.
    	 */
    	private Map sessionMap;
    	
    	/**
    	 * Idle limit in milliseconds; a session untouched for longer than this is closed by
    	 * checkSessions.
    	 */
    	private long timeout;
    	    	
    	/**
    	 * A session already being tracked is always refreshed, even when the limit has been
    	 * reached; an unknown session is added only while the map is below the limit. Example with
    	 * a limit of 5 and 5 tracked sessions: any of those 5 gets true and a new timestamp, while
    	 * a sixth session gets false and is not recorded.
    	 */
    	public synchronized boolean touchSession(Session session) {
    		if (sessionMap.containsKey(session)) {
    			sessionMap.put(session, new Long(System.currentTimeMillis()));
    			return true;
    		} else if (maxConcurrentSessions != 0 && sessionMap.size() >= maxConcurrentSessions) {
    			return false;
    		} else {
    			sessionMap.put(session, new Long(System.currentTimeMillis()));
    			return true;
    		}    		
    	}
    	
    	/**
    	 * Closes the session only if it is still open, prints any close failure, and removes the
    	 * entry either way, so a session that fails to close is still no longer tracked.
    	 */
    	public synchronized void freeSession(Session session) {
    		if (session.isOpen()) {
				try {
					session.close();
				} catch (HibernateException e) {
					e.printStackTrace();
				}
    		}
    		sessionMap.remove(session);
    	}
    	
    	public synchronized void checkSessions() {
    		long now = System.currentTimeMillis();
    		// Iterates over a copy of the keys because freeSession removes entries from
    		// sessionMap; removing them while iterating the live key set would throw
    		// ConcurrentModificationException.
    		Set keys = new HashSet(sessionMap.keySet());
    		for (Iterator iter = keys.iterator(); iter.hasNext();) {
				Session session = (Session)iter.next();
				Long tmst = (Long)sessionMap.get(session);
				// Example: with a timeout of 11000 ms, a session last touched 12000 ms ago is
				// freed, and one touched 5000 ms ago is kept.
				if (now - tmst.longValue() > timeout) {
					freeSession(session);
				}
			}
    	}
    	
		/**
		 * Checks every tracked session about once a second until interrupted; after an
		 * interruption the loop ends and the static reference is cleared.
		 */
		public void run() {
			while (true) {
				checkSessions();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					thread = null;
					break;
				}				
			}			
		}
		
		/**
		 * Synchronized on the class so that concurrent first callers create and start only one
		 * thread.
		 */
		public synchronized static void go() {
			if (thread == null) {
				thread = new HibernateSessionExpiryThread();
				ThreadsManager.start(thread);
			}
		}
		
		/**
		 * Starts the thread if needed, then records or refreshes the session; returns false only
		 * when the session is new and the concurrency limit is full.
		 */
		private final static boolean touch(Session s) {
			go();
			return thread.touchSession(s);
		}

		/**
		 * Starts the thread if needed, then closes the session and stops tracking it.
		 */
		private final static void free(Session s) {
			go();
			thread.freeSession(s);
		}

		private final void initSessionMap() {
			sessionMap = new HashMap(); // only accessed from synchronized methods
		}
		
		private HibernateSessionExpiryThread() {
			this.initSessionMap();
			// Example: with the timeout parameter at 30, sessions idle for more than 31000 ms are
			// closed.
			timeout = (getAxisHttpSessionTimeout() + 1) * 1000;// one extra unit on top of the Axis session timeout
			maxConcurrentSessions = 0;
			try {
				// A missing or non-numeric parameter makes parseInt throw NumberFormatException,
				// which leaves the limit at 0, meaning no limit.
				maxConcurrentSessions = Integer.parseInt(Params.getInstance().getRRTMaxConcurrentSessions());
			} catch (NumberFormatException e) {
				maxConcurrentSessions = 0;
			}
		}
		
    }

    /**
     * Creates a request for the caller's supplier organisation and returns its number. Like most
     * operations here, it installs the stored Hibernate session, reads the Role, does the work,
     * maps HibernateException and NullPointerException to RemoteException, and stores the session
     * back in finally.
     */
    public int submitRequest(String title, String description, String category, String author,
			String enteredBy, boolean priv, String priority, String type,
            Date requiredByDate)
            throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault
    {
        try
        {
            // Runs before getRole, so a client that never logged in has no stored Hibernate
            // session and fails here with a RemoteException rather than a PermissionDeniedFault.
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = new Request();
            r.setSupplier(supplier);
            r.setCategory(Utils.lookupCategory(supplier, category, "Unknown category"));
            r.setAuthor(Utils.lookupUserByLogin(supplier, author,
                    "Unknown username used for 'author'"));
            // When enteredBy is null, the logged-in user is recorded as the one who entered the
            // request.
            if (enteredBy == null)
                r.setEnteredBy(role.getUser());
            else
                r.setEnteredBy(Utils.lookupUserByLogin(supplier, enteredBy,
                        "Unknown username used for 'enteredBy'"));
            setUpdatableFields(r, title, description, priv, priority, type, requiredByDate, supplier);
            // The request number is read only after addRequest, so it reflects whatever that call
            // assigns.
            RequestActions.addRequest(r, role, false);
            return r.getNo();
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

	/**
	 * Shared by both submit methods: title and description must not be null, and priority and type
	 * names are resolved against the supplier before being set.
	 */
	private final void setUpdatableFields(Request r, String title,
			String description, boolean priv, String priority, String type,
			Date requiredByDate, Organisation supplier) throws RemoteException,
			HibernateException {
		Utils.checkNull(title, "title cannot be null");
		r.setTitle(title);
		Utils.checkNull(description, "description cannot be null");
		r.setDescription(description);
		r.setPriv(priv);
		r.setPriority(Utils
		        .lookupPriority(supplier, priority, "Unknown priority"));
		r.setType(Utils
		        .lookupRequestType(supplier, type, "Unknown type"));
		r.setRequiredByDate(requiredByDate);
	}

	/**
	 * Same flow as submitRequest, and additionally sets discussion, faq, estimated cost and
	 * perceived value before the request is added.
	 */
	public int submitRequestEx(String title, String description,
			String category, String author, String enteredBy, boolean priv,
			String priority, String type, Date requiredByDate,
			boolean discussion, boolean faq, Double estimatedCost,
			Double perceivedValue) throws RemoteException,
			PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = new Request();
            r.setSupplier(supplier);
            r.setCategory(Utils.lookupCategory(supplier, category, "Unknown category"));
            r.setAuthor(Utils.lookupUserByLogin(supplier, author,
                    "Unknown username used for 'author'"));
            if (enteredBy == null)
                r.setEnteredBy(role.getUser());
            else
                r.setEnteredBy(Utils.lookupUserByLogin(supplier, enteredBy,
                        "Unknown username used for 'enteredBy'"));
            setUpdatableFields(r, title, description, priv, priority, type, requiredByDate, supplier) ;
            r.setDiscussion(discussion);
            r.setFaq(faq);
            // Both values are boxed Doubles, so a null argument is stored as null.
            r.setEstimateCost(estimatedCost);
            r.setPerceivedValue(perceivedValue);
            RequestActions.addRequest(r, role, false);
            return r.getNo();
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	
   /**
    * Partial update for the two update methods: a null argument leaves that field unchanged. priv
    * is a Boolean rather than a boolean so that null can mean "no change".
    */
   private final void setUpdatableFieldsU(Request r, String title,
            String description, String category, String author,
            String enteredBy, Boolean priv, String priority, String type, Date requiredByDate,
            Organisation supplier) throws RemoteException, HibernateException
    {
        if (title != null) r.setTitle(title);
        if (description != null)  r.setDescription(description);
        if (category != null) r.setCategory(Utils.lookupCategory(supplier, category, "Unknown category"));
        if (author != null) r.setAuthor(Utils.lookupUserByLogin(supplier, author,
                "Unknown author"));
        if (enteredBy != null) r.setEnteredBy(Utils.lookupUserByLogin(supplier, enteredBy,
                "Unknown enteredBy"));
        if (priv != null) r.setPriv(priv.booleanValue());
        if (priority != null) r.setPriority(Utils
                .lookupPriority(supplier, priority, "Unknown priority"));
        if (type != null) r.setType(Utils.lookupRequestType(supplier, type,
                "Unknown type"));
        if (requiredByDate != null) r.setRequiredByDate(requiredByDate);
    }
   
   
    /**
     * Loads the request by number within the caller's supplier, applies only the non-null
     * arguments, and saves it through RequestActions.updateRequest.
     */
    public void updateRequest(int reqNo, String title, String description,
            String category, String author, String enteredBy, Boolean priv,
            String priority, String type, Date requiredByDate)
            throws RemoteException, PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            Utils.checkNull(r, "Request not found.", reqNo);
            setUpdatableFieldsU(r, title, description, category, author, enteredBy, priv, priority, type, requiredByDate, supplier);
            RequestActions.updateRequest(r, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

     /**
      * Like updateRequest, plus discussion and faq, which change only when non-null.
      */
     public void updateRequestEx(int reqNo, String title, String description,
            String category, String author, String enteredBy, Boolean priv,
            String priority, String type, Date requiredByDate, Boolean discussion, Boolean faq, Double estimatedCost, Double perceivedValue)
            throws RemoteException, PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            Utils.checkNull(r, "Request not found.", reqNo);
            setUpdatableFieldsU(r, title, description, category, author, enteredBy, priv, priority, type, requiredByDate, supplier);
            if (discussion != null) r.setDiscussion(discussion.booleanValue());
            if (faq != null) r.setFaq( faq.booleanValue() );
            // Unlike the other fields, the cost and value are always assigned, so passing null
            // clears them.
            r.setEstimateCost(estimatedCost);
            r.setPerceivedValue(perceivedValue);
            RequestActions.updateRequest(r, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }
    
    /**
     * Exports the request found by number within the caller's supplier. Unlike the update methods,
     * this one does not check the result for null before passing it on.
     */
    public com.selsarel.webservice.rrt.Request lookupRequest(int reqNo)
            throws RemoteException, PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            return Utils.exportRequest(r);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /**
     * This method and approveRequest, signOffRequest and closeRequest each pass a fixed status
     * code to the private setRequestStatus, which resolves it with getRequestStatusByCode and
     * saves the request.
     */
    public void clientApproveRequest(int reqNo) throws RemoteException,
            PermissionDeniedFault
    {
        setRequestStatus(reqNo, 20);
    }

    public void approveRequest(int reqNo) throws RemoteException,
            PermissionDeniedFault
    {
        setRequestStatus(reqNo, 30);
    }

    /**
     * Moves the request to the open status, sets the named user as responsible, and hands both to
     * RequestActions.allocate, which takes the place of a plain updateRequest here.
     */
    public void allocateRequest(int reqNo, String responsibleUser)
            throws RemoteException, PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            Utils.checkNull(r, "Request not found.", reqNo);
            // The status is set before the responsible user is looked up, but nothing is saved
            // until allocate runs, so an unknown login leaves the stored request as it was.
            r.setStatus(supplier.getRequestStatusByCode(RequestStatus.STATUS_OPEN));
            User resp = Utils.lookupUserByLogin(supplier, responsibleUser,
                    "Unknown username used for ResponsibleUser");
            r.setResponsibleUser(resp);
            RequestActions.allocate(r, resp, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    public void signOffRequest(int reqNo) throws RemoteException,
            PermissionDeniedFault
    {
        setRequestStatus(reqNo, 45);
    }

    public void closeRequest(int reqNo) throws RemoteException,
            PermissionDeniedFault
    {
        setRequestStatus(reqNo, 50);
    }

    /**
     * Resolves the status name to its code, then delegates to the int overload once this call's
     * session is cleaned up, as that overload sets up and cleans up the session itself.
     */
    public void setRequestStatus(int reqNo, String status)
            throws RemoteException, PermissionDeniedFault
    {
        int code;
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            code = Utils.lookupRequestStatus(supplier, status, "Unknown request status").getCode();
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
        setRequestStatus(reqNo, code);
    }

    /**
     * Opens and cleans up its own session, which is why the String overload finishes its cleanup
     * before calling it.
     */
    private final void setRequestStatus(int reqNo, int newStatusCode) throws PermissionDeniedFault, RemoteException
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            Utils.checkNull(r, "Request not found.", reqNo);
            r.setStatus(supplier.getRequestStatusByCode(newStatusCode));
            RequestActions.updateRequest(r, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /**
     * Sets a single request field chosen by name from a string value, parses the value for that
     * field's type, and saves the request.
     */
    public void updateRequestField(int reqNo, String name, String value)
            throws RemoteException, PermissionDeniedFault
    {
		// Runs before the try, so a null name fails without setupSession or cleanupSession being
		// called.
		Utils.checkNull(name, "field name cannot be null");
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            Utils.checkNull(r, "Request not found.", reqNo);
            if ("title".equals(name))
            {
                Utils.checkNull(value, name + " cannot be null");
                r.setTitle(value);
            } else if ("description".equals(name))
            {
                Utils.checkNull(value, name + " cannot be null");
                r.setDescription(value);
            } else if ("priv".equals(name))
            {
                Utils.checkNull(value, name + " cannot be null");
                // new Boolean(String) yields true only for "true" in any letter case; any other
                // non-null text, such as "yes" or "1", sets false.
                r.setPriv(new Boolean(value).booleanValue());
            } else if ("priority".equals(name))
            {
                Utils.checkNull(value, name + " cannot be null");
                r.setPriority(Utils
                        .lookupPriority(supplier, value, "Unknown priority"));
            } else if ("type".equals(name))
            {
                Utils.checkNull(value, name + " cannot be null");
                r.setType(Utils.lookupRequestType(supplier, value,
                        "Unknown request type"));
            } else if ("category".equals(name))
            {
                Utils.checkNull(value, name + " cannot be null");
                r.setCategory(Utils.lookupCategory(supplier, value, "Unknown category"));
            } else if ("requiredByDate".equals(name))
            {
                // Both null and the empty string clear the date. Any other value must parse with
                // the pattern below.
                if (value == null || value.length() == 0) r.setRequiredByDate(null);
                else
                {
                    String format = "yyyy-MM-dd";
                    // A new formatter is built on each call. SimpleDateFormat is lenient by
                    // default, so an out-of-range month such as 13 rolls into the following year
                    // instead of failing, and parse(String) ignores trailing text after a match.
                    SimpleDateFormat df = new SimpleDateFormat(format);
                    try
                    {
                    	r.setRequiredByDate(df.parse(value));
                    } catch (ParseException pe)
                    {
                        throw new RemoteException("Invalid date (" + value
                                + ") for requiredByDate, use " + format
                                + " format or empty string to unset the date");
                    }
                }
            } else if ("discussion".equals(name)) 
            {
                Utils.checkNull(value, name + " cannot be null");
                r.setDiscussion(new Boolean(value).booleanValue());
            } else if ("faq".equals(name)) 
            {
                Utils.checkNull(value, name + " cannot be null");
                r.setFaq(new Boolean(value).booleanValue());
            } else if ("estimatedCost".equals(name)) 
            {
                // Only null clears the cost. An empty string reaches new Double and fails with
                // NumberFormatException, which becomes the "Invalid floating point value" error.
                // Example: "12.5" is stored as 12.5, and "abc" is rejected.
                if (value == null) r.setEstimateCost(null);
                else
                {
                    try
                    {
                        r.setEstimateCost(new Double(value));
                    } catch (NumberFormatException nfe)
                    {
                        throw new RemoteException("Invalid floating point value (" + value + ')' );
                    }
                }
            } else if ( "perceivedValue".equals(name)) 
            {
                if (value == null) r.setPerceivedValue(null);
                else
                {
                    try
                    {
                        r.setPerceivedValue(new Double(value));
                    } catch (NumberFormatException nfe)
                    {
                        throw new RemoteException("Invalid floating point value (" + value + ')' );
                    }
                }
            }
            else throw new RemoteException("Unsupported field name '" + name + "'. Supported fields are: title, description, priv, priority, type, category, requiredByDate, discussion, faq, estimatedCost, percievedValue");
            RequestActions.updateRequest(r, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /**
     * Sets one custom field of a request, identified by its title among the supplier's active
     * request custom fields, and saves the value record through RequestCustomFieldActions.
     */
    public void updateRequestCustomField(int reqNo, String name, String value)
            throws RemoteException, PermissionDeniedFault
    {
        Utils.checkNull(name, "Custom Field Name cannot be null.");
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            Utils.checkNull(r, "Request not found.", reqNo);
            // Only active custom fields are searched, so a field whose title exists but is not
            // active is reported as unknown.
            List cfList = CustomField.getCustomFieldsForRequestsActive(role.getHostOrg().getId());
            RequestCustomFieldValue cfv = r.getCustomFieldValue();
            // Reuses the request's existing value record when there is one, otherwise starts a new
            // one; either way it is linked to the request before saving.
            if ( cfv == null ) cfv = new RequestCustomFieldValue();
            cfv.setRequest(r);
            boolean bFound = false;
            for ( Iterator it = cfList.iterator(); it.hasNext(); )
            {
                CustomField cf = (CustomField) it.next();
                // The first field whose title equals the name exactly wins; the value is stored in
                // the slot given by that field's number.
                if ( name.equals( cf.getTitle() ) )
                {
                    cfv.setCFValue(value, cf.getNumber());
                    bFound = true;
                    break;
                }
            }
            if ( !bFound )
            {
                // Raised before updateValue, so no value record is saved for an unknown field.
                throw new RemoteException("Unknown Request Custom field (" + name + ')');
            }
            RequestCustomFieldActions.updateValue(cfv);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }
    
    /**
     * A null resolution clears the resolution text, user and date together; otherwise the author
     * is looked up and the date is set to the current time.
     */
    public void setRequestResolution(int reqNo, String resolution,
            String author) throws RemoteException, PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Request r = supplier.getRequestByNo(reqNo);
            Utils.checkNull(r, "Request not found.", reqNo);
            if (resolution == null)
            {
            	r.setResolution(null);
            	r.setResolutionUser(null);
            	r.setResolutionDate(null);
            }
            else
            {
	            r.setResolution(resolution);
	            r.setResolutionUser(Utils.lookupUserByLogin(supplier, author));
	            r.setResolutionDate(new Date());
            }
            RequestActions.updateRequest(r, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /**
     * Adds a comment by the named user to the request, timestamped now, and returns the exported
     * comment.
     */
    public com.selsarel.webservice.rrt.RequestComment addRequestComment(int reqNo,
			String user, String comment, boolean confidential) throws RemoteException,
            PermissionDeniedFault
    {
        try
        {
			setupSession();
			Role role = getRole();
			Organisation supplier = role.getHostOrg();
			Request r = supplier.getRequestByNo(reqNo);
			Utils.checkNull(r, "Request not found.", reqNo);
			// The request is checked first, so an unknown request number is reported ahead of a
			// missing user.
			Utils.checkNull(user, "user must be not null.");
			User u = Utils.lookupUserByLogin(supplier, user);
			com.selsarel.da.request.RequestComment rc = new com.selsarel.da.request.RequestComment();
			rc.setAuthor(u);
			rc.setComment(comment);
			rc.setRequest(r);
			rc.setTimestamp(new Date());
			rc.setConfidential(confidential);
			RequestActions.addComment(r, rc, role);
			return Utils.exportRequestComment(role.getHostOrg(), rc);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /* (non-Javadoc)
     * @see com.selsarel.webservice.rrt.RemoteTicketingPort#addRequestVote(int, java.lang.String, java.lang.String, java.lang.String)
     */
    public com.selsarel.webservice.rrt.RequestVote addRequestVote(int reqNo,
        		                                                String user, 
        		                                                String comment,
        		                                                String priority
        		                                                ) 
    throws RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault
    {
        // Records a vote by the named user with a priority and optional comment, timestamped now,
        // saves it through addRequestSupport, and returns the exported vote.
        try
        {
			setupSession();
			Role role = getRole();
			Organisation supplier = role.getHostOrg();
			Request r = supplier.getRequestByNo(reqNo);
			Utils.checkNull(r, "Request not found.", reqNo);
			Utils.checkNull(user, "user must be not null.");
			User u = Utils.lookupUserByLogin(supplier, user);
            // The priority name is checked for null, and then its lookup result is checked as
            // well, so a name that is absent and a name that is unknown give different messages.
            Utils.checkNull(priority, "Priority has not been specified");
            Priority pr = Utils.lookupPriority(supplier, priority);
            Utils.checkNull(pr, "Priority not found.", priority);
			RequestSupport rs = new RequestSupport();
			rs.setAuthor(u);
			rs.setComment(comment);
			rs.setPriority(pr);
			rs.setRequest(r);
			rs.setTimestamp(new Date());
			RequestActions.addRequestSupport(r, rs, role);
			return Utils.exportRequestVote(role.getHostOrg(), rs);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

	/**
	 * Authenticates a supplier user and turns on Axis session tracking for this client. Unlike the
	 * other operations it uses the thread's current Hibernate session directly instead of
	 * setupSession.
	 */
	public com.selsarel.webservice.rrt.User login(String username, String password)
			throws java.rmi.RemoteException, com.selsarel.webservice.rrt.InvalidLoginFault
    {
		try
		{
			Session hs = HibernateUtil.currentSession();
	        SupplierData sd = SupplierUtils.getSingleSupplier();
	        // Login works only when a single supplier is configured; otherwise there would be no
	        // organisation to check the credentials against.
	        if (sd == null)	throw new InvalidLoginFault("Cannot login into multi supplier environment"); 
	        Organisation supplier = sd.getSupplier();
	        Role role = SessionUtils.login(username, password, supplier);
	        // Valid credentials for a non-supplier user fall through to the same InvalidLoginFault
	        // as a wrong password.
	        if ((role != null) && (role.isSupplierUser()))
	        {
	            // Registers the Hibernate session before anything is stored in the Axis session,
	            // so a client refused because of the connection limit gets no Role and stays
	            // logged out.
	            if ( ! HibernateSessionExpiryThread.touch(hs)) throw new RemoteException("SOAP connection limit has been reached. Try connecting later.");
	            UserActions.updateLastLogin(role, "via SOAP");
	            MessageContext ctx = MessageContext.getCurrentContext();
	            // Needed so that Axis keeps an HTTP session for this client; without it, later
	            // calls would find no Role or Hibernate session.
	            ctx.setMaintainSession(true);
	            org.apache.axis.session.Session session = ctx.getSession();
	            session.set(ROLE, role);
	            // Stores the Hibernate session taken from HibernateUtil so that setupSession can
	            // reinstall it on the client's later calls.
	            session.set(SESSION, HibernateUtil.grabCurrentSession());
	            // The Axis session and the expiry thread use the same parameter, so the Hibernate
	            // session outlives the HTTP session by one second.
	            int t = getAxisHttpSessionTimeout();
	            session.setTimeout(t);
	    		return Utils.exportUser(role.getHostOrg(), role.getUser());
	        }
	        throw new InvalidLoginFault(
	                "Authorization failed. Supplier user name and/or password is invalid");
		} catch (HibernateException he)
		{
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		}
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            // Runs on every exit path; a failure here is only logged so that it does not replace
            // the login result or the original exception.
            try
            {
                HibernateUtil.closeSession();
            } catch (HibernateException e)
            {
                logError(e);
            }
        }
	}

	/**
	 * Reads the timeout, treated as seconds, from the parameters. A missing value makes parseInt
	 * throw NumberFormatException, so the default also covers it.
	 */
	private final static int getAxisHttpSessionTimeout() {
		int t = 10; // default when the parameter is missing or invalid
		try {
			t = Integer.parseInt(Params.getInstance()
	        		.getRRTTimout());
	    } catch (NumberFormatException e) {}
		return t;
	}
	
	/**
	 * Removes the Role from the Axis session, then reinstalls and frees the stored Hibernate
	 * session, which closes it and removes it from the expiry thread's map.
	 */
	public void logout() throws java.rmi.RemoteException
	{
        try
        {
            MessageContext ctx = MessageContext.getCurrentContext();
            org.apache.axis.session.Session session = ctx.getSession();
            if (session != null)
            {
                Object r = session.get(ROLE);
                if (r instanceof Role)
                	session.remove(ROLE);            		
            }
        	// If no Hibernate session can be reinstalled, for example because none was ever
        	// stored, logout ends quietly after the Role has already been removed.
        	try {
        		setupSession();
        	} catch (Exception ignore) {
        		return;
        	}
        	Session hs = HibernateUtil.grabCurrentSession();
        	// free closes the session and stops tracking it.
        	if (hs != null) HibernateSessionExpiryThread.free(hs);
        } catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        }
	}

    /**
     * Logs at error level under a category named after this class. loggerClass is a shared static
     * that is filled in on first use.
     */
    private final void logError(Exception e)
    {
        Class c = loggerClass;
        if (c == null)
        {
            // Loads the array class of this class by its descriptor and, with keepArray false,
            // takes its component type, which yields this class itself.
            c = classForName("[L"
                    + RemoteTicketingPortSoapBindingImpl.class.getName() + ";", false);
            loggerClass = c;
        }
        Category.getInstance(c.getName()).error(e);
    }

    private static Class loggerClass;

    /**
     * Same category lookup as logError, but logs at info level.
     */
    private final void logMessage(String s)
    {
        Class c = loggerClass;
        if (c == null)
        {
            c = classForName("[L"
                    + RemoteTicketingPortSoapBindingImpl.class.getName() + ";", false);
            loggerClass = c;
        }
        Category.getInstance(c.getName()).info(s);
    }

    /**
     * Returns the Role stored at login. A missing Axis session, or a value of any other type under
     * the key, means the client is not logged in.
     */
    private final Role getRole() throws PermissionDeniedFault
    {
        MessageContext ctx = MessageContext.getCurrentContext();
        org.apache.axis.session.Session session = ctx.getSession();
        if (session != null)
        {
            Object r = session.get(ROLE);
            if (r instanceof Role)
            {
                return (Role) r;
            }
        }
        throw new PermissionDeniedFault("Not logged in.");
    }

    /**
     * Reinstalls the caller's stored Hibernate session on the current thread and refreshes its
     * expiry time. Any failure ends in RemoteException: a missing session, a refused touch, or a
     * HibernateException kept as the cause.
     */
    private final void setupSession() throws RemoteException
    {
        MessageContext ctx = MessageContext.getCurrentContext();
        org.apache.axis.session.Session session = ctx.getSession();
        HibernateException he = null;
        if (session != null)
        {
            Object s = session.get(SESSION);
            if (s instanceof Session)
            {
            	try {
					// touch returns false only for a session the expiry thread is not tracking
					// while its limit is full, for example one it has already closed because it
					// was idle.
					if ( ! HibernateSessionExpiryThread.touch(((Session)s)))
					    throw new RemoteException("Unable to open database connection");
	                HibernateUtil.setCurrentSession((Session) s);
	                return;
				}
				catch (HibernateException e) {
					he = e; // save the exception for throwing it later
				}
            }
        }
        // Reached when there is no Axis session, nothing usable was stored under the key, or
        // installing the session failed.
        String reason = "Could not connect to the database.";
        if (he != null)
        	throw new RemoteException(reason,he);
        else
        	throw new RemoteException(reason + " DB session is null");
    }

    /**
     * Called from each operation's finally block; it stores whatever session HibernateUtil now
     * holds back into the Axis session for the next call.
     */
    private final void cleanupSession()
    {
        MessageContext ctx = MessageContext.getCurrentContext();
        org.apache.axis.session.Session session = ctx.getSession();
        session.set(SESSION, HibernateUtil.grabCurrentSession());
    }

    /**
     * Looks up a login first among the supplier's client users and then among its supplier users.
     * Only client users get the caller's manage-clients flag passed to the export; supplier users
     * always get false.
     */
    public com.selsarel.webservice.rrt.User lookupUser(String login) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientUser cu = supplier.getClientUserByLogin(login);
            if (cu != null)
            {
                return Utils.exportUser(supplier, cu.getUser(), 
                        	true, role.getManageClients());
            }
            // Reached only when no client user matches; the result of the supplier lookup is
            // passed on without a null check.
            User u = supplier.getSupplierUserByLogin(login);
        	return Utils.exportUser(supplier, u, true, false);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /**
     * Collects the User behind each client user with this email, keeping the lookup order, and
     * exports them with the caller's manage-clients flag.
     */
    public com.selsarel.webservice.rrt.Users lookupUsersByEmail(String email)
    		throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            List cul = supplier.getClientUsersByEmail(email);
            List ul = new ArrayList(cul.size());
            for (Iterator iter = cul.iterator(); iter.hasNext();) {
                ClientUser cu = (ClientUser) iter.next();
                ul.add(cu.getUser());
            }
            return Utils.exportUsers(supplier, ul, role.getManageClients());
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /**
     * Logs the full stack trace as text at info level and the exception at error level, then
     * returns a RemoteException carrying only the NPE's message for the caller to throw.
     */
    private final RemoteException makeNPEwithStackTrace(NullPointerException npe)
    {
		StringWriter sw = new StringWriter();
        npe.printStackTrace(new PrintWriter(sw));
        logMessage(sw.toString());
        logError(npe);
        return new RemoteException(npe.getMessage());
    }

	/**
	 * Lists the supplier's customers by unwrapping each ClientOrganisation link into its
	 * Organisation before export.
	 */
	public com.selsarel.webservice.rrt.Organisations getCustomers() throws RemoteException
	{
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            List orgs = supplier.getClientOrgs();
            List o2 = new ArrayList(orgs.size());
            for (Iterator iter = orgs.iterator(); iter.hasNext();) {
				ClientOrganisation co = (ClientOrganisation)iter.next();
				o2.add(co.getOrg());
			}
            return Utils.exportOrgs(supplier, o2);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	public com.selsarel.webservice.rrt.Organisation getCustomer(int customerId)
			throws java.rmi.RemoteException
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByOrgId(customerId);
            // An id that is not a customer of this supplier is passed to the export as null
            // instead of raising an error.
            return Utils.exportOrg(supplier, clientOrg != null ? clientOrg.getOrg() : null);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

	/**
	 * Same as getCustomer, but it finds the customer by name.
	 */
	public com.selsarel.webservice.rrt.Organisation lookupCustomer(String customerName)
    		throws java.rmi.RemoteException
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByName(customerName);
            return Utils.exportOrg(supplier, clientOrg != null ? clientOrg.getOrg() : null);
        }
        catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

	/**
	 * Returns the users of one customer organisation, fetched with the ORDINARY user filter and
	 * exported together with the organisation.
	 */
	public com.selsarel.webservice.rrt.Users getUsersForCustomer(int customerId)
    		throws java.rmi.RemoteException
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByOrgId(customerId);
            Utils.checkNull(clientOrg, "unknown customer", customerId);
            if (clientOrg == null)  return null;
            Organisation org = clientOrg.getOrg();
            List users = org.getUsers(User.Filter.ORDINARY , "", "login", true, null);
            return Utils.exportUsers(supplier, org, users);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

	/**
	 * Builds a new organisation and links it to the caller's supplier as a customer with user
	 * self-registration turned off, then returns the organisation's id.
	 */
	public int createCustomer(String orgName, String orgAddress,
			String orgEmail, String orgPhone, int gmtOffset, String homeURL,
			boolean bAutomaticApproval) throws RemoteException,
			PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            Organisation o = new Organisation();
            o.setName(orgName);
            o.setAddress(orgAddress);
            o.setEmail(orgEmail);
            o.setPhone(orgPhone);
            o.setGmt(GmtOffset.fromInt(gmtOffset));
            o.setHomeURL(homeURL);
            ClientOrganisation co = new ClientOrganisation();
            co.setSupplier(supplier);
            co.setOrg(o);
            co.setAutomaticApproval(bAutomaticApproval);
            co.setUserSelfRegister(false);
            ClientActions.addClient(co, role);
            // The id is read after addClient, so it reflects whatever that call assigns.
            return co.getOrg().getId();
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	/**
	 * Partial update of a customer: each null argument leaves its field unchanged, and the
	 * automatic-approval flag is stored on the supplier link rather than on the organisation.
	 */
	public void updateCustomer(int customerId, String orgName,
			String orgAddress, String orgEmail, String orgPhone,
			Integer gmtOffset, String homeURL, Boolean bAutomaticApproval) throws RemoteException,
			PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation co = supplier.getClientOrgByOrgId(customerId);
            Utils.checkNull(co, "Unknown customer", customerId);
            Organisation o = co.getOrg();
            if (orgName != null) o.setName(orgName);
            if (orgAddress != null) o.setAddress(orgAddress);
            if (orgEmail != null) o.setEmail(orgEmail);
            if (orgPhone != null) o.setPhone(orgPhone);
            if (gmtOffset != null) o.setGmt(GmtOffset.fromInt(gmtOffset.intValue()));
            if (homeURL != null) o.setHomeURL(homeURL);
            if (bAutomaticApproval != null)
            {
                ClientOrganisation cor = co;
            	cor.setAutomaticApproval(bAutomaticApproval.booleanValue());
            }
            ClientActions.updateClient(co, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	/**
	 * Both customers must belong to the caller's supplier; each is checked separately, with its
	 * own id in the message.
	 */
	public void copyCategoryAccess(int srcCustomerId, int dstCustomerId)
    		throws java.rmi.RemoteException, PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation src = supplier.getClientOrgByOrgId(srcCustomerId);
            Utils.checkNull(src, "Unknown customer", srcCustomerId);
            ClientOrganisation dst = supplier.getClientOrgByOrgId(dstCustomerId);
            Utils.checkNull(dst, "Unknown customer", dstCustomerId);
            ClientActions.copyCategoryAccessPermissions(src, dst, role);
        }
        catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

	/**
	 * Resolves the customer and the category by name within the caller's supplier, then hands them
	 * to ClientActions.grantCategoryAccess.
	 */
	public void grantAccessToCategory(int customerId, String category)
			throws java.rmi.RemoteException, PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByOrgId(customerId);
            Utils.checkNull(clientOrg, "Unknown customer", customerId);
            com.selsarel.da.Category cat = Utils.lookupCategory(supplier, category, "Unknown category");
            ClientActions.grantCategoryAccess(clientOrg, cat, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	/**
	 * Mirror of grantAccessToCategory that calls ClientActions.revokeCategoryAccess.
	 */
	public void revokeAccessToCategory(int customerId, String category)
			throws java.rmi.RemoteException, PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByOrgId(customerId);
            Utils.checkNull(clientOrg, "Unknown customer", customerId);
            com.selsarel.da.Category cat = Utils.lookupCategory(supplier, category, "Unknown category");
            ClientActions.revokeCategoryAccess(clientOrg, cat, role);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	/**
	 * Creates a login for a customer organisation and returns the new user's id. The request,
	 * enter and commit permissions are copied from the customer's default client-user settings.
	 */
	public int createCustomerUser(int customerID, String login, String password,
			String fullName, String email, String phone, int GMToffset) throws RemoteException,
			PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByOrgId(customerID);
            Utils.checkNull(clientOrg, "Unknown customer", customerID);
            User u = new User();
            // Checked only after the customer lookup, so an unknown customer is reported ahead of
            // a missing login.
            Utils.checkNull(login, "User login cannot be null");
            u.setLogin(login);
            u.setPassword(password);
            u.setFullName(fullName);
            u.setEmail(email);
            u.setPhone(phone);
            u.setGmt(GmtOffset.fromInt(GMToffset));
            u.setOrg(clientOrg.getOrg());
            ClientUser cu = new ClientUser();
            cu.setClientOrg(clientOrg);
            cu.setUser(u);
            DefaultClientUser dcu = DefaultClientUser.get(clientOrg);
            cu.setApproveReqs(dcu.getApproveReqs());
            cu.setEnterReqs(dcu.getEnterReqs());
            cu.setCommitProps(dcu.getCommitProps());
            try
            {
            	// An InvalidInputException from addClientUser is always reported as a login
            	// already in use.
            	ClientActions.addClientUser(cu, null, role);
            } catch (com.selsarel.Utils.InvalidInputException e)
            {
                throw new RemoteException("User login already in use (login: '"+login+"')");
            }
            return cu.getUser().getId();
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	/**
	 * Partial update of a client user found by login: each null argument leaves its field
	 * unchanged.
	 */
	public void updateCustomerUser(String login, String newPassword,
			String newFullName, String newEmail, String newPhone, Integer newGMToffset) throws RemoteException,
			PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientUser cu = supplier.getClientUserByLogin(login);
            Utils.checkNull(cu, "Unknown customer user", login);
            if (cu == null) return;
            User u = cu.getUser();
            if (newPassword != null) u.setPassword(newPassword);
            if (newFullName != null) u.setFullName(newFullName);
            if (newEmail != null) u.setEmail(newEmail);
            if (newPhone != null) u.setPhone(newPhone);
            if (newGMToffset != null) u.setGmt(GmtOffset.fromInt(newGMToffset.intValue()));
            ClientActions.updateClientUser(cu, role);            
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

	/**
	 * Returns false, without deleting, when the id is not a client user of this supplier or the
	 * user's type is 40; otherwise it deletes and returns true.
	 */
	public boolean deleteCustomerUser(int userId)
			throws java.rmi.RemoteException, PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientUser cu = supplier.getClientUser(userId);
            if (cu == null) return false;
            if (cu.getUser().getType() == 40) return false;
            ClientActions.deleteClientUser(cu, role);
            return true;            
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	/**
	 * Same rules as deleteCustomerUser, but it finds the user by login.
	 */
	public boolean deleteCustomerUserByLogin(String login)
    		throws java.rmi.RemoteException, PermissionDeniedFault
    {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientUser cu = supplier.getClientUserByLogin(login);
            if (cu == null) return false;
            if (cu.getUser().getType() == 40) return false;
            ClientActions.deleteClientUser(cu, role);
            return true;            
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
    }

    /**
     * Adds a comment to a customer, authored by the logged-in user and timestamped now.
     */
    public void addCustomerComment(int customerId, String commentText)
			throws java.rmi.RemoteException, PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByOrgId(customerId);
            Utils.checkNull(clientOrg, "Unknown customer", customerId);
            ClientComment cc = new ClientComment();
            cc.setClient(clientOrg);
            cc.setAuthor(role.getUser());
            cc.setTimestamp(new Date());
            cc.setComment(commentText);
            ClientActions.addClientComment(cc, role);
        } catch(HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}

	/**
	 * Returns the categories a customer has access to, in category position order.
	 */
	public Categories getGrantedCategories(int customerId)
			throws java.rmi.RemoteException, PermissionDeniedFault {
        try
        {
            setupSession();
            Role role = getRole();
            Organisation supplier = role.getHostOrg();
            ClientOrganisation clientOrg = supplier.getClientOrgByOrgId(customerId);
            Utils.checkNull(clientOrg, "unknown customer", customerId);
            if (clientOrg == null) return null;
            clientOrg.getOrg();
            // Selects the ClientCategory rows of this client, joined to their category so they can
            // be sorted by its position; the client id is bound as an INTEGER parameter.
            List cc = HibernateGet.getMany("select cc from com.selsarel.da.ClientCategory cc " +
            		"inner join cc.category cat " + 
            		" where cc.client.id=? " + 
            		" order by cat.position", 
					new Object[]{clientOrg.getId()}, 
					new Type[]{Hibernate.INTEGER});
            return Utils.exportCategories(cc);
        } catch (HibernateException he)
        {
            throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
        }
        catch (NullPointerException npe)
        {
            throw makeNPEwithStackTrace(npe);
        } finally
        {
            cleanupSession();
        }
	}


     /**
      * Loads a class by name. With keepArray false, the name must denote an array class and its
      * component type is returned. A missing class is rethrown as NoClassDefFoundError with the
      * ClassNotFoundException as its cause.
      */
     static Class classForName(String name, boolean keepArray)
     {
         try
         {
             Class c = Class.forName(name);
             if (!keepArray) c = c.getComponentType();
             return c;
         } catch (ClassNotFoundException e)
         {
             throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
     }

 }
