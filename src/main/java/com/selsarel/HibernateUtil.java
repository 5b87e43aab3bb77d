package com.selsarel;

import com.selsarel.util.LogUtils;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.LockMode;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;

public class HibernateUtil {

    private static SessionFactory sessionFactory;
    public static final ThreadLocal session = new ThreadLocal();

    /**
     * Keeps one Session per thread in the ThreadLocal. If the bound session has been closed, a
     * fresh one is opened and bound in its place.
     */
    public static Session currentSession() throws HibernateException {
        Session s = (Session) session.get();
        // Open a new Session, if this Thread has none yet or its own was closed
        if (s == null || !s.isOpen()) {
            s = sessionFactory.openSession();
            session.set(s);
        }
        return s;
    }

    /**
     * Close the session in the current thread, unbinding it if there is one
     * 
     * @throws HibernateException if there's some sort of Hibernate exception
     */
    public static void closeSession() throws HibernateException {
        Session s = (Session) session.get();
        session.set(null);
        if (s != null) s.close();
    }

    /**
     * Close any session on this thread, and then set the one given here as the
     * one to use
     * 
     * This should only be used when we are doing things that mean the session is
     * needed over several threads
     * 
     * @param newSession the session to make current
     * @throws HibernateException 
     */
    public static void setCurrentSession(Session newSession) throws HibernateException {
        Session s = (Session)session.get();
        if ( s!=null ) s.close();
        session.set(newSession);
    }

    /**
     * Return either the current session
     * 
     * This should only be used when we are doing things that mean the session is
     * needed over several threads
     * 
     * @return the current session or null if there isn't one
     */
    public static Session grabCurrentSession() {
        Session s = (Session)session.get();
        // Now no longer bound
        session.set(null);
        // But still there
        return s;
    }

    /**
     * Evict an object from the cache that's held by the current session
     * 
     * This should only be used when it is not intended for this session to see
     * the changed object in future
     * 
     * @param obj the object to evict
     */
    public static void evict(Object obj) throws HibernateException {
        Session s = (Session)session.get();
        if (s!=null) s.evict(obj);
    }

    /**
     * Just bind an object to the current session
     * 
     * This should only be used when we are doing things that mean that objects
     * need to be bound to a session
     * 
     * @param obj the object to bind
     */
    public static void bind(Object obj) throws HibernateException {
        Session s = (Session)session.get();
        if (s!=null) {
            s.lock(obj,LockMode.NONE);
        }
    }

    /**
     * Refresh an object it the current session
     * 
     * @param obj the object to refresh
     */
    public static void refresh(Object obj) throws HibernateException {
        // Uses, or opens, the thread's session.
        Session s = currentSession();
        s.refresh(obj);
    }

    public static void setSessionFactory(SessionFactory factory) {
        sessionFactory = factory;
    }

    /**
     * This saves the object to the database in its own transaction. If it
     * can't, the error is logged, the transaction rolled back and the
     * exception re-thrown
     * 
     * @param obj the object to be saved
     * @throws HibernateException if there's an error
     */
    public static void safeSave(Object obj) throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.save(obj);
            tx.commit();
        } catch (HibernateException he) {
            LogUtils.getLog(HibernateUtil.class).error(he);
            if (tx != null) {
                tx.rollback();
            }
            throw he;
        }
    }

    /**
     * This deletes the object from the database in its own transaction. If it
     * can't, the error is logged, the transaction rolled back and the
     * exception re-thrown
     * 
     * @param obj the object to be deleted
     * @throws HibernateException if there's an error
     */
    public static void safeDelete(Object obj) throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.delete(obj);
            tx.commit();
        } catch (HibernateException he) {
            LogUtils.getLog(HibernateUtil.class).error(he);
            if (tx != null) {
                tx.rollback();
            }
            throw he;
        }
    }

    /**
     * This updates the object in the database in its own transaction. If it
     * can't, the error is logged, the transaction rolled back and the
     * exception re-thrown
     * 
     * @param obj the object to be updated
     * @throws HibernateException if there's an error
     */
    public static void safeUpdate(Object obj) throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.update(obj);
            tx.commit();
        } catch (HibernateException he) {
            LogUtils.getLog(HibernateUtil.class).error(he);
            if (tx != null) {
                tx.rollback();
            }
            throw he;
        }
    }

    public static void shutdown() throws HibernateException {
        sessionFactory.close();
    }
}
