/*
 * Static helpers that store and remove request-proposal links through the session from
 * HibernateUtil.currentSession(). A single add or delete runs in its own transaction, which is
 * rolled back and rethrown on HibernateException. The list, per-request and per-proposal deletes
 * loop over the single delete, so each link is committed on its own, and a failure part way leaves
 * the earlier deletions committed.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.RequestProposalLink;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.request.Request;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class RequestProposalLinkActions
  {

  public static void add(RequestProposalLink rpl) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // The link is stamped with the current time inside the transaction, before save, so the
      // stored row carries it.
      rpl.setTimestamp(new Date());
      s.save(rpl);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        {
        tx.rollback();
        }
      throw he;
      }
    }

  public static void delete(RequestProposalLink rpl) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // The linked request and proposal are evicted so the session stops tracking them before the
      // link is deleted and committed.
      s.evict(rpl.getRequest());
      s.evict(rpl.getProposal());
      s.delete(rpl);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        {
        tx.rollback();
        }
      throw he;
      }
    }

  public static void delete(List rplList) throws HibernateException
    {
    // A null list is a no-op.
    if (rplList != null)
      {
      for (Iterator iter = rplList.iterator(); iter.hasNext();)
        {
        RequestProposalLink rpl = (RequestProposalLink) iter.next();
        delete(rpl);
        }
      }
    }

  public static void deleteLinksFor(Request request) throws HibernateException
    {
    List rplList = RequestProposalLink.getLinksFor(request);
    delete(rplList);
    }

  public static void deleteLinksFor(Proposal proposal) throws HibernateException
    {
    List rplList = RequestProposalLink.getLinksFor(proposal);
    delete(rplList);
    }

  }
