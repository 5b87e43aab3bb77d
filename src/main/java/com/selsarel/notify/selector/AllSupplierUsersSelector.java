/*
 * Adds to the users collection every user whose own organisation is the event's supplier. It
 * queries User u filtered on u.org.id and passes the fragment to the inherited addResult.
 * Hibernate failures come back as ProcessingException, and the User class is looked up once and
 * kept in a static field.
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

public class AllSupplierUsersSelector extends Selector {

	public AllSupplierUsersSelector() {
	}

	public void handleEvent(final Collection users, final NotificationEvent evt)
			throws ProcessingException {
		try {
			final QueryFragment qf = getSupplierUsersQF(evt.getSupplier());
			addResult(qf, users);
		} catch (final HibernateException he) {
			throw new ProcessingException(he);
		}
	}

	private final QueryFragment getSupplierUsersQF(final Organisation supplier) {
		final QueryFragment fragment = new QueryFragment().select("u");
		// Loading User[] and taking its component type yields User, and the result is cached in
		// userClass, so Class.forName runs only while the field is null.
		final QueryFragment qf = fragment.from(userClass != null ? userClass : (userClass = loadClass(
				"[Lcom.selsarel.da.User;", false)), "u");
		qf.getWhereClause().eq("u.org.id", supplier.getId());
		return qf;
	}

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

	static Class userClass;
}
