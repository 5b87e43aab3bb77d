/*
 * Adds to the users collection every user tied, through a ClientUser record, to a client
 * organisation whose supplier is the event's supplier. handleEvent builds the query fragment and
 * passes it, with the collection, to the inherited addResult. A HibernateException is rethrown
 * wrapped in ProcessingException.
 */
package com.selsarel.notify.selector;

import com.selsarel.da.Organisation;
import com.selsarel.notify.ConfigurationException;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.ProcessingException;
import com.selsarel.query.QueryFragment;

import java.util.Collection;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class AllClientUsersSelector extends Selector {

	public AllClientUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final QueryFragment qf = getClientUsersQF(evt.getSupplier());
			addResult(qf, users);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	private final QueryFragment getClientUsersQF(final Organisation supplier) {
		final QueryFragment fragment = new QueryFragment().select("u");
		// On first use the class is found by its array name: ClientUser[] is loaded, and its
		// component type ClientUser is cached in the static field, so later calls skip the lookup.
		final QueryFragment qf = fragment.from(clientUserClass != null ? clientUserClass
				: (clientUserClass = loadClass("[Lcom.selsarel.da.ClientUser;",
						false)), "cu").innerJoin("cu", "user", "u").innerJoin(
				"cu", "clientOrg", "co");
		qf.getWhereClause().eq("co.supplier.id", supplier.getId());
		return qf;
	}

	/**
	 * Takes no settings from its element.
	 */
	public void configure(final Element elem) throws ConfigurationException {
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

	static Class clientUserClass;
}
