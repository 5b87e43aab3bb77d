/*
 * Static operations that change categories on behalf of a role. Each first checks that the role
 * may modify every category involved, then saves, deletes, updates or reorders it. It then drops
 * the supplier's cached category tree so the next read rebuilds it. Add, delete, update and the
 * two single-step moves also queue a category event tagged with an action code. Add, delete and
 * update run in a transaction on the thread's current Hibernate session; the moves and placements
 * leave persistence to the Category methods.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.notify.CategoryEvent;
import com.selsarel.notify.EventQueue;
import com.selsarel.tree.CategoryTree;

import java.util.Date;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class CategoryActions {
	
	protected static void checkPermission(Role role, Category cat) {
		PermissionsCheck.checkModifyPermission(role, cat);
	}

	public static void addCategory(Category cat, Role role) throws HibernateException
 {
		checkPermission(role, cat);
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			// Both timestamps get their own Date, so they may differ by a millisecond.
			cat.setUpdated(new Date());
			cat.setCreated(new Date());
			s.save(cat);
			tx.commit();
			// The cache is keyed here by the role's host organisation id, not the category's
			// supplier id.
			CategoryTree.invalidateSupplier(role.getHostOrg().getId());
		} catch (HibernateException he) {
			// The transaction is null only when beginTransaction itself threw.
			if(tx != null) tx.rollback();
			throw he;
		}
		// Reached only after a commit, since any Hibernate failure is rethrown above, so no event
		// is queued for a failed save.
		CategoryEvent ce = new CategoryEvent("CADD", role, cat);
		EventQueue.getQueue().enqueueEvent(ce);
	}
	
	public static void deleteCategory(Category cat, Role role) throws HibernateException
 {
		checkPermission(role, cat);
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			s.delete(cat);
			tx.commit();
			CategoryTree.invalidateSupplier(cat.getSupplier().getId());
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
		CategoryEvent ce = new CategoryEvent("CDEL", role, cat);
		EventQueue.getQueue().enqueueEvent(ce);
	}
	
	public static void updateCategory(Category cat, Role role) throws HibernateException
 {
		checkPermission(role, cat);
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			s.update(cat);
			// A restriction of 0 removes every ClientCategory link to this category in the same
			// transaction, so the update and the cleanup commit or roll back together.
			if(cat.getRestriction() == 0)
				s.delete("from com.selsarel.da.ClientCategory cc where cc.category.id=?", cat.getId(), Hibernate.INTEGER);
			tx.commit();
			CategoryTree.invalidateSupplier(cat.getSupplier().getId());
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
		CategoryEvent ce = new CategoryEvent("CUPD", role, cat);
		EventQueue.getQueue().enqueueEvent(ce);
		
	}

	
	public static void moveDown(Category cat, Role role) throws Exception
	{
		checkPermission(role, cat);
		// Reordering and its persistence are left to Category; no transaction is opened here.
		cat.moveDown();
		CategoryTree.invalidateSupplier(cat.getSupplier().getId());
		CategoryEvent ce = new CategoryEvent("CUPD", role, cat);
		EventQueue.getQueue().enqueueEvent(ce);
	}
	
	public static void moveUp(Category cat, Role role) throws Exception
	{
		checkPermission(role, cat);
		cat.moveUp();
		CategoryTree.invalidateSupplier(cat.getSupplier().getId());
		CategoryEvent ce = new CategoryEvent("CUPD", role, cat);
		EventQueue.getQueue().enqueueEvent(ce);
	}
	
	public static void placeAfter(Category otherCat, Category category, Role role) throws Exception
	{
		checkPermission(role, category);
		// Both categories must pass, since the move changes the position of one relative to the
		// other.
		checkPermission(role, otherCat);
		category.placeAfter(otherCat);
		CategoryTree.invalidateSupplier(category.getSupplier().getId());
	}

	public static void placeAsFirstChildOf(Category otherCat, Category category, Role role) throws Exception
	{
		checkPermission(role, category);
		checkPermission(role, otherCat);
		category.placeAsFirstChildOf(otherCat);
		CategoryTree.invalidateSupplier(category.getSupplier().getId());
	}
}
