/*
 * Shared base for request selectors. getRequest resolves the event's item number to a Request
 * through the event's supplier and sets its status to the code carried in the event. The helper
 * methods bind Selector's generic query builders to RequestTracking rows and the reqWatchMode
 * category field.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.WatchMode;
import com.selsarel.da.request.Request;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.query.QueryFragment;

import net.sf.hibernate.HibernateException;

public abstract class RequestSelector extends Selector {
	public static Request getRequest(NotificationEvent evt) throws HibernateException {
		Request req = evt.getSupplier().getRequestByNo(evt.getItemId().intValue());
		if (req != null) {
			// The status is replaced in memory from evt.getExtra(), so subclass status checks see
			// the event's status rather than the loaded one. A missing request is returned as
			// null, untouched.
			req.setStatus(evt.getSupplier().getRequestStatusByCode(evt.getExtra()));
		}
		return req;
	}

	protected QueryFragment getRequestQF(Request req, WatchMode watchMode) {
		// Loads RequestTracking once through its array class name and caches it in
		// requestTrackingClass for later calls.
		return getQF(req.getSupplier(), req.getId(), watchMode, requestTrackingClass == null ? requestTrackingClass = loadClass("[Lcom.selsarel.da.request.RequestTracking;", false) : requestTrackingClass, "request");
	}

	protected QueryFragment getRequestClQF(Request req, WatchMode watchMode) {
		// A null client means addClientUserFilter adds no organisation condition, so every client
		// user of the supplier qualifies.
		return this.getRequestClQF(req, null, watchMode, false);
	}

	protected QueryFragment getRequestClQF(Request req, Organisation client, WatchMode watchMode,
			boolean invertClient) {
		return getClQF(req.getSupplier(), req.getId(), client, watchMode, invertClient, requestTrackingClass == null ? requestTrackingClass = loadClass("[Lcom.selsarel.da.request.RequestTracking;", false) : requestTrackingClass, "request");
	}

	protected QueryFragment getCatSupplierRequestQF(Category cat, WatchMode watchMode) {
		// reqWatchMode names the CategoryOptions field that is compared against the watch mode.
		return super.getCatSupplierQF(cat, "reqWatchMode", watchMode);
	}

	protected QueryFragment getCatClientRequestQF(Category cat, WatchMode watchMode, Organisation client,
			boolean invertClient) throws HibernateException {
		return super.getCatClientQF(cat, "reqWatchMode", watchMode, client, invertClient);
	}

	static Class requestTrackingClass;

	/**
	 * With keepArray false this returns the component type, turning an array class name like the
	 * ones above into its element class. A missing class becomes a NoClassDefFoundError with the
	 * original exception as cause.
	 */
	static Class loadClass(String className, boolean keepArray) {
		try {
			Class c = Class.forName(className);
			return keepArray ? c : c.getComponentType();
		} catch (ClassNotFoundException cnfE) {
			NoClassDefFoundError ncdfE = new NoClassDefFoundError();
			ncdfE.initCause(cnfE);
			throw ncdfE;
		}
	}
}
