/*
 * Defines the columns of the client list table and lets each one be looked up by its sort
 * parameter. Each column is a HeaderInfo constant, and the constructor adds all eight of them to a
 * static map keyed by getSortParam(). NAME is returned as the default column.
 */
package com.selsarel.web.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains the table header objects which are used for the client table.
 *  
 */
public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions {

    public static final HeaderInfo ID = new HeaderInfo("Id", "id", "co.id",
            true);

    public static final HeaderInfo SCID = new HeaderInfo("SCId", "scid",
            "co.SCId", true);

    public static final HeaderInfo NAME = new HeaderInfo("Name", "name",
            "co.org.name", true);

    public static final HeaderInfo USERS = new HeaderInfo("Users", "users",
            "co.org.userCount", false);

    public static final HeaderInfo ADDRESS = new HeaderInfo("Address",
            "address", "co.org.address", true);

    public static final HeaderInfo PHONE = new HeaderInfo("Phone no.",
            "phone", "co.org.phone", true);

    public static final HeaderInfo GMT = new HeaderInfo("Time zone", "gmt",
            "co.org.gmt", true);

    public static final HeaderInfo AUTO_APPROVE = new HeaderInfo(
            "Auto approve", "auto_appr", "co.automaticApproval", false);

    /**
     * Static, so every instance shares this one map. Each constructor call puts the same eight
     * keys again and replaces the old values, so the map never grows. If two headers had the same
     * sort param, the later put would win.
     */
    private static Map sortMapping = new HashMap();

    public Map getSortMapping() {
        return sortMapping;
    }

    public HeaderInfo getDefault() {
        return NAME;
    }

    private final void init() {

        sortMapping.put(ID.getSortParam(), ID);
        sortMapping.put(SCID.getSortParam(), SCID);
        sortMapping.put(NAME.getSortParam(), NAME);
        sortMapping.put(USERS.getSortParam(), USERS);
        sortMapping.put(ADDRESS.getSortParam(), ADDRESS);
        sortMapping.put(PHONE.getSortParam(), PHONE);
        sortMapping.put(GMT.getSortParam(), GMT);
        sortMapping.put(AUTO_APPROVE.getSortParam(), AUTO_APPROVE);

    }

    public TableHeaderOptions() {
        super();
        // Runs after super(), so the map is empty until the first instance has been built. Code
        // that reads getSortMapping() needs an instance first anyway.
        init();
    }
}
