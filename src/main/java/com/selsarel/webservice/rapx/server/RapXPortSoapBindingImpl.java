package com.selsarel.webservice.rapx.server;

import com.selsarel.Role;
import com.selsarel.actions.RequestActions;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.request.RequestSupport;
import com.selsarel.da.request.RequestType;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.supplier.SupplierUtils;
import com.selsarel.webservice.rapx.InvalidLoginFault;
import com.selsarel.webservice.rapx.PermissionDeniedFault;
import com.selsarel.webservice.rapx.RapXRemoteTicketingPort;
import com.selsarel.webservice.rapx.Request;
import com.selsarel.webservice.rapx.RequestComment;
import com.selsarel.webservice.rapx.RequestEditableData;
import com.selsarel.webservice.rapx.RequestStatus;
import com.selsarel.webservice.rapx.RequestVote;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Date;

import net.sf.hibernate.HibernateException;

import org.apache.axis.MessageContext;
import org.apache.axis.session.Session;

/**
 * Implementation of the RapX API. The API consists of list of operations exported
 * by this class. Some of them are sharing private methods.
 */
public class RapXPortSoapBindingImpl implements RapXRemoteTicketingPort {

	// Keep Role Object under Session attribute called "role"
	public static final String ROLE = "role";

	// descriptions of Exceptions
	public static final String HIBENATE_EXCEPTION_DESCR = "Database access error";

	/**
	 * Gets Request by ID.
	 * @param id
	 * @throws RemoteException
	 */
	public Request lookupRequest(int id) throws RemoteException, PermissionDeniedFault {
		// The request is looked up through the host organisation of the logged-in role.
		try {
			// get role
			Role role = getRole();

			// find Client/Supplier org
			Organisation supplier = role.getHostOrg();

			// lookup request by ID
			com.selsarel.da.request.Request r = supplier.getRequestById(id);

			// exporting it
			return Utils.exportRequest(r);
		} catch (HibernateException he) {
			// The fixed description goes to the client, with the Hibernate exception attached as
			// the cause.
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		} catch (NullPointerException npe) {
			// Any NullPointerException in the block, including one from missing nested input
			// objects, is logged with its stack trace at info level. The client gets only a
			// generic RemoteException.
			StringWriter sw = new StringWriter();
			npe.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
			throw new RemoteException("Internal Server Error");
		}
	}

	/**
	 * Submit (create) new RapX Request.
	 * @param requestData
	 * @throws RemoteException
	 */
	public Request submitRequest(RequestEditableData requestData) throws RemoteException, PermissionDeniedFault {
		// The new request always belongs to the logged-in role's host organisation, whatever the
		// input holds.
		try {
			// get role
			Role role = getRole();

			// find Client/Supplier org
			Organisation supplier = role.getHostOrg();

			// create real Request
			com.selsarel.da.request.Request r = new com.selsarel.da.request.Request();

			// set up it's supplier
			r.setSupplier(supplier);

			// set up all other fields using private helper method
			setFieldsInRapxRequest(role, supplier, r, requestData);

			// add request to database using actions
			RequestActions.addRequest(r, role, false);

			// exporting it
			return Utils.exportRequest(r);
		} catch (HibernateException he) {
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		} catch (NullPointerException npe) {
			StringWriter sw = new StringWriter();
			npe.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
			throw new RemoteException("Internal Server Error");
		}
	}

	/**
	 * Updates existing RapX Request.
	 * @param request
	 * @throws RemoteException
	 */
	public Request updateRequest(Request request) throws RemoteException, PermissionDeniedFault {
		try {
			// get role
			Role role = getRole();

			// find Client/Supplier org
			Organisation supplier = role.getHostOrg();

			// lookup existing request
			com.selsarel.da.request.Request r = supplier.getRequestById(request.getId());
			// Requests are looked up through the role's host organisation. A null request object
			// raises NullPointerException here, which becomes "Internal Server Error".
			Utils.checkNull(r, "Request not found.", request.getId());

			// get RequestEditableData
			RequestEditableData requestData = request.getEditable();
			// Updates need the editable part; the id alone is not enough.
			Utils.checkNull(requestData, "Request.getEditable() must be not null.");

			// set up all fields except non editable using private helper method
			setFieldsInRapxRequest(role, supplier, r, requestData);

			// update request using actions
			RequestActions.updateRequest(r, role);

			// exporting it
			return Utils.exportRequest(r);
		} catch (HibernateException he) {
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		} catch (NullPointerException npe) {
			StringWriter sw = new StringWriter();
			npe.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
			throw new RemoteException("Internal Server Error");
		}
	}

