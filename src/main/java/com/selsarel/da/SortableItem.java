package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.util.HibernateGet;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Base class for items kept in a supplier's list ordered by listPos.
 *
 */
public class SortableItem
{
	//-----------------------------------------------------------------------
	//	DOMAIN PROPERTIES
	//-----------------------------------------------------------------------
    protected int listPos;
	protected Organisation supplier;	// the supplier the list belongs to
    //-----------------------------------------------------------------------
	
	//-----------------------------------------------------------------------
	//	INTERNAL METHODS
	//-----------------------------------------------------------------------
	/**
	 * Not for general use - internal method used by insertToList() and
	 * removeFromList(). Sets listPos of the items to 1, 2, 3... in list order.
	 *
	 * @param itemsList List - the list to be renumbered.
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	protected static void renumberList( List itemsList ) throws HibernateException
	{
		// Numbering starts at 1 to match the 1-based listPos used by insertToList and
		// removeFromList.
		int i = 1;
		Iterator it = itemsList.iterator();
		while ( it.hasNext() ) {
			SortableItem si = (SortableItem) it.next();
			si.setListPos(i);
			i++;
		}
	}
	//-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
	//	ACCESSORS
	//-----------------------------------------------------------------------
    public int getListPos() { return this.listPos; }
    public void setListPos(int listPos) { this.listPos = listPos; }

	public Organisation getSupplier() { return this.supplier; }
	public void setSupplier(Organisation supplier) { this.supplier = supplier; }
	//
    //	END ACCESSORS
    //-----------------------------------------------------------------------

	/**
	 * Update sortable list items at once (by saveOrUpdate()), after
	 * the list has changed somehow, i.e. the listPos field of each item has
	 * changed.
	 *
	 * @param itemsList List - the list to be updated.
	 * @param s Session - the session to be used (controlled by the caller). It is
	 * an error if Session is null.
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static void updateList( List itemsList, Session s ) throws HibernateException
	{
		Iterator it = itemsList.iterator();
		while ( it.hasNext() ) {
			SortableItem si = (SortableItem) it.next();
			// Items from a list that was evicted, as in getPriorities, are reattached here by
			// saveOrUpdate.
			s.saveOrUpdate(si);
		}
	}
	
	/**
	 * Insert new SortableItem into the items list. The items are to be sorted by
	 * listPos field, no checks are performed.
	 *
	 * @param itemsList List - the original list. I can be empty.
	 * @param newItem SortableItem - the item to be added. Must have some listPos set up.
	 * 
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static void insertToList( List itemsList, SortableItem newItem ) throws HibernateException
	{
		// listPos is 1-based, so an item with listPos 1 goes to index 0. On an empty list only
		// listPos 1 is accepted; any position beyond size()+1 throws IndexOutOfBoundsException.
		itemsList.add(newItem.getListPos()-1, newItem);
		// Renumbering has to happen before the save so that every stored listPos matches the new
		// order, for example 1, 2, 3, 4 after an item is inserted at position 2.
		renumberList(itemsList);
		// we need to update in Hibernate
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try
		{
			tx = s.beginTransaction();
				updateList(itemsList, s);
			tx.commit();
		}
		catch (HibernateException he)
		{
			// On failure the in-memory list keeps the inserted item and its new numbering even
			// though the database change was rolled back.
			if (tx != null) tx.rollback();
			throw he;
		}
		// must EXPLICITLY evict the items so as they may reload their listPos when
		// otherwise referenced.
		HibernateGet.evictAll(itemsList, s);
	}
	
	/**
	 * Update list after one item was removed. The method only reorders the list,
	 * deletes the item and issues updates without committing any transaction.
	 *
	 * @param itemsList List - the list to be updated.
	 * @param si SortableItem - the item to be removed; its listPos (1-based) gives its
	 * place in the list.
	 * @param s Session - the session to be used (controlled by the caller).
	 *
	 * @throws net.sf.hibernate.HibernateException - propagated as is
	 */
	public static void removeFromList( List itemsList, SortableItem si, Session s )
		throws HibernateException
	{
		// The item is found by its listPos, not by identity, so si.getListPos() must match its
		// place in the list. Only the list element is removed, not si itself if they differ.
		itemsList.remove(si.getListPos()-1);
		renumberList(itemsList);
		// The delete and the updates are only queued in the caller's session; nothing is committed
		// here.
		s.delete(si);
		updateList(itemsList, s);
		// the session eviction must be done by the caller
	}
}
