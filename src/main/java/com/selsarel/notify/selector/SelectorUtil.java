/*
 * Adds an item to a collection only when no element already equals it, using a linear equals scan
 * that works on any Collection.
 */
package com.selsarel.notify.selector;

import java.util.Collection;
import java.util.Iterator;

public class SelectorUtil {
	private SelectorUtil() {
	}

	public static void addNotDuplicate(Collection items, Object item) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			if (it.next().equals(item)) {
				return;
			}
		}
		items.add(item);
	}
}
