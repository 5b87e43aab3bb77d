/*
 * Sets up the sortable headers of a two-column table, sorting on user.org.name and user.login.
 * Headers are found through a static map keyed by sort parameter that each constructor refills
 * with the same two entries, and USER is the default.
 */
package com.selsarel.web.requestTracking;

import java.util.HashMap;
import java.util.Map;

/** Class to generate sortable table headers */
public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions
{
    /** Column headers */
    public static final HeaderInfo ORGANISATION = new HeaderInfo( "Organisation", "org", "user.org.name", true );
    public static final HeaderInfo USER = new HeaderInfo( "User", "user", "user.login", true );

    private static Map sortMapping = new HashMap();

    public Map getSortMapping()
    {
        return sortMapping;
    }

    public HeaderInfo getDefault() { return USER; }

    private final void initSortMapping()
    {
        sortMapping.put( ORGANISATION.getSortParam(), ORGANISATION );
        sortMapping.put( USER.getSortParam(), USER );
    }

    public TableHeaderOptions() {
        initSortMapping();
    }
}
