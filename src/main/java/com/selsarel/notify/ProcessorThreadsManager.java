/*
 * Keeps one ProcessorThread per supplier id, creating and starting it on first request and
 * interrupting or removing it on shutdown. Every access to the map holds the class monitor,
 * through synchronized static methods or an explicit block. notifyThread wakes a supplier's
 * waiting thread after new events arrive, starting the thread first if needed.
 */
package com.selsarel.notify;

import com.selsarel.da.Organisation;
import com.selsarel.util.ThreadsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps track of all processors (factory pattern)
 * 
 */
public class ProcessorThreadsManager {
	
	/**
	 * Keys are supplier ids, and each value is the thread serving that supplier.
	 */
	private static Map processorThreadsMap = new HashMap();
	
	public static synchronized void notifyThread(Organisation supplier) {
		ProcessorThread thread = getProcessorThread(supplier);
		// notify requires holding the thread's own monitor, the same one ProcessorThread.run waits
		// on.
		synchronized (thread) {
			thread.notify();	// wake up thread!
		}
	}
	
	/**
	 * New threads are daemons, so they do not keep the JVM alive, and they are started through
	 * ThreadsManager.
	 */
	public static synchronized ProcessorThread getProcessorThread(Organisation supplier) {
		ProcessorThread thread = (ProcessorThread)processorThreadsMap.get(supplier.getId());
		if (thread == null) {
			thread = new ProcessorThread(supplier.getSupplierData());
			processorThreadsMap.put(supplier.getId(), thread);
			thread.setDaemon(true);
			ThreadsManager.start(thread);
		}
		return thread;
	}
	
	/**
	 * Only interrupts the thread; its entry stays in the map until removeThread.
	 */
	public static void terminateThread(Integer supplierId) {
		// Locks this manager's class, the same monitor as the
		// synchronized methods here.
		synchronized (ProcessorThreadsManager.class) {
			ProcessorThread thread = (ProcessorThread)processorThreadsMap.get(supplierId);
			if (thread != null)
				thread.interrupt();
		}
	}
	
	/**
	 * Cleanup runs before the interrupt, so the mapping is dropped and the thread deregistered;
	 * unknown ids are ignored.
	 */
	public static synchronized void removeThread(Integer supplierId) {
		ProcessorThread thread = (ProcessorThread)processorThreadsMap.get(supplierId);
		if (thread != null) {
			thread.cleanup();
			thread.interrupt();
			processorThreadsMap.remove(supplierId);
		}
	}
	
	public static synchronized void removeAllThreads() {
		// iterate over a copy, removeThread modifies the map
		for (Iterator iter = new ArrayList(processorThreadsMap.keySet()).iterator(); iter.hasNext();) {
			removeThread((Integer)iter.next());
		}
	}
}
