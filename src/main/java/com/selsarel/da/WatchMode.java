package com.selsarel.da;

import com.selsarel.util.MappedString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Notification Watch modes with their hierarchical order
 * and appropriate text names.
 */
public class WatchMode extends MappedString
{
	//-----------------------------------------------------------------------
    //  NOTIFICATION WATCH MODES
	//
	// Notifications mode = strength of notifications at the user's side;
	// a higher id means a stronger mode.
	//
	// MODE_NOWATCH - do not watch
	// MODE_NEW_ITEMS - new items
	// MODE_KEY_EVENTS - key events
	// MODE_NORMAL - normal
	// MODE_VERBOSE - all events
	//
	public final static WatchMode MODE_NOWATCH		= new WatchMode(  0, "none",  "no watch",         ""  );
	public final static WatchMode MODE_NEW_ITEMS	= new WatchMode( 10, "new",   "new items",        ""  );
	public final static WatchMode MODE_KEY_EVENTS	= new WatchMode( 20, "key",   "key events",       ""  );
	public final static WatchMode MODE_NORMAL		= new WatchMode( 30, "norm",  "normal",           ""  );
	public final static WatchMode MODE_VERBOSE		= new WatchMode( 40, "verb",  "all events",       ""  );

	public final static List ALL_MODES;
	public final static List ITEM_MODES;
	static {
		// The order is from weakest to strongest, and fromInt and getByKey search in this order.
		List pl = new ArrayList( 5 );
		pl.add ( MODE_NOWATCH );
		pl.add ( MODE_NEW_ITEMS );
        pl.add ( MODE_KEY_EVENTS );
		pl.add ( MODE_NORMAL );
		pl.add ( MODE_VERBOSE );
		ALL_MODES = Collections.unmodifiableList(pl);
		// reduced list without MODE_NEW_ITEMS
		pl = new ArrayList( 4 );
		pl.add ( MODE_NOWATCH );
        pl.add ( MODE_KEY_EVENTS );
		pl.add ( MODE_NORMAL );
		pl.add ( MODE_VERBOSE );
		ITEM_MODES = Collections.unmodifiableList(pl);
	}
	//
	//	END NOTIFICATION WATCH MODES
	//-----------------------------------------------------------------------

	/**
	 * Return the mode corresponding to the integer (typically from the DB)
	 * quoted. Unknown int(s) are represented by NOWATCH mode.
	 */
	public static WatchMode fromInt ( int id )
	{
		for(Iterator it = ALL_MODES.iterator(); it.hasNext();) {
			WatchMode wm = (WatchMode) it.next();
			if( wm.getId() == id ) return wm;
		}
		// Unknown ids, including values from the database that match no mode, become NOWATCH.
		return MODE_NOWATCH;
	}
	
	/**
	 * Return list of all watch modes available in the system.
	 */
	public static List getAllModes() {return ALL_MODES;}
	
	/**
	 * Determine whether this WatchMode is "stronger" than the
	 * WatchMode compared to.
	 */
	public boolean strongerThan( WatchMode wm )
	{
		// A null argument is compared as id 0, the same as NOWATCH; so a null argument makes every
		// mode except NOWATCH stronger.
		return getId() > (wm != null ? wm.getId(): 0);
	}

	/**
	 * Determine whether this WatchMode is "weaker" than the
	 * WatchMode compared to.
	 */
	public boolean weakerThan( WatchMode wm )
	{
		// Since 0 is the lowest id, no mode is weaker than a null argument.
		return getId() < (wm != null ? wm.getId(): 0);
	}
	
	/**
	 * Look up WatchMode by its key.
	 *
	 * @param key String - String key of the WatchMode to be returned.
	 *
	 * @return WatchMode - the found WatchMode (MODE_NOWATCH if not found).
	 */
	public static WatchMode getByKey( String key )
	{
		for(Iterator it = ALL_MODES.iterator(); it.hasNext();) {
			WatchMode wm = (WatchMode) it.next();
			// A null key finds no mode and returns NOWATCH, because the equals call is made on the
			// mode's own key.
			if ( wm.getKey().equals(key) ) return wm;
		}
		return MODE_NOWATCH;
	}

    //-----------------------------------------------------------------------
	//	ACCESSORS
	//-----------------------------------------------------------------------
    private final String key; 
	/**
	 * Get String key corresponding to WatchMode.
	 */
	public String getKey() { return this.key; }
	
	private final String description;
	/**
	 * Get the description of the WatchMode.
	 */
	public String getDescription() { return this.description; }
	//
    //	END ACCESSORS
    //-----------------------------------------------------------------------
	
	public String toString()
	{
		return new StringBuffer("{").append(this.id).append(',').append(this.name).append(',')
			.append(this.key).append(',').append(this.description).append('}').toString();
	}

	//-----------------------------------------------------------------------
	//	CONSTRUCTORS
	//-----------------------------------------------------------------------
	private WatchMode
	(
		int id,
		String key,
		String name,
		String descr
	)
	{
		// The id passed in sets the strength order used by strongerThan and weakerThan, so new
		// modes need ids that keep that order.
		super(id, name);
		this.key = key;
		this.description = descr;
    }
	//-----------------------------------------------------------------------
	//	END CONSTRUCTORS
	//-----------------------------------------------------------------------
}