	/**
	 * Sets up all editable fields of Request
	 * @param role
	 * @param supplier
	 * @param r
	 * @param requestData
	 */
	private final void setFieldsInRapxRequest(Role role, Organisation supplier, com.selsarel.da.request.Request r, RequestEditableData requestData) throws HibernateException, RemoteException {
		r.setPriv(requestData.isPriv());
		// If no author is given, the logged-in user becomes the author. On update this also
		// replaces an existing author.
		if (requestData.getAuthor() != null) {
			User author = Utils.lookupUserByIdOrLogin(supplier, requestData.getAuthor(), "Request Author");
			r.setAuthor(author);
		} else {
			r.setAuthor(role.getUser());
		}

		System.out.println("Category " + requestData.getCategory());
		Utils.checkNull(requestData.getCategory(), "Category has not been specified");
		Category cat = Utils.lookupCategory(supplier, requestData.getCategory());
		// getId() is only reached after the check above. The lookup result is checked separately,
		// so an unknown category is reported with its id.
		Utils.checkNull(cat, "Category not found.", requestData.getCategory().getId());
		r.setCategory(cat);

		System.out.println("Priority " + requestData.getPriority());
		Utils.checkNull(requestData.getPriority(), "Priority has not been specified");
		Priority pr = Utils.lookupPriority(supplier, requestData.getPriority());
		Utils.checkNull(pr, "Priority not found.", requestData.getPriority().getId());
		r.setPriority(pr);

		System.out.println("Type " + requestData.getType());
		Utils.checkNull(requestData.getType(), "Type has not been specified");
		RequestType rt = Utils.lookupRequestType(supplier, requestData.getType());
		Utils.checkNull(rt, "Type not found.", requestData.getType().getId());
		r.setType(rt);

		// The responsible user is only changed when one is supplied. On update, leaving it out
		// keeps the current one.
		if (requestData.getResponsibleUser() != null) {
			User resp = Utils.lookupUserByIdOrLogin(supplier, requestData.getResponsibleUser(), "Responsible User");
			r.setResponsibleUser(resp);
		}

		// These values are copied as given, null included, so on update an omitted value
		// overwrites the stored one.
		r.setTitle(requestData.getTitle());
		r.setDescription(requestData.getDescription());

		// set discussion
		boolean discussion = false;
		// A null flag means false, so on update an omitted flag clears discussion. faq below works
		// the same way.
		if (requestData.getDiscussion() != null) {
			discussion = requestData.getDiscussion().booleanValue();
		}
		r.setDiscussion(discussion);

		// set faq
		boolean faq = false;
		if (requestData.getFaq() != null) {
			faq = requestData.getFaq().booleanValue();
		}
		r.setFaq(faq);


		r.setInternalSupRefId(requestData.getInternalSupplierReferenceID());
		r.setEstimateCost(requestData.getEstimatedCost());
		r.setPerceivedValue(requestData.getPerceivedValue());
		r.setRequiredByDate(requestData.getRequiredByDate());

		// set resolution if has any
		if (requestData.getResolution() != null) {
			r.setResolution(requestData.getResolution().getText());
			r.setResolutionDate(requestData.getResolution().getDate());
			User author = Utils.lookupUserByIdOrLogin(supplier, requestData.getResolution().getAuthor(), "Resolution author");
			r.setResolutionUser(author);
		}
	}

	/**
	 * Sets status of Request to "Closed", StatusCode: 50
	 * @param request
	 * @throws RemoteException
	 */
	public Request closeRequest(Request request) throws RemoteException, PermissionDeniedFault {
		// Code 50 is "Closed", as the Javadoc above states.
		return setRequestStatus(request, 50);
	}

	/**
	 * Private helper method.
	 * @param request
	 * @param newStatusCode
	 * @throws PermissionDeniedFault
	 */
	private final Request setRequestStatus(Request request, int newStatusCode) throws PermissionDeniedFault, RemoteException {
		try {
			// get role
			Role role = getRole();

			// find Client/Supplier org
			Organisation supplier = role.getHostOrg();

			// lookup existing request
			com.selsarel.da.request.Request r = supplier.getRequestById(request.getId());
			Utils.checkNull(r, "Request not found.", request.getId());

			// set a new status
			r.setStatus(supplier.getRequestStatusByCode(newStatusCode));

			// update request using actions
			RequestActions.updateRequest(r, role);

			// exporting it
			return Utils.exportRequest(r);
		} catch (HibernateException he) {
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		} catch (NullPointerException npe) {
			StringWriter sw = new StringWriter();
			npe.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
			throw new RemoteException("Internal Server Error");
		}
	}

