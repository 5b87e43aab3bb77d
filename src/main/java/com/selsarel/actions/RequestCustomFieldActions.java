package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.request.RequestCustomFieldValue;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Static helpers that write a request's custom field values.
 */
public class RequestCustomFieldActions
  {

  /**
   * Saves a new value holder or updates an existing one in its own transaction.
   */
  public static void updateValue(RequestCustomFieldValue cfv) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      s.saveOrUpdate(cfv);
      tx.commit();
      }
    catch (HibernateException he)
      {
      // tx stays null when beginTransaction itself throws; there is then nothing to roll back, and
      // the exception is rethrown unchanged.
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }
  }
