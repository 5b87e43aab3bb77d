package com.selsarel.customviews;

import com.selsarel.Role;
import com.selsarel.util.ThreadsManager;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Очередь, временно сохраняющая роли вошедших пользователей
 * под случайным ключом, по которому их затем можно получить.
 */
public class RemoteLoginQueue {

	/**
	 * Thread-safely provides access to the single RemoteLoginQueue
	 */
	public static synchronized RemoteLoginQueue getQueue() {
		// Lazily creates the single queue; cleanup() sets it back to null, so the next call builds
		// a fresh, empty queue.
		if(queue == null)
			queue = new RemoteLoginQueue();
		return queue;
	}
	
	
	/**
	 * Not synchronized; used by the expiry thread only as a guard against recreating a queue after
	 * cleanup.
	 */
	public static boolean isInitialized() {
		boolean initialized = false;
		if(queue != null) {
			initialized = true;
		}
		return initialized;
	}
	
	
	/**
	 * Уничтожает очередь
	 */
	public static synchronized void cleanup()
	{
		queue = null;
	}
	
	
	/**
	 * Starts the expiry thread on first use, so stale roles get purged only once something has
	 * been saved.
	 */
	public synchronized String saveRoleForLater(Role role) {
		RemoteLoginExpiryThread.ensureStarted();
		RoleWrapper rw = new RoleWrapper(role);
		savedRoles.put(rw.getKey(), rw);
		return rw.getKey();
	}
	
	
	////////////////////////////// ++++++++ Здесь находятся методы, 
	////////////////////////////// отвечающие за то, 
	////////////////////////////// чтобы очередь чистилась
	protected synchronized void checkCachedRoles() {
		long now = System.currentTimeMillis();

		// Removes through the iterator, which avoids ConcurrentModificationException while
		// traversing the map.
		for(Iterator iter = savedRoles.values().iterator(); iter.hasNext();) {
			RoleWrapper rw = (RoleWrapper) iter.next();
			if(isExpired(rw, now))
				iter.remove();
		}
	}
	
	private final boolean isExpired(RoleWrapper wrapper) {
		return isExpired(wrapper, System.currentTimeMillis());
	}
	
	private final boolean isExpired(RoleWrapper wrapper, long now) {
		boolean expired = false;;
		// lifetime is in seconds, e.g. 1800 * 1000 = 1,800,000 ms. The product is int arithmetic,
		// so lifetimes above about 2,147,483 seconds overflow.
		if(now - wrapper.getSavedTime() > (getLifetime() * 1000)) {
			expired = true;
		}
		return expired;
	}
	////////////////////////////// -------- Конец секции очистки очереди
	
	
	/**
	 * Возвращает сохранённую роль с заданным ключом и тут же удаляет её из очереди.
	 * Просроченная роль не возвращается.
	 * 
	 * @param key role key
	 * @return saved Role object
	 */
	public synchronized Role revokeSavedRole(String key) {
		Role role = null;
		// Each key is single-use: the entry is removed even when it has expired, so a second call
		// with the same key returns null.
		if(savedRoles.containsKey(key)) {
			RoleWrapper wrapper = (RoleWrapper) savedRoles.get(key); 
			savedRoles.remove(key);
			// don't return expired role
			if(!isExpired(wrapper)) {
				role = wrapper.getRole();
			}
		}
		return role;
	}
	
	/////////////////////////////// +++++++++++ Life methods
	public int getLifetime() {
		return lifetime;
	}
	
	public void setLifetime(int i) {
		lifetime = i;
	}
	/////////////////////////////// ----------

	// --- здесь хранение
    private static RemoteLoginQueue queue;
    /**
     * In seconds; 1800 is 30 minutes.
     */
    private static final int DEFAULT_LIFETIME = 1800;
    private static final SecureRandom KEY_RANDOM = new SecureRandom();
    
	// --- basic object behaviors
	private final void initialize() {
		savedRoles = new HashMap();
		lifetime = DEFAULT_LIFETIME; // seconds of lifetime for cached roles, 30 min 
	}

	/*
	 * The constructor is private to deny explicit instantiation 
	 */
    private RemoteLoginQueue() {
    	initialize();
    }
    
	private class RoleWrapper {
		
		public long getSavedTime() {
			return savedTime;
		}

		public Role getRole() {
			return role;
		}

		public String getKey() {
			return key;
		}

		public RoleWrapper(Role roleToSave) {
			role = roleToSave;
			// The key is 10 random letters and digits from SecureRandom, so it cannot be predicted
			// from earlier keys.
			key = RandomStringUtils.random(10, 0, 0, true, true, null, KEY_RANDOM);
		}

		private long savedTime = new Date().getTime();
		private Role role;
		private String key;
	}
	
	// --- facilities section ---
	private Map savedRoles;
	private int lifetime;
    
	
	// Поток, периодически удаляющий просроченные роли
    private static class RemoteLoginExpiryThread extends Thread {

        private static RemoteLoginExpiryThread thread = null;
                
        /**
         * The isInitialized check keeps the thread from recreating a queue after cleanup().
         */
        private final synchronized void checkSessions() {
        	
        	if(RemoteLoginQueue.isInitialized())
        		RemoteLoginQueue.getQueue().checkCachedRoles();
        }
        
        /**
         * Sweeps roughly once a second. An interrupt clears the static reference, so a later
         * ensureStarted can start a new thread.
         */
        public void run() {
            while (true) {
            	checkSessions();
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    thread = null;
                    break;
                }
            }
        }
        
        /**
         * Synchronized on the class, so concurrent callers start at most one thread.
         */
        public static synchronized void ensureStarted() {
        	if( thread == null) {
            	thread = new RemoteLoginExpiryThread();
        		ThreadsManager.start(thread);
        	}
        }
    }	
	
}
