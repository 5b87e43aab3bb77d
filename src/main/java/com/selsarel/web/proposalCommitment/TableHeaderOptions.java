/*
 * Defines the sortable columns of the proposal commitment table as HeaderInfo constants and
 * registers each in a lookup map keyed by its sort parameter. The date column is the default. The
 * map is static and filled by the constructor, so all instances share one map, and it is only
 * populated once an instance has been created.
 */
package com.selsarel.web.proposalCommitment;

import java.util.HashMap;
import java.util.Map;

public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions {

// -- Fields --

    public static final HeaderInfo TIMESTAMP = new HeaderInfo("Date", "date", "timestamp", false);
    public static final HeaderInfo INTEREST = new HeaderInfo("Commitment", "cmt", "interest", true);
    public static final HeaderInfo CONFIRMED = new HeaderInfo("Confirmed", "cnf", "confirmed", true);
    public static final HeaderInfo REVIEW_REQ = new HeaderInfo("Reviewer", "rreq", "requestReview", true);
    public static final HeaderInfo ORGANIZATION = new HeaderInfo("Organisation", "org", "author.org.name", true);
    public static final HeaderInfo USER = new HeaderInfo("User", "user", "author.login", true);

    /**
     * Shared by every instance, and empty until the first constructor call runs initSortMapping.
     */
    private static Map sortMapping = new HashMap();

// -- Properties --

    public Map getSortMapping() { return sortMapping; }

    /**
     * Returned when no requested column matches an entry in the sort mapping.
     */
    public HeaderInfo getDefault() { return TIMESTAMP; }

// -- Private Functions --

    private final void initSortMapping() {
        sortMapping.put(TIMESTAMP.getSortParam(), TIMESTAMP);
        sortMapping.put(INTEREST.getSortParam(), INTEREST);
        sortMapping.put(CONFIRMED.getSortParam(), CONFIRMED);
        sortMapping.put(REVIEW_REQ.getSortParam(), REVIEW_REQ);
        sortMapping.put(ORGANIZATION.getSortParam(), ORGANIZATION);
        sortMapping.put(USER.getSortParam(), USER);
    }

// -- Constructors --

    public TableHeaderOptions() {
        // Every construction puts the same constants again under their sort parameters, so a key
        // already present is replaced rather than duplicated.
        initSortMapping();
    }

} // End of TableHeaderOptions
