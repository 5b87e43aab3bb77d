/*
 * Creates, deactivates and updates users and their category watch options, and queues a UserEvent
 * after several of these changes. Each write runs in its own transaction on the current Hibernate
 * session and is rolled back and rethrown on HibernateException. Events are enqueued only after
 * the commit returns, so a failed write queues nothing. User types 10, 20 and 50 are counted in
 * the organisation's user count. Adding such a user increments it, deleting one decrements it and
 * sets type 40, and confirming a registration sets type 10 and increments it.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.DefaultClientUser;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.UserEvent;
import com.selsarel.web.SessionUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

public class UserActions
  {

  public static void addSupplierUser(User su, User copyDirWatchesFrom) throws HibernateException, Utils.InvalidInputException
    {
    Organisation supplier = su.getOrg();
    // The login check runs before any transaction opens, so a taken login throws
    // InvalidInputException, carrying the user, and writes nothing.
    if (SessionUtils.isLoginInUse(su.getLogin(), supplier))
      {
      throw new Utils.InvalidInputException("The login you specified is already in use. Please choose another one.", su);
      }
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // The count change and the user save share one transaction, so the count and the new row
      // commit or roll back together.
      if (su.getType() == 10 || su.getType() == 20 || su.getType() == 50)
        {
        su.getOrg().incUserCount();
        s.update(su.getOrg());
        }
      s.save(su);
      if (copyDirWatchesFrom != null)
        {
        // The source user's options are copied to the new user.
        List scoList = CategoryOptions.getOptions(copyDirWatchesFrom, supplier);
        if (scoList != null)
          {
          for (Iterator it = scoList.iterator(); it.hasNext();)
            {
            CategoryOptions sco = (CategoryOptions) it.next();
            // Evicting the loaded option and clearing its id makes save insert a new row for the
            // new user, while the source user's row stays as it is.
            s.evict(sco);
            sco.setUser(su);
            sco.setId(null);
            s.save(sco);
            }
          }
        }
      else
        {
        // With no source user, the new user gets a single option on the supplier's root category,
        // with all four modes set to MODE_NEW_ITEMS.
        CategoryOptions co = new CategoryOptions(su, supplier.getSupplierData().getRootCategory(),
                WatchMode.MODE_NEW_ITEMS, WatchMode.MODE_NEW_ITEMS, WatchMode.MODE_NEW_ITEMS, WatchMode.MODE_NEW_ITEMS);
        s.save(co);
        }
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }

  public static void deleteSupplierUser(Organisation supplier, User user) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      if (user.getType() == 10 || user.getType() == 20
            || user.getType() == 50)
        {
        user.getOrg().decUserCount();
        s.update(user.getOrg());
        }

      // Deleting keeps the row and only changes its type to 40, after decrementing the count for
      // counted types.
      user.setType(40);
      s.update(user);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }

  protected static void updateUser(User user) throws HibernateException
    {
    updateUser(user, false);
    }

  /**
   * The user update and the optional count increment run in one transaction.
   */
  protected static void updateUser(User user, boolean incCount) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      s.update(user);
      if (incCount)
        {
        // increase user count
        user.getOrg().incUserCount();
        s.update(user.getOrg());
        }
      tx.commit();
      }
    catch (HibernateException he)
      {
      tx.rollback();
      throw he;
      }
    }

  public static void confirmUserRegistration(User user, Organisation supplier) throws HibernateException
    {
    user.setType(10);
    // The count is incremented here whatever the user's previous type was, because incCount is
    // passed as true.
    updateUser(user, true);
    UserEvent evt = new UserEvent("USRC", supplier, user);
    EventQueue.getQueue().enqueueEvent(evt);
    }


  public static void updateLastLogin(Role role, String extra) throws HibernateException
    {
    User user = role.getUser();
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // A fresh instance is loaded by id, and only its last-login time is set, rather than the
      // role's user object being updated.
      User u = (User) s.load(User.class, user.getId());
      u.setLastLogin(new Date());
      s.update(u);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    // Manager users queue no login event. For other users, the extra text is the login, a
    // semicolon, then extra: login abc and extra xyz give abc;xyz.
    if (!role.isManagerUser())
      {
      UserEvent evt = new UserEvent("ULOGIN", role);
      evt.setExtra(user.getLogin() + ';' + extra);
      EventQueue.getQueue().enqueueEvent(evt);
      }
    }

  public static void updateUserPassword(Role role, User user) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // The password is copied from the passed user onto the loaded instance, and then that
      // instance is saved.
      User u = (User) s.load(User.class, user.getId());
      u.setPassword(user.getPassword());
      s.save(u);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    UserEvent evt = new UserEvent("UUPWD", role, user);
    EventQueue.getQueue().enqueueEvent(evt);
    }

  public static void replaceCategoryOptions(User user, Organisation supplier, Collection options) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // All of this user's options whose category belongs to the supplier are deleted, then each
      // object in options is saved, in one transaction. On failure the old options remain, and
      // options for other suppliers are never touched.
      List colist = s.find(
              "select co " +
              " from com.selsarel.da.CategoryOptions co " +
              " join co.category cat " +
              " where co.user.id=? and cat.supplier.id=?",
              new Object[] {user.getId(), supplier.getId()},
              new Type[] {Hibernate.INTEGER, Hibernate.INTEGER});
      for (Iterator iter = colist.iterator(); iter.hasNext();)
        {
        CategoryOptions co = (CategoryOptions) iter.next();
        s.delete(co);
        }
      for (Iterator it = options.iterator(); it.hasNext();)
        {
        Object o = it.next();
        s.save(o);
        }
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }

  public static void replaceCategoryOptions(DefaultClientUser user, Organisation supplier, Collection options) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // This is the same replacement as for User, but matched on the option's defaultClientUser
      // instead of its user.
      List colist = s.find(
              "select co " +
              " from com.selsarel.da.CategoryOptions co " +
              " join co.category cat " +
              " where co.defaultClientUser.id=? and cat.supplier.id=?",
              new Object[] {user.getId(), supplier.getId()},
              new Type[] {Hibernate.INTEGER, Hibernate.INTEGER});
      for (Iterator iter = colist.iterator(); iter.hasNext();)
        {
        CategoryOptions co = (CategoryOptions) iter.next();
        s.delete(co);
        }
      for (Iterator it = options.iterator(); it.hasNext();)
        {
        Object o = it.next();
        s.save(o);
        }
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }

  public static void updateUserProfile(User user, Role byWhom) throws HibernateException
    {
    updateUser(user);
    UserEvent evt = new UserEvent("UUPD", byWhom, user);
    EventQueue.getQueue().enqueueEvent(evt);
    }

  public static void updateDefaultUserProfile(DefaultClientUser user, Role byWhom) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      s.update(user);
      tx.commit();
      }
    catch (HibernateException he)
      {
      tx.rollback();
      throw he;
      }
    // The event carries byWhom, and its extra id is the id of the organisation of the user's
    // client.
    UserEvent evt = new UserEvent("UDUPD", byWhom);
    evt.setExtraId(user.getClient().getOrg().getId());
    EventQueue.getQueue().enqueueEvent(evt);
    }

  }
