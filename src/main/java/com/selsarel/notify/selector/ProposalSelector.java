/*
 * Base for proposal selectors: it loads the proposal an event names and builds the query fragments
 * that subclasses hand to addResult. getProposal looks the proposal up by number on the event's
 * supplier and replaces its status with the one coded in the event's extra value. Item-level
 * builders resolve ProposalTracking once into a shared static field and delegate to the inherited
 * getQF or getClQF with the association name proposal. Category builders delegate with the
 * property propWatchMode.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.WatchMode;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.query.QueryFragment;

import net.sf.hibernate.HibernateException;

public abstract class ProposalSelector extends Selector {

	protected ProposalSelector() {
	}

	/**
	 * Static, so the author and owner selectors use it without a watch mode. Returns null when no
	 * proposal has that number, and subclasses' status checks read the status set here.
	 */
	public static Proposal getProposal(final NotificationEvent evt)
			throws HibernateException {
		final Proposal prop = evt.getSupplier().getProposalByNo(
				evt.getItemId().intValue());
		if (prop != null)
			prop.setStatus(evt.getSupplier().getProposalStatusByCode(
					evt.getExtra()));
		return prop;
	}

	protected QueryFragment getProposalQF(final Proposal prop,
			final WatchMode watchMode) {
		final Organisation supplier = prop.getSupplier();
		final Integer id = prop.getId();
		final Class c = proposalTrackingClass != null ? proposalTrackingClass
				: (proposalTrackingClass = loadClass(
						"[Lcom.selsarel.da.proposal.ProposalTracking;", false));
		return getQF(supplier, id, watchMode, c, "proposal");
	}

	/**
	 * Same as the four-argument form with a null client and invertClient false.
	 */
	protected QueryFragment getProposalClQF(final Proposal prop,
			final WatchMode watchMode) {
		return getProposalClQF(prop, null, watchMode, false);
	}

	protected QueryFragment getProposalClQF(final Proposal prop,
			final Organisation client, final WatchMode watchMode,
			final boolean invertClient) {
		final Organisation supplier = prop.getSupplier();
		final Integer id = prop.getId();
		final Class c = proposalTrackingClass != null ? proposalTrackingClass
				: (proposalTrackingClass = loadClass(
						"[Lcom.selsarel.da.proposal.ProposalTracking;", false));
		return getClQF(supplier, id, client, watchMode, invertClient, c,
				"proposal");
	}

	protected QueryFragment getCatSupplierProposalQF(final Category cat,
			final WatchMode watchMode) {
		return getCatSupplierQF(cat, "propWatchMode", watchMode);
	}

	protected QueryFragment getCatClientProposalQF(final Category cat,
			final WatchMode watchMode, final Organisation client,
			final boolean invertClient) throws HibernateException {
		return getCatClientQF(cat, "propWatchMode", watchMode, client,
				invertClient);
	}

	// Loads the named class; unless arrayType is set, the element type of the array class is returned.
	static Class loadClass(final String name, final boolean arrayType) {
		try {
			Class c = Class.forName(name);
			if (!arrayType)
				c = c.getComponentType();
			return c;
		} catch (final ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	static Class proposalTrackingClass;
}
