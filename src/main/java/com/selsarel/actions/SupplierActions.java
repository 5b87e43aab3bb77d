/*
 * Writes supplier records in transactions on the current Hibernate session. addSupplier saves a
 * new organisation with its management and supplier data, then builds the search index.
 * updateSupplierWithSD changes only the anonymous user of the supplier data. Both methods roll
 * back and rethrow on a HibernateException.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.ManagementData;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.index.Helper;

import java.io.IOException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class SupplierActions {

	/**
	 * Saves the supplier organisation with its management and supplier data (SupplierData.insert
	 * creates the supplier's defaults), links them, then builds the supplier's empty search index.
	 */
	public static void addSupplier(Organisation org, ManagementData md, SupplierData sd) throws HibernateException, IOException
	{
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			// The organisation is saved first so that it is persistent before md and sd are made
			// to point at it.
			session.save(org);
			md.setSupplier(org);
			session.save(md);
			sd.setSupplier(org);
			org.setSupplierData(sd);
			org.setManagementData(md);
			sd.insert(session);
			tx.commit();
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
		// Runs only after a successful commit, so an IOException here leaves the committed
		// supplier in place.
		Helper.reIndexAll(org.getId());
	}

	public static void updateSupplierWithSD(Organisation s, SupplierUserRole role, User anonUser) throws HibernateException
	{
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			SupplierData sd = s.getSupplierData();
			sd.setAnonymousUser(anonUser);
			session.update(sd);
			tx.commit();
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
	}
}
