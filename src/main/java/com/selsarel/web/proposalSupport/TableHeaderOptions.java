/*
 * Defines the sortable columns of the proposal support table as HeaderInfo constants and registers
 * each in a lookup map keyed by its sort parameter. The date column is the default. As with the
 * commitment table, the map is static and only filled when a constructor runs, so one shared map
 * serves all instances.
 */
package com.selsarel.web.proposalSupport;

import java.util.HashMap;
import java.util.Map;

public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions {

// -- Fields --

    public static final HeaderInfo ORGANIZATION = new HeaderInfo("Organisation", "org", "author.org.name", true);
    public static final HeaderInfo USER = new HeaderInfo("User", "user", "author.login", true);
    public static final HeaderInfo INTEREST = new HeaderInfo("Interest", "int", "interest", false);
    public static final HeaderInfo DATE = new HeaderInfo("Date", "date", "timestamp", false);
    public static final HeaderInfo PRIORITY = new HeaderInfo("Priority", "pri", "priority.listPos", false);
    public static final HeaderInfo COMMENT = new HeaderInfo("Comment", "com", "comment", true);

    /**
     * Static, so it is shared by every instance and stays empty until an instance is constructed.
     */
    private static Map sortMapping = new HashMap();

// -- Properties --

    public Map getSortMapping() { return sortMapping; }

    /**
     * Used as the fallback column when no valid sort column is given.
     */
    public HeaderInfo getDefault() { return DATE; }

// -- Private Functions --

    private final void initSortMapping() {
        sortMapping.put(ORGANIZATION.getSortParam(), ORGANIZATION);
        sortMapping.put(USER.getSortParam(), USER);
        sortMapping.put(INTEREST.getSortParam(), INTEREST);
        sortMapping.put(DATE.getSortParam(), DATE);
        sortMapping.put(PRIORITY.getSortParam(), PRIORITY);
        sortMapping.put(COMMENT.getSortParam(), COMMENT);
    }

// -- Constructors --

    public TableHeaderOptions() {
        // Repeated construction re-puts the same six constants, so matching keys are overwritten
        // in the shared map.
        initSortMapping();
    }

} // End of TableHeaderOptions
