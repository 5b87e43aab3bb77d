/*
 * Runs one background worker per supplier that polls that supplier's pending notification events
 * and hands each one to an EventMapping. The mapping is loaded lazily from a supplier-specific
 * file under the web-inf path when one is named and exists, and otherwise from the default
 * notification config. Each pass fetches pending events in a short session, then either processes
 * them one by one or waits until ProcessorThreadsManager.notifyThread wakes it or an hour passes.
 * A failing event gets an epoch processed time, and an interrupt ends the loop and runs cleanup.
 */
package com.selsarel.notify;

import com.selsarel.HibernateUtil;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.util.Params;
import com.selsarel.util.ThreadsManager;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Category;
import org.dom4j.DocumentException;

/**
 * Thread executing an event mapping.
 *
 */
public class ProcessorThread extends Thread {
	/**
	 * Source of the supplier this thread serves and of its optional notification config file name.
	 */
	public SupplierData supplierData;
	Category log = Category.getInstance(ProcessorThread.class.getName());
	
	/**
	 * Built on first use by loadEventMapping and cleared by cleanup, both of which hold this
	 * thread object's monitor.
	 */
	private EventMapping eventMapping;

	public ProcessorThread(SupplierData sd) {
		super("ProcessorThread-" + sd.getId());
		this.supplierData = sd;
	}

	public void run() {
		// Lowers this thread's own priority by one step, so event processing yields to threads at
		// the normal priority.
		Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 1);
		
		try {
			loadEventMapping();
			
			Session sess;
			List v;
			NotificationEvent evt;
			// 60 * 60 * 1000 is 3,600,000 ms, the longest wait before polling again when no notify
			// arrives.
			long sleepTime = 60 * 60 * 1000; // 1 hr.
			
			Organisation supplier = supplierData.getSupplier();
			
			log.info("Started for supplier : " + supplier.getName() + " (id:" + supplier.getId() + ")");
			
			while (true) {
				log.debug("Running... (" + this + "), supplier : " + supplier.getName() + " (id:" + supplier.getId() + ")");
				try {
					sess = HibernateUtil.currentSession();
					v = EventQueue.getQueue().getPendingEvents(supplier, sess);
					// The session is closed before processing, so each event is handled outside
					// the session that loaded it.
					HibernateUtil.closeSession();
					
					if ((v == null) || (v.size() <= 0)) {
						log.debug("sleeping. Waiting on " + this);
						synchronized (this) {
							// Waits on this thread object, the monitor that
							// ProcessorThreadsManager.notifyThread notifies, so new events are
							// picked up without waiting the full hour.
							this.wait(sleepTime);
							log.debug("Woke up. " + this);
						}
					} else {
						for (Iterator i = v.iterator(); i.hasNext();) {
							evt = (NotificationEvent) i.next();
							processEvent(evt);
						}
					}
				} catch (InterruptedException ie) {
					// Rethrown so the outer handler ends the loop; otherwise the generic Exception
					// handler below would swallow the interrupt and the thread would keep polling.
					throw ie;
				} catch (Exception e) {
					// Any other failure in a pass is logged, and the loop polls again.
					log.error("Thread " + this.getName() + " (continues): Unhandled exception", e);
				} catch (Error err) {
					log.error("Thread " + this.getName() + " (continues): Unhandled error", err);					
				}
			}
		} catch (InterruptedException ie) {
			log.info("Thread " + this.getName() + " has been iterrupted.");
		} catch (Exception e) {
			log.error("Thread " + this.getName() + " (terminating): Fatal unhandled exception", e);
		} catch (Error err) {
			log.error("Thread " + this.getName() + " (terminating): Fatal unhandled error", err);
		}
		
		// Reached after any exit from the loop, so the mapping is dropped and the thread
		// deregistered even after a fatal error.
		cleanup();
	}
	
	/**
	 * Synchronized because the public describeEvent can call it from another thread; it does
	 * nothing once a mapping exists.
	 */
	private final synchronized void loadEventMapping() throws DocumentException, MalformedURLException {
		if (eventMapping == null) {
			// - - get config. file
			File defaultConfigFile = Params.getInstance().getNotifyConfigPath();
			File configFile;
			
			String supplierConfigFileName = null;
			if (supplierData != null) {
				supplierConfigFileName = supplierData.getNotificationConfigFile();
			}

			eventMapping = new EventMapping();
			configFile = defaultConfigFile;
			
			// A null or empty file name keeps the default; a named file that does not exist also
			// falls back to the default, with a log message.
			if ( (supplierConfigFileName != null) && (!supplierConfigFileName.equals("")) ) {
				String dirpath = Params.getInstance().getWebInfPath();
				File supplierConfigFile;
				
				supplierConfigFile = new File(dirpath, supplierConfigFileName);
				if (supplierConfigFile.exists()) {
					configFile = supplierConfigFile;
					log.info("SUPPLIER SPECIFIC notification config file in use: " + supplierConfigFile.getAbsolutePath());
					
				} else
					log.info("Specified file does not exist: " + supplierConfigFile.getAbsolutePath() + ", default config file in use: " + defaultConfigFile.getAbsolutePath());
			}

			eventMapping.configure(configFile);
			log.info("\n" + eventMapping.toString());
		}
	}

	protected synchronized void cleanup() {
		this.eventMapping = null;
		ThreadsManager.remove(this);
	}
	
	private final void processEvent(NotificationEvent evt) {
		try {
			eventMapping.handleEvent(evt);
		} catch (Exception e) {
			log.error("Exception while processing event " + evt, e);
			// Marks the failed event with a non-null processed time, so it no longer matches
			// processedTimestamp-is-null queries and is not picked up again on every pass.
			unsetEventTimestamp(evt);
		} catch (Error err) {
			log.error("Error while processing event " + evt, err);			
			unsetEventTimestamp(evt);
		}
	}
	
	private final void unsetEventTimestamp(NotificationEvent evt) {
		evt.setProcessedTimestamp(new Date(0L));	// epoch
		Session session;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			// Update and commit run in one transaction; on failure a rollback is attempted, and
			// errors from it are only logged.
			session.update(evt);
			tx.commit();
		} catch (HibernateException he) {
			log.error("Error while updating timestamp of event " + evt, he);
			if (tx != null) {
				try {
					tx.rollback();
				} catch (HibernateException he2) {
					log.error("Error while rolling back" + evt, he2);
				}
			}
		}		
	}
	/**
	 * Loads the mapping on demand and turns load failures into a logged false result.
	 */
	private final boolean checkEventMapping() {
		try {
			loadEventMapping();
			return true;
		} catch (MalformedURLException e) {
			log.error("error while loading event mapping", e);
			return false;
		}
		catch (DocumentException e) {
			log.error("error while loading event mapping", e);
			return false;
		}
	}
	
	/**
	 * Returns an empty string when the mapping cannot be loaded.
	 */
	public String describeEvent(String eventName) {
		if (checkEventMapping())
			return eventMapping.describeEvent(eventName);
		else
			return "";
	}

}
