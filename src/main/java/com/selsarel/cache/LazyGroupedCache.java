/*
 * Caches items in two levels of maps, group key then item key, and loads a missing item through
 * the Loader on first request. Every method is synchronized on the cache, so a slow load blocks
 * all other callers.
 */
package com.selsarel.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily loaded items kept in groups: group key, then item key.
 */
public class LazyGroupedCache {
	private Loader loader;
	private Map groups = new HashMap();

	public synchronized Object getByKey(Object groupKey, Object itemKey) throws Exception {
		Map group = (Map)groups.get(groupKey);
		if (group == null) {
			group = new HashMap();
			groups.put(groupKey, group);
		}
		Object item = group.get(itemKey);
		// A null from the loader is stored but still reads as missing, so the next call loads it
		// again.
		if (item == null) {
			item = loader.loadItem(groupKey, itemKey);
			group.put(itemKey, item);
		}
		return item;
	}

	public synchronized void invalidateItem(Object groupKey, Object itemKey) {
		Map group = (Map)groups.get(groupKey);
		if (group != null) {
			group.remove(itemKey);
		}
	}

	public synchronized void invalidateGroup(Object groupKey) {
		groups.remove(groupKey);
	}

	public synchronized void invalidateAll() {
		groups.clear();
	}

	public LazyGroupedCache(Loader loader) {
		this.loader = loader;
	}

	public static interface Loader {
		public Object loadItem(Object groupKey, Object itemKey) throws Exception;
	}
}
