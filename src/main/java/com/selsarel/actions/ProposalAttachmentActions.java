/*
 * Stores uploaded files for a proposal and removes attachment rows. Each attachment row is saved
 * in its own transaction on the current Hibernate session. Its bytes are then written under the
 * upload directory, using the file name the attachment builds, so a failed write rolls that row
 * back. Removal works one attachment per transaction.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalAttachment;
import com.selsarel.util.Params;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.fileupload.FileItem;

public class ProposalAttachmentActions
{


    /**
     * Any Exception, including a failed file write, rolls back the row and is then rethrown.
     */
    public static void addProposalAttachment(ProposalAttachment na, FileItem item)
            throws Exception
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.save(na);
            File rootPath = Params.getInstance().getUploadDirPath();
            item.write(new File(rootPath, na.makeFilename()));

            tx.commit();
        }
        catch (Exception e)
        {
            if (tx!=null) tx.rollback();
            throw e;
        }

    }

    /**
     * Each file gets its own transaction, so a failure stops the loop while the earlier
     * attachments stay committed.
     */
    public static void addProposalAttachments(Proposal prop, Collection files)
            throws Exception
    {
        Iterator iter = files.iterator();
        while (iter.hasNext())
        {
            FileItem item = (FileItem)iter.next();
            ProposalAttachment pa = new ProposalAttachment();
            pa.setProposal(prop);
            pa.setRealName(item.getName());
            pa.setMimeType(item.getContentType());
            pa.setSize((int)item.getSize());
            addProposalAttachment(pa, item);
        }
    }


    /**
     * Evicts the owning proposal from the session, then deletes the attachment row; this method
     * deletes only the database row.
     */
    public static void deleteProposalAttachment(ProposalAttachment pa)
            throws HibernateException
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            session.evict(pa.getProposal());
            session.delete(pa);
            tx.commit();
        }
        catch (HibernateException he)
        {
            if (tx!=null)
                tx.rollback();
            throw he;
        }
    }


    /**
     * When getAttachments returns null, nothing is deleted.
     */
    public static void deleteAttachments(Proposal p)
            throws HibernateException
    {
        List naList = ProposalAttachment.getAttachments(p);
        if (naList!=null)
            for (Iterator it = naList.iterator(); it.hasNext(); )
                deleteProposalAttachment((ProposalAttachment)it.next());
    }
}
