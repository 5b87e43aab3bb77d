package com.selsarel.query;

import java.util.Collection;
import java.util.Iterator;

/** This class is used to format a set of objects into a single string with 
 * each element of the set separated by a String that you pass in the constructor.
 */
 public class SetFormatter {

	/** separator used */
	protected String separator;
	/** prefix and suffix for each item */
	protected String[] itemwrap;
	/** makes sure the default initialization happens */
	private final void clearItemWrap() {
		/* no beautification */
		itemwrap = null;
	}
	/**
	 * set string that is prefixed and suffixed to each item in the set
	 * @param prefix common prefix for each item
	 * @param suffix common suffix for each item
	 */
	protected void setItemWrap(String prefix, String suffix) {
		// Wrapping is dropped only when both ends are null; with one null end StringBuffer appends
		// the text "null" on that side.
		if (prefix == null && suffix == null) {
			itemwrap = null; 
		}
		else {
			itemwrap = new String[2];
			itemwrap[0]=prefix;
			itemwrap[1]=suffix;
		}
	}
	
	/**
	 * Creates the set formatter with a default set separator and no item wrap
	 * @param pSeparator string to separate elements
	 */
	public SetFormatter(String pSeparator) 	{
		this(pSeparator, null, null);
	}
	/**
	 * Creates the set formatter with a set separator and an item wrap
	 * @param pSeparator string to separate elements
	 * @param prefix common prefix for each element
	 * @param suffix common suffix for each element
	 */
	public SetFormatter(String pSeparator, String prefix, String suffix) 	{
		super();
		// Item wrap starts cleared so a null prefix and suffix leave plain items.
		clearItemWrap();
		separator = pSeparator;
		setItemWrap(prefix, suffix);
	}
	
	/**
	 * format a collection of objects
	 * @param membersSet list of items to format
	 * @return "item1 separator item2 separator item3..." string or null if the set is null/empty of non null elements
	 */
	public String format(Collection membersSet) {
		StringBuffer text;
		String sep="";
		Object o;
		String s;
		Iterator iter;
	
		if (membersSet == null || membersSet.size() == 0) {
			return null;
		}
		else {
			iter = membersSet.iterator();
			text = new StringBuffer();
			while (iter.hasNext()) {
				o = iter.next();
				// Elements are never null-checked, so a null element throws NullPointerException
				// here; only a null toString result is skipped.
				s = o.toString();
				if (s!=null) {
					if (itemwrap != null) {
						text.append(sep).append(itemwrap[0]).append(s).append(itemwrap[1]);
					} else {
						text.append(sep).append(s);
					}
					// The separator is only taken up after the first kept item, so it appears
					// between items and never leads or trails.
					sep = separator;
				}
			}
			// A collection whose items all render as null yields null rather than an empty string.
			if (text.length() == 0) return null;
			return text.toString();
		}
	}
}
