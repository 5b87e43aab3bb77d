package com.selsarel.util;

import com.selsarel.HibernateUtil;
import com.selsarel.Utils;
import com.selsarel.query.QueryFragment;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

/**
 * Subclasses supply the query in get, and getOne returns its first row. Sessions come from
 * HibernateUtil.currentSession and are never closed here.
 */
public abstract class HibernateGet
{
	protected abstract List get(Session s, Object[] params) throws HibernateException;

	/**
	 * Evicts by default.
	 */
	public Object getOne(Object[] params)  throws HibernateException 
    {
    	return getOne(params,true);
    }
    /**
     * Returns null when nothing matches. Evicting detaches the row, so later changes to it are not
     * written back on flush or commit. Pass false only when the row is to be modified and saved.
     */
    public Object getOne(Object[] params, boolean evict)  throws HibernateException 
    {
    	Session s = HibernateUtil.currentSession();
		Object obj = null;
		List list = get(s, params);
		
		if (list.size() > 0) 
    	{
    		obj = list.get(0);
			if (evict)
    			s.evict(obj);
    	}	
    	    
    	return obj;
    }

	public static Object getOne(String hql, int id)  throws HibernateException 
	{
		return getOne(hql,id,true);
	}

	public static Object getOne(String hql, int id, boolean evict)  throws HibernateException 
	{
        // The id is bound as the single positional Integer parameter, so the HQL must contain
        // exactly one "?".
        return getOne(hql, new Object[] { new Integer(id) }, new Type[] { Hibernate.INTEGER }, evict);
	}

    public static Object getOne(String hql, Object[] params, Type[] types)  throws HibernateException 
    {
    	return getOne(hql, params, types,true);
    }
    
	/**
	 * Shared by the static getOne variants: returns the first element, or null on an empty list.
	 * The other rows stay attached to the session.
	 */
	public static Object returnOne(List list, Session s, boolean evict) throws HibernateException
	{
		Object obj = null;
		
		if (list.size() > 0) 
		{
			obj = list.get(0);
			if (evict)
				s.evict(obj);
		}
		
		return obj;
	}

    public static Object getOne(String hql, Object[] params, Type[] types, boolean evict)  throws HibernateException 
    {
        Session s = HibernateUtil.currentSession();
        List list = s.find(hql, params, types);
		return returnOne(list,s,evict);    	
    }

    public static List getMany(String hql)  throws HibernateException 
    {
    	return getMany(hql,true);
    }
    
	public static List getMany(String hql, boolean evict)  throws HibernateException 
	{
        // Empty arrays run HQL that takes no parameters.
        return getMany(hql, new Object[] { }, new Type[] { }, evict);
	}

	public static List getMany(String hql, int id)  throws HibernateException 
	{
		return getMany(hql,id,true);
	}

	public static List getMany(String hql, int id, boolean evict)  throws HibernateException 
	{
		return getMany(hql, new Object[] { new Integer(id) }, new Type[] { Hibernate.INTEGER }, evict);
	}

    public static List getMany(String hql, Object[] params, Type[] types)  throws HibernateException 
    {
    	return getMany(hql, params, types,true);
    }

    public static List getMany(String hql, Object[] params, Type[] types, boolean evict)  throws HibernateException 
    {
    	Session s = HibernateUtil.currentSession();
    	List list = s.find(hql, params, types);
    	
    	// With evict false every row stays in the session and is flushed with it.
    	if (list.size() > 0 && evict) 
    		evictAll(list,s);
    	    	
    	return list;
    }

    /**
     * this function removes all items retrieved from Session object
     * Should be used immediately after select, if no modifications are going to be made to retrieved objects;
     * otherwise Hibernate attempts to update objects automatically upon commiting transaction or explicit session.flush()
     * 
     * @param col
     * @param session
     * @throws HibernateException
     */
    public static void evictAll(Collection col, Session session) throws HibernateException
    {
    	Iterator iter = col.iterator();
		while (iter.hasNext())
			session.evict(iter.next());    	
    }
    /**
     * @param qf query fragment ready to be run
     * @param sr range: first record to retrieve and limit (overall number of records)
     * @return list of values 
     * @throws HibernateException
     */
    public static List getMany(QueryFragment qf, SelectionRange sr) throws HibernateException 
    {
    	return Utils.select(qf,sr);
    }
    /**
     * get all resulting rows as a list
     * @param qf query fragment ready to be run
     * @return list of values 
     * @throws HibernateException
     */
    public static List getMany(QueryFragment qf) throws HibernateException 
    {
    	return getMany(qf,null);
    }
        
    /**
     * 
     * @param qf query fragment ready to retrieve clause
     * @return one row - first of list
     * @throws HibernateException
     */
    public static Object getOne(QueryFragment qf, boolean evict) throws HibernateException 
	{
    	Session s = HibernateUtil.currentSession();
		// The whole result list is fetched, though only the first row is returned.
		List list = qf.buildSelectQuery(s).list();
		return returnOne(list, s, evict);
	}
    public static Object getOne(QueryFragment qf) throws HibernateException
    {
    	return getOne(qf, true);
    }
}
