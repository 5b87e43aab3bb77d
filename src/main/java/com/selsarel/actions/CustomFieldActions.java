/*
 * Creates, updates and deletes custom field records, each inside its own transaction on the
 * thread's current Hibernate session. A failed Hibernate call rolls back and rethrows. Adding a
 * field gives it the lowest free number among the host organisation's fields with the same usage.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.CustomField;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class CustomFieldActions {	
	public static void addCustomField(CustomField cf, Role role) throws HibernateException {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();

			// The gap search below relies on this list coming back in ascending number order.
			List cfList = CustomField.getCustomFields(role.getHostOrg().getId(), cf.getUsedFor(), "number", true, false);
			if(cfList == null || cfList.size() == 0) {
				cf.setNumber(1);
			} else {
				// find out lowest number available
				int i=1;
				for (Iterator it = cfList.iterator(); it.hasNext();) {
					CustomField c = (CustomField) it.next();
					// Stops at the first gap; for numbers 1, 2, 4 the loop ends with i at 3, and
					// for 1, 2, 3 it runs out with i at 4.
					if(c.getNumber() != i) break;
					++i;
				}
				cf.setNumber(i);
			}

			session.save(cf);
			tx.commit();
		} catch (HibernateException he) {
			// The transaction is null only when opening the session or transaction failed.
			if (tx != null)
				tx.rollback();
			throw he;
		}
	}

	public static void updateCustomField(CustomField cf) throws HibernateException {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();

			session.update(cf);
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null)
				tx.rollback();
			throw he;
		}
	}

	public static void deleteCustomField(CustomField cf) throws HibernateException {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();

			List choices = cf.getChoices();
			if(choices != null) {
				// Choices are deleted first, in the same transaction, so they are not left
				// pointing at a removed field.
				CustomFieldChoiceActions.deleteChoices(choices);
			}
			String usedFor = cf.getUsedFor();
			if("req".equals(usedFor)) {
			}
			session.delete(cf);
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null)
				tx.rollback();
			throw he;
		}
	}
}
