/*
 * Stores request attachments: each attachment record is saved through Hibernate, and its bytes are
 * written to a file under the configured upload directory, named by the attachment's makeFilename.
 * Uploaded form items go through addRequestAttachments, which derives a display name, MIME type
 * and size for each item and saves each one in its own call. Stream input is copied in 10 KB
 * chunks, and its record is deleted again if the copy fails. Bulk deletion looks up a request's
 * attachments and deletes them one at a time.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestAttachment;
import com.selsarel.util.LogUtils;
import com.selsarel.util.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.fileupload.FileItem;

public class RequestAttachmentActions {

    public static void addRequestAttachment( RequestAttachment ra, FileItem item  )
	  throws Exception
	{
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();

            session.save(ra);
            
            // store the uploaded file under the upload directory
            File rootPath = Params.getInstance().getUploadDirPath();
            
            // If this write throws, the catch rolls back the save, so the record does not stay
            // behind; the exception is rethrown unchanged.
            item.write( new File(rootPath, ra.makeFilename()) );

            tx.commit();

        } catch (Exception he) {
            if (tx != null) tx.rollback();
            throw he;
        }
	}
	
	/** 
	 * Adds attachments using Jakarta commons library
	 * */
	public static void addRequestAttachments(Request req, Collection fileItems)
		throws Exception
	{
		Iterator iter = fileItems.iterator();
        while (iter.hasNext()) {
        	FileItem item = (FileItem)iter.next();
			RequestAttachment ra = new RequestAttachment();
			ra.setRequest(req);
			String longName = item.getName();
			// Only the platform separator is searched. With "/" as separator, "dir/a.txt" gives
			// position 3 and the real name "a.txt"; a position of 0 or -1 keeps the whole name.
			int lastSlashPos = longName.lastIndexOf(File.separator);
			System.out.println(longName + " index: " + lastSlashPos);
            if (lastSlashPos > 0)
                ra.setRealName(longName.substring(lastSlashPos + 1));
            else
				ra.setRealName(longName);
			ra.setMimeType(item.getContentType());
            // The long size is cast to int, so sizes above Integer.MAX_VALUE overflow.
            ra.setSize((int)item.getSize());
            addRequestAttachment(ra, item);
		}
	}



	/** Removes given request attachment */
	public static void deleteRequestAttachment(RequestAttachment ra)
	  throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			
			// evict the owning request before deleting the attachment
			session.evict( ra.getRequest() );
			session.delete(ra);
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null) tx.rollback();
			throw he;
		}
	}

    /** Adds single request attachment */
    public static void addRequestAttachment(
           Request req, String realName, String mimeType, InputStream is)
      throws HibernateException, IOException
    {
        RequestAttachment ra = new RequestAttachment();
        ra.setRequest(req);
        ra.setRealName(realName);
        ra.setMimeType(mimeType);
        // The record is saved before the copy; on an IOException the error is logged and the
        // record deleted, and the caller sees no exception.
        HibernateUtil.safeSave(ra);
        
        // put single attachment to local store
        File rootPath = Params.getInstance().getUploadDirPath();
    	try
        {
	        byte[] buf = new byte[10240];
	        OutputStream os = new FileOutputStream(new File(rootPath, ra.makeFilename()));
	        int len;
	
	        // read returns -1 at end of stream, and each pass writes only the len bytes actually
	        // read.
	        while ((len=is.read(buf)) != -1)
	        {
	            os.write(buf,0,len);
	        }
	        os.close();
        } catch (IOException ioe) {
            LogUtils.getLog(RequestAttachmentActions.class).error("Error while saving attachment", ioe);
            HibernateUtil.safeDelete(ra);
        }
    }

	/** Deletes all entry attachments */
	public static void deleteAttachments(Request r) throws HibernateException
	{
		// A null list means nothing to delete. Each attachment is deleted through its own call, so
		// a failure partway leaves the earlier deletions in place.
		List naList = RequestAttachment.getAttachments(r);
		if (naList != null) {
			
			Iterator it = naList.iterator();
			while (it.hasNext()) {

				// TODO: this is not very optimal - forcing to run real SQL
				// queries for each attachment deletion
				deleteRequestAttachment((RequestAttachment)it.next());
			}
		}
	}

}