	/**
	 * Sets status of Request to "Sign off", StatusCode: 45
	 * @param request
	 * @throws RemoteException
	 */
	public Request signOffRequest(Request request) throws RemoteException, PermissionDeniedFault {
		return setRequestStatus(request, 45);
	}

	/**
	 * Sets status of Request to "Allocated", StatusCode: 40
	 * @param request
	 * @throws RemoteException
	 */
	public Request allocateRequest(Request request, com.selsarel.webservice.rapx.User responsibleUser) throws RemoteException, PermissionDeniedFault {
		try {
			// get role
			Role role = getRole();

			// find Client/Supplier org
			Organisation supplier = role.getHostOrg();

			// lookup existing request
			com.selsarel.da.request.Request r = supplier.getRequestById(request.getId());
			Utils.checkNull(r, "Request not found.", request.getId());

			// set a new status
			r.setStatus(supplier.getRequestStatusByCode(com.selsarel.da.request.RequestStatus.STATUS_OPEN));

			// set Responsible user from parameter
			Utils.checkNull(responsibleUser, "ResponsibleUser must be not null.");
			// The responsible user is required here, unlike in submitRequest and updateRequest.
			User resp = Utils.lookupUserByIdOrLogin(supplier, responsibleUser, "Responsible User");
			r.setResponsibleUser(resp);

			// allocate request using actions
			RequestActions.allocate(r, resp, role);

			// exporting it
			return Utils.exportRequest(r);
		} catch (HibernateException he) {
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		} catch (NullPointerException npe) {
			StringWriter sw = new StringWriter();
			npe.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
			throw new RemoteException("Internal Server Error");
		}
	}

	/**
	 * Sets status of Request to "Approved", StatusCode: 30
	 * @param request
	 * @throws RemoteException
	 */
	public Request approveRequest(Request request) throws RemoteException, PermissionDeniedFault {
		return setRequestStatus(request, 30);
	}

	/**
	 * Sets status of Request to "Client approved", StatusCode: 20
	 * @param request
	 * @throws RemoteException
	 */
	public Request clientApproveRequest(Request request) throws RemoteException, PermissionDeniedFault {
		return setRequestStatus(request, 20);
	}

	/**
	 * Sets status of Request using specified RequestStatus.
	 * @param request
	 * @param status
	 * @throws RemoteException
	 */
	public Request setRequestStatus(Request request, RequestStatus status) throws RemoteException, PermissionDeniedFault {
		// A null status or a status without a code throws NullPointerException here, before the
		// helper's try block, so it reaches the caller as is and is not turned into a
		// RemoteException.
		return setRequestStatus(request, status.getCode().getValue());
	}

	/**
	 * Add comments to Request
	 * @param request
	 * @param user
	 * @param comment
	 * @param confidential
	 * @throws RemoteException
	 */
	public RequestComment addRequestComment(Request request, com.selsarel.webservice.rapx.User user, String comment, Boolean confidential) throws RemoteException, PermissionDeniedFault {
		try {
			// get role
			Role role = getRole();

			// find Client/Supplier org
			Organisation supplier = role.getHostOrg();

			// lookup request
			com.selsarel.da.request.Request r = supplier.getRequestById(request.getId());
			Utils.checkNull(r, "Request not found.", request.getId());

			// lookup comment's author
			Utils.checkNull(user, "user must be not null.");
			User u = Utils.lookupUserByIdOrLogin(supplier, user, "Comment author");

			// construct RequestComment
			com.selsarel.da.request.RequestComment rc = new com.selsarel.da.request.RequestComment();
			rc.setAuthor(u);
			rc.setComment(comment);
			rc.setRequest(r);
			// The timestamp is the server time of the call, not a value from the client.
			rc.setTimestamp(new Date());
			// A null confidential flag is treated as false.
			rc.setConfidential(confidential != null && confidential.booleanValue());

			// add comment via actions
			RequestActions.addComment(r, rc, role);

			// return it as webservice object
			return Utils.exportRequestComment(rc);
		} catch (HibernateException he) {
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		} catch (NullPointerException npe) {
			StringWriter sw = new StringWriter();
			npe.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
			throw new RemoteException("Internal Server Error");
		}
	}

