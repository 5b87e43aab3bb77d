/*
 * A daemon thread that polls mailboxes in an endless loop. Each pass first loads the SupplierData
 * rows with allowPostCommentsByEmail set and feeds each supplier's mailbox through EmailFetch to a
 * CommentByEmailHandler. It then loads every PostByEmailSettings row and feeds that mailbox to a
 * RequestByEmailHandler configured from the row. A failure on one mailbox is logged and the loop
 * moves on, and lastCheck is refreshed around every mailbox so callers can see recent activity.
 * One instance is created lazily by getThread and cleared again when the thread is interrupted.
 */
package com.selsarel.email;

import com.selsarel.da.Organisation;
import com.selsarel.da.PostByEmailSettings;
import com.selsarel.da.SupplierData;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.ThreadsManager;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Category;

/**
 * Thread for checking incoming e-mail messages. Every 5 minutes lists all suppliers
 * with option allowPostCommentsByEmail set and all configured request mailboxes,
 * connects to the mail servers and fetches incoming messages.  
 */
public class PostByEmailThread extends Thread
{
	/**
	 * Singleton instance, read and written only under the PostByEmailThread class lock, in
	 * getThread and in run's interrupt handler.
	 */
	private static PostByEmailThread thread = null;
	
	/**
	 * Time of the latest progress point, accessed only through the synchronized methods below so
	 * other threads see the newest Date.
	 */
	private Date lastCheck;

    /**
     * The class lock makes concurrent first calls create and start exactly one thread. It is a
     * daemon, so it does not keep the JVM alive.
     */
    public static PostByEmailThread getThread() {
        synchronized(PostByEmailThread.class)
        {
            if (PostByEmailThread.thread == null) {
                PostByEmailThread.thread = new PostByEmailThread("PostByEmailThread");
                PostByEmailThread.thread.setDaemon(true);
                ThreadsManager.start(PostByEmailThread.thread);
            }
            return PostByEmailThread.thread;
        }
    }
	
	protected static Category getLog()
	{
		return Category.getInstance(PostByEmailThread.class.getName());
	}
	
	private synchronized void updateCheckTimestamp(){ lastCheck = new Date(); }
	public synchronized Date getLastCheckTimestamp() { return lastCheck; }

	protected void doFetch()
	{
		getLog().info("Running...");
		
		updateCheckTimestamp();
		
		try
		{
		    // The fetch join loads each row's supplier with it. The single ? is bound to true as a
		    // Hibernate boolean.
		    List r = HibernateGet.getMany(
			        "select sd from com.selsarel.da.SupplierData sd inner join fetch sd.supplier s "
			        + " where sd.allowPostCommentsByEmail=?",
			        new Object[] {new Boolean(true)},
			        new Type[] {Hibernate.BOOLEAN});
		    
			Iterator it = r.iterator();
			
			while (it.hasNext()) 
			{
			    SupplierData sd = (SupplierData)it.next();
			    // get supplier
			    Organisation supplier = sd.getSupplier();

			    // Per-supplier try block: a connection or handler failure for one supplier is
			    // logged and the remaining suppliers are still processed.
			    try
			    {    
			        String info = sd.getPostProtocol()+"://"+sd.getPostUsername()+'@'+sd.getPostServer();
			        
			        getLog().info("Processing a line of supplier "+supplier.getName()
			                +" ("+supplier.getId()+')');

			        getLog().debug("Will connect to "+info);
			
			        CommentByEmailHandler rh = new CommentByEmailHandler(supplier, sd.getPostBlockSubject());
			        EmailFetch ef = new EmailFetch(rh);
				    // The last argument is always true here, so processed messages are flagged
				    // DELETED and expunged on folder close and are not handled again on the next
				    // pass.
				    ef.setConnect(
				            sd.getPostProtocol(),
				            sd.getPostServer(),
				            sd.getPostUsername(),
				            sd.getPostPassword(),
				            true);
				    // fetch messages and process them
				    ef.fetchMessages();
				    
				    getLog().info("Finished processing of supplier "+supplier.getName()
				        +" ("+supplier.getId()+") with "+info);
				    }
			    catch(Exception e)
				{
				    getLog().error("Exception while fetching comment mail", e);
				}
				updateCheckTimestamp();
			}
		}
		catch(HibernateException he)
		{
		    getLog().error("Got HibernateException when trying to list suppliers", he);
		}
		catch(Throwable th)
		{
		    getLog().error("Got Throwable while trying to list suppliers", th);
		}

		// Runs even when the supplier query above failed, so the request mailboxes are still
		// checked.
		updateCheckTimestamp();

		try
		{
		    // The inner join keeps only settings rows that have a matching supplier.
		    List r = HibernateGet.getMany("select pbe from com.selsarel.da.PostByEmailSettings pbe inner join pbe.supplier s");
		    if (r != null)
		    {
		        Iterator it = r.iterator();
				
		        while (it.hasNext()) 
		        {
		            PostByEmailSettings settings = (PostByEmailSettings)it.next();
			
		            try
		            {				
			
		                // get supplier
		                Organisation supplier = settings.getSupplier(); 
		                String info = settings.getProto()+"://"+settings.getUsername()+'@'+settings.getServer();
		                
		                getLog().info("Processing a mailbox of supplier "+supplier.getName()
						                +" ("+supplier.getId()+')');

		                getLog().debug("Will connect to "+info);
			
		                // The category, priority, type and privacy flag are copied onto the
		                // handler before fetching, so every message from this mailbox gets these
		                // values.
		                RequestByEmailHandler rh = new RequestByEmailHandler(supplier, settings.getBlockSubject());
		                rh.setCategory(settings.getCategory());
		                rh.setPriority(settings.getPriority());
		                rh.setType(settings.getType());
		                rh.setPrivate(settings.isPriv());
		        
		                EmailFetch ef = new EmailFetch(rh);
			    
		                // Unlike the comment mailboxes, deletion of processed messages follows the
		                // isDeleteEmails setting of each mailbox.
		                ef.setConnect(
		                        settings.getProto(),
		                        settings.getServer(),
		                        settings.getUsername(),
		                        settings.getPassword(),
		                        settings.isDeleteEmails());
				
			
		                // fetch messages and process them
		                ef.fetchMessages();
		                
				        getLog().info("Finished processing mailbox of supplier "+supplier.getName()
				                +" ("+supplier.getId()+") with "+info);
		            }
		            catch(Exception e)
		            {
		                getLog().error("Exception while fetching request mail", e);
		            }
		            updateCheckTimestamp();
		        }
		    }
		}
		catch(HibernateException he)
		{
		    getLog().error("Got HibernateException when trying to list mailboxes", he);
		}
		catch(Throwable th)
		{
		    getLog().error("Got Throwable while trying to list mailboxes", th);
		}
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				// call our checking method
				doFetch();
				// wait a few minutes
				synchronized( this )
				{
					// Sleeps up to 300000 ms (5 * 60 * 1000) on this object's monitor between
					// passes.
					this.wait( 5 * 60 * 1000 );
				}
			}
			// if for any cause we're interrupted, quit
			// out 
			catch( InterruptedException ie )
			{
				getLog().info("The 'post by email' thread has been interrupted");
				// The singleton is cleared so that a later getThread call creates and starts a
				// fresh thread.
				synchronized(PostByEmailThread.class)
				{
					PostByEmailThread.thread = null;
				}				
				return;
			}
		}
	}
	
	/**
	 * Private, so instances come only from getThread.
	 */
	private PostByEmailThread(String name)
	{
		super(name);
	}
}
