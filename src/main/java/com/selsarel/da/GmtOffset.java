/*
 * Provides a fixed, unmodifiable list of whole-hour offsets from GMT-12:00 to GMT+13:00, each
 * stored as minutes in the MappedString id with a display name, and maps an integer back to its
 * entry.
 */
package com.selsarel.da;

import com.selsarel.util.MappedString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GmtOffset extends MappedString {

	private static final List all;
	

	/**
	 * Declared before the static block so it is already built when the block adds it to the list;
	 * declared after, a null would be added instead.
	 */
	private static GmtOffset DEFAULT_GMT = new GmtOffset(0, "GMT");

	static {
		List l = new ArrayList();
		l.add(new GmtOffset(-720, "(GMT-12:00)"));
		l.add(new GmtOffset(-660, "(GMT-11:00)"));
		l.add(new GmtOffset(-600, "(GMT-10:00)"));
		l.add(new GmtOffset(-540, "(GMT-09:00)"));
		l.add(new GmtOffset(-480, "(GMT-08:00)"));
		l.add(new GmtOffset(-420, "(GMT-07:00)"));
		l.add(new GmtOffset(-360, "(GMT-06:00)"));
		l.add(new GmtOffset(-300, "(GMT-05:00)"));
		l.add(new GmtOffset(-240, "(GMT-04:00)"));
		l.add(new GmtOffset(-180, "(GMT-03:00)"));
		l.add(new GmtOffset(-120, "(GMT-02:00)"));
		l.add(new GmtOffset(-60, "(GMT-01:00)"));
		l.add(DEFAULT_GMT);
		l.add(new GmtOffset(60, "(GMT+01:00)"));
		l.add(new GmtOffset(120, "(GMT+02:00)"));
		l.add(new GmtOffset(180, "(GMT+03:00)"));
		l.add(new GmtOffset(240, "(GMT+04:00)"));
		l.add(new GmtOffset(300, "(GMT+05:00)"));
		l.add(new GmtOffset(360, "(GMT+06:00)"));
		l.add(new GmtOffset(420, "(GMT+07:00)"));
		l.add(new GmtOffset(480, "(GMT+08:00)"));
		l.add(new GmtOffset(540, "(GMT+09:00)"));
		l.add(new GmtOffset(600, "(GMT+10:00)"));
		l.add(new GmtOffset(660, "(GMT+11:00)"));
		l.add(new GmtOffset(720, "(GMT+12:00)"));
		l.add(new GmtOffset(780, "(GMT+13:00)"));
		all = Collections.unmodifiableList(l);
	}
	
	/**
	 * Linear search by minutes; an unlisted value such as 90 finds nothing and the call recurses
	 * with 0, which returns DEFAULT_GMT because that entry is in the list.
	 */
	public static GmtOffset fromInt(int id) {
		for (Iterator it = all.iterator(); it.hasNext();) {
			GmtOffset go = (GmtOffset) it.next();
			if (go.getId() == id) {
				return go;
			}
		}
		return fromInt(0);
	}

	public static List getAll() {
		return all;
	}
	
	public static GmtOffset getDefault(){
		return DEFAULT_GMT;
	}

	public int getOffset() {
		return getId();
	}

	
	/**
	 * Prints only the minute count, for example "-300" for (GMT-05:00), not the display name.
	 */
	public String toString() {
		return new StringBuffer().append(getOffset()).toString();
	}

	public GmtOffset(int offset, String name) {
		super(offset, name);
	}

}
