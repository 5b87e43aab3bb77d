/*
 * Sets up the sortable headers of one request table. There are five columns, each with a caption,
 * a URL sort parameter and a sort property path. Headers are found through a map keyed by sort
 * parameter, and DATE is the default.
 */
package com.selsarel.web.requestSupport;

import java.util.HashMap;
import java.util.Map;

/** Class to generate sortable table headers */
public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions
{
    /** Column headers */
    public static final HeaderInfo ORGANIZATION = new HeaderInfo( "Organisation", "org", "author.org.name", true );
    public static final HeaderInfo USER = new HeaderInfo( "User", "user", "author.login", true );
    public static final HeaderInfo DATE = new HeaderInfo( "Date", "date", "timestamp", false );
    public static final HeaderInfo PRIORITY = new HeaderInfo( "Priority", "pri", "priority.listPos", false );
    public static final HeaderInfo COMMENT = new HeaderInfo( "Comment", "com", "comment", true );

    /**
     * This map is static and shared by every instance. Each constructor puts the same five keys
     * again, so it always holds exactly five entries.
     */
    private static Map sortMapping = new HashMap();

    public Map getSortMapping()
    {
        return sortMapping;
    }

    public HeaderInfo getDefault() { return DATE; }

    private final void initSortMapping()
    {
        sortMapping.put( ORGANIZATION.getSortParam(), ORGANIZATION );
        sortMapping.put( USER.getSortParam(), USER );
        sortMapping.put( DATE.getSortParam(), DATE );
        sortMapping.put( PRIORITY.getSortParam(), PRIORITY );
        sortMapping.put( COMMENT.getSortParam(), COMMENT );
    }

    public TableHeaderOptions() {
        initSortMapping();
    }
}
