/*
 * Caches items by key and loads misses through the Loader under the cache lock. Invalidation
 * changes the map under the lock but notifies observers outside it. The Change it passes carries
 * ITEM_INVALIDATED with the key, or ALL_INVALIDATED with a null key.
 */
package com.selsarel.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Lazily loaded map of items; observers hear of every invalidation through a Change.
 */
public class SimpleCache extends Observable {
	public static final int ITEM_INVALIDATED = 2;
	public static final int ALL_INVALIDATED = 3;

	private Loader loader;
	private Map items = new HashMap();

	public synchronized Object getByKey(Object key) throws Exception {
		Object item = items.get(key);
		// A null loaded item is stored but treated as missing, so it is loaded again next time.
		if (item == null) {
			item = loader.loadItem(key);
			items.put(key, item);
		}
		return item;
	}

	public void invalidateItem(Object key) {
		synchronized (this) {
			items.remove(key);
		}
		// Observable.notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(new Change(ITEM_INVALIDATED, key));
	}

	public void invalidateAll() {
		synchronized (this) {
			items.clear();
		}
		setChanged();
		notifyObservers(new Change(ALL_INVALIDATED, null));
	}

	public SimpleCache(Loader loader) {
		this.loader = loader;
	}

	public static interface Loader {
		public Object loadItem(Object key) throws Exception;
	}

	public static class Change {
		private int changeCode;
		private Object itemId;

		public int getChangeCode() {
			return changeCode;
		}

		public Object getItemId() {
			return itemId;
		}

		public Change(int changeCode, Object itemId) {
			this.changeCode = changeCode;
			this.itemId = itemId;
		}
	}
}
