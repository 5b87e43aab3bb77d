/*
 * Adds and removes the users who track a request, each with a watch mode. Users are picked by id
 * within an organisation, from a list, or for whole organisations by id. Additions go through
 * RequestActions.addTracker. Every removal path ends in removeTracking, which deletes one
 * RequestTracking per transaction. Null arrays and lists are skipped, as are ids that resolve to
 * no user or organisation, so a batch stops only on an exception, and earlier removals stay
 * committed.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestTracking;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class RequestTrackingActions
  {

  public static void addTrackers(Request req, Organisation org, String[] ids, WatchMode wm)
          throws HibernateException
    {
    if (ids != null)
      {
      for (int i = 0; i < ids.length; ++i)
        {
        // An id that org.getUser does not resolve yields null and is skipped without error.
        User user = org.getUser(ids[i]);
        if (user != null)
          {
          RequestActions.addTracker(req, user, wm);
          }
        }
      }
    }

  public static void addTrackers(Request req, List users, WatchMode wm)
          throws HibernateException
    {
    if (users != null)
      {
      for (Iterator it = users.iterator(); it.hasNext();)
        {
        User user = (User) it.next();
        RequestActions.addTracker(req, user, wm);
        }
      }
    }

  public static void removeTrackers(Request req, Organisation org, String[] ids)
          throws HibernateException
    {
    if (ids != null)
      {
      for (int i = 0; i < ids.length; ++i)
        {
        User user = org.getUser(ids[i]);
        if (user != null)
          {
          // A user with no tracking for this request yields null and is skipped.
          RequestTracking rt = RequestTracking.get(req, user);
          if (rt != null)
            {
            removeTracking(rt);
            }
          }
        }
      }
    }

  public static void removeTrackers(Request req, List trackings)
          throws HibernateException
    {
    if (trackings != null)
      {
      for (Iterator it = trackings.iterator(); it.hasNext();)
        {
        RequestTracking rt = (RequestTracking) it.next();
        removeTracking(rt);
        }
      }
    }

  /**
   * Each call commits on its own, so callers that loop over trackings get one transaction per
   * entry.
   */
  public static void removeTracking(RequestTracking rt) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // The request is evicted from the session before its tracking row is deleted.
      s.evict(rt.getRequest());
      s.delete(rt);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }

  public static void removeTrackings(Request r) throws HibernateException
    {
    List trackings = RequestTracking.getAllTrackings(r);
    if (trackings != null)
      {
      for (Iterator it = trackings.iterator(); it.hasNext();)
        {
        RequestTracking rt = (RequestTracking) it.next();
        removeTracking(rt);
        }
      }
    }


  public static void addTrackersOrgs(Request req, String[] ids, WatchMode wm)
          throws HibernateException
    {
    if (ids != null)
      {
      for (int i = 0; i < ids.length; ++i)
        {
        Organisation org = Organisation.get(ids[i]);
        if (org != null)
          {
          // Users come from RequestTracking.getNotTrackers for this request and organisation, and
          // each is added with the same watch mode.
          List users = RequestTracking.getNotTrackers(req, org, null, null, true, null);
          addTrackers(req, users, wm);
          }
        }
      }
    }

  public static void removeTrackersOrgs(Request req, String[] ids)
          throws HibernateException
    {
    if (ids != null)
      {
      for (int i = 0; i < ids.length; ++i)
        {
        Organisation org = Organisation.get(ids[i]);
        if (org != null)
          {
          // getTrackers returns RequestTracking entries, not users, which removeTrackers casts and
          // deletes one by one.
          List trackings = RequestTracking.getTrackers(req, org, null, null, true, null);
          removeTrackers(req, trackings);
          }
        }
      }
    }

  }
