/*
 * Saves a list of request statuses in one transaction by passing it and the current session to
 * RequestStatus.updateList, rolling back and rethrowing on HibernateException.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.request.RequestStatus;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class RequestStatusActions
  {

  public static void updateRequestStatuses(List statuses, Role byWho) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      RequestStatus.updateList(statuses, s);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }

  }
