package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.CustomFieldChoice;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class CustomFieldChoiceActions {
	/**
	 * Deletes the given choices in the current session; the caller holds the transaction.
	 */
	public static void deleteChoices(List choices) throws HibernateException {
		Session session = HibernateUtil.currentSession();
		// Each choice's custom field is evicted from the session first, so the session stops
		// tracking it while its choices are deleted.
		for (Iterator it = choices.iterator(); it.hasNext();) {
			CustomFieldChoice ch = (CustomFieldChoice) it.next();
			session.evict(ch.getCustomField());
			session.delete(ch);
		}
	}
}
