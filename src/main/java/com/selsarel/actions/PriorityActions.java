/*
 * Maintains an organisation's ordered priority list, the global priority-icon switch and the icon
 * files in the upload directory. Priority handles the list ordering and persistence. This class
 * wraps those calls in transactions and writes or deletes the icon files, which live outside the
 * database.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.Params;

import java.io.File;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.fileupload.FileItem;

public class PriorityActions
{

/**
 * list is in correct order !
 * bUseIcons is the global option
 */
public static void updatePriorities(List priorities, boolean bUseIcons, Role byWho) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    SupplierData sd = null;
    try {
        tx = session.beginTransaction();

        // The icon option is stored on the host organisation's supplier data, so it is saved in
        // the same transaction as the reordered list.
        sd = byWho.getHostOrg().getSupplierData();
        sd.setUsePriorityIcons(bUseIcons);
        session.update(sd);

        Priority.updateList(priorities, session);

        tx.commit();
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
}

public static void insertToList(List priorities, Priority newPriority, FileItem item, Role byWho) throws Exception
{
    // Nothing is saved to the database here. When an upload item is given, it is written under the
    // file name composed from the new priority.
    Priority.insertToList(priorities, newPriority);
    File uploaddir = Params.getInstance().getUploadDirPath();
    if (item!=null) {
        item.write(new File(uploaddir, newPriority.composeIconFileName()));
    }
}

public static boolean deletePriority(Priority p, Role byWho) throws HibernateException
{
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    boolean deleted = false;
    List priorities = null; // careful when refactoring sematics of code
    // have to evict all priorities ASAP --> list = all or nothing
    try {
        tx = session.beginTransaction();

        // load the list
        priorities = Priority.getPriorities(byWho.getHostOrg());

        // A priority that canDelete rejects stays in the list, and the method returns false.
        if (p.canDelete(session)) {
            Priority.removeFromList(priorities, p, session);
            deleted = true;
        }

        tx.commit();
        // The icon file is removed only after the commit succeeds, so a rolled-back deletion keeps
        // its icon.
        if (deleted) {
            File uploaddir = Params.getInstance().getUploadDirPath();
            File f = new File(uploaddir, p.composeIconFileName());
            f.delete();
        }
    } catch (HibernateException he) {
        if (tx!=null) tx.rollback();
        throw he;
    }
    // The loaded priorities are evicted after the commit so that later reads load them again. This
    // line is reached only when no exception was thrown.
    HibernateGet.evictAll(priorities, session);
    return deleted;
}

}