	/**
	 * Adds support to Request
	 * @throws RemoteException
	 */
	public RequestVote addRequestVote(Request request, com.selsarel.webservice.rapx.User user, com.selsarel.webservice.rapx.Priority priority, String comment) throws RemoteException, PermissionDeniedFault {
		try {
			// get role
			Role role = getRole();

			// find Client/Supplier org
			Organisation supplier = role.getHostOrg();

			// lookup request
			com.selsarel.da.request.Request r = supplier.getRequestById(request.getId());
			Utils.checkNull(r, "Request not found.", request.getId());

			// lookup support voter
			Utils.checkNull(user, "user must be not null.");
			User u = Utils.lookupUserByIdOrLogin(supplier, user, "Vote author");

			// lookup priority for the vote
			Utils.checkNull(priority, "Priority has not been specified");
			Priority pr = Utils.lookupPriority(supplier, priority);
			// The vote's priority must exist for the host organisation.
			Utils.checkNull(pr, "Priority not found.", priority.getId());

			// construct RequestSupport
			RequestSupport rs = new RequestSupport();
			rs.setAuthor(u);
			rs.setComment(comment);
			rs.setPriority(pr);
			rs.setRequest(r);
			rs.setTimestamp(new Date());

			// add support via actions
			RequestActions.addRequestSupport(r, rs, role);

			// return it as webservice object
			return Utils.exportRequestVote(rs);
		} catch (HibernateException he) {
			throw new RemoteException(HIBENATE_EXCEPTION_DESCR, he);
		} catch (NullPointerException npe) {
			StringWriter sw = new StringWriter();
			npe.printStackTrace(new PrintWriter(sw));
			logMessage(sw.toString());
			throw new RemoteException("Internal Server Error");
		}
	}

	/**
	 * Logs into RapX Server. Only works when a single supplier is configured.
	 * @param username
	 * @param password
	 */
	public com.selsarel.webservice.rapx.User login(String username, String password) throws RemoteException, InvalidLoginFault {
		try {
			// A null result means there is not exactly one supplier, and login is refused.
			SupplierData sd = SupplierUtils.getSingleSupplier();
			if (sd == null)
				throw new InvalidLoginFault("Cannot login into multi supplier environment");
			Organisation supplier = sd.getSupplier();

			// validate credentials
			Role role = SessionUtils.login(username, password, supplier);
			// Valid credentials are not enough; the role must be a supplier user or a client user.
			if ((role == null) || (!role.isSupplierUser() && !role.isClientUser())) {
				throw new InvalidLoginFault("Authorization failed. Username and/or passowrd is invalid");
			}

			// keep it under session
			MessageContext ctx = MessageContext.getCurrentContext();
			// Without this, Axis keeps no session between calls, and getRole would find no Role on
			// the next request.
			ctx.setMaintainSession(true);
			Session session = ctx.getSession();
			// Stored under ROLE, the key that getRole and logout read.
			session.set(ROLE, role);

			// return user
			return Utils.exportUser(role.getUser());
		} catch (HibernateException he) {
			logError(he);
			// Database failures during login reach the client as InvalidLoginFault, not
			// RemoteException, and the cause is only logged.
			throw new InvalidLoginFault("Internal Server Error");
		}
	}

	/**
	 * Logout from RapX Server. If already logged out - it has no effect.
	 * @throws RemoteException
	 */
	public void logout() throws RemoteException {
		MessageContext ctx = MessageContext.getCurrentContext();
		Session session = ctx.getSession();
		if (session != null) {
			// Only a stored Role is removed; other session attributes stay.
			Object r = session.get(ROLE);
			if (r instanceof Role) {
				session.remove(ROLE);
			}
		}
	}

	private final void logError(Exception e) {
		org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(RapXPortSoapBindingImpl.class.getName());
		log.error(e);
	}

	private final void logMessage(String message) {
		org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(RapXPortSoapBindingImpl.class.getName());
		log.info(message);
	}
	/**
	 * Private method used by most of operation exported in this class.
	 * It takes role from Session context.
	 * @throws PermissionDeniedFault
	 */
	private final Role getRole() throws PermissionDeniedFault {
		// get Session and test if user has logged in
		MessageContext ctx = MessageContext.getCurrentContext();
		Session session = ctx.getSession();
		// The session is null when the client does not keep the session from login. A value under
		// ROLE that is not a Role also counts as not logged in.
		if (session != null) {
			Object r = session.get(ROLE);
			if (r instanceof Role) {
				return (Role) r;
			}
		}

		// Error!
		throw new PermissionDeniedFault("Not logged in.");
	}
}
