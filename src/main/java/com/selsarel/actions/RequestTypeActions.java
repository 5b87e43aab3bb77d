/*
 * Maintains an organisation's request types and their icon files in the upload directory. An
 * update saves the acting role's host-organisation icon flag and the type list in one transaction.
 * An insert adds the type to the given list and writes any uploaded icon under the file name the
 * type composes. A delete removes the type only when canDelete allows it, commits, detaches the
 * loaded types, and only then deletes the icon file.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.SupplierData;
import com.selsarel.da.request.RequestType;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.Params;

import java.io.File;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.fileupload.FileItem;

public class RequestTypeActions
  {

  public static void updateRequestTypes(List types, boolean bUseIcons, Role byWho) throws HibernateException
    {
    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    try
      {
      tx = s.beginTransaction();
      // The icon flag lives on the host organisation's SupplierData, so it is saved in the same
      // transaction as the types and commits or rolls back with them.
      SupplierData sd = byWho.getHostOrg().getSupplierData();
      sd.setUseTypeIcons(bUseIcons);
      s.update(sd);
      RequestType.updateList(types, s);
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    }

  public static void insertToList(List types, RequestType newType, FileItem item, Role byWho) throws Exception
    {
    RequestType.insertToList(types, newType);
    if (item != null)
      {
      File uploaddir = Params.getInstance().getUploadDirPath();
      // The icon is written under composeIconFileName(), the same name deleteType later builds to
      // remove it.
      item.write(new File(uploaddir, newType.composeIconFileName()));
      }
    }

  public static boolean deleteType(RequestType rt, Role byWho) throws HibernateException
    {
    File uploaddir = Params.getInstance().getUploadDirPath();
    File f = new File(uploaddir, rt.composeIconFileName());
    // The icon file is deleted only after the type has been removed and committed. The result of
    // File.delete is ignored.

    Session s = HibernateUtil.currentSession();
    Transaction tx = null;
    boolean deleted = false;
    List types = null;
    try
      {
      tx = s.beginTransaction();
      types = RequestType.getTypes(byWho.getHostOrg());
      // When canDelete refuses, the transaction still commits with no change and the method
      // returns false.
      if (rt.canDelete(s))
        {
        RequestType.removeFromList(types, rt, s);
        deleted = true;
        }
      tx.commit();
      }
    catch (HibernateException he)
      {
      if (tx != null)
        { tx.rollback(); }
      throw he;
      }
    // Reached only after a successful commit, this detaches the loaded types from the session.
    HibernateGet.evictAll(types, s);
    if (deleted)
      { f.delete(); }
    return deleted;
    }

  }
