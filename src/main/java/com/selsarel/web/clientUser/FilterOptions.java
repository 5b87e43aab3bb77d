/*
 * Adds a client-type filter, kept as an int session variable, to the base filter options. load and
 * clear pass through to the base class first and then to that variable. getFilter turns the stored
 * int into a User.Filter.
 */
package com.selsarel.web.clientUser;

import com.selsarel.da.User;
import com.selsarel.web.IntSessionVariable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FilterOptions extends
        com.selsarel.web.FilterOptions {

    public static final String FILTER_ATT_NAME = "type_client";

    /**
     * Stays null until init() runs in the constructor, and that happens only after the superclass
     * constructor has returned.
     */
    protected IntSessionVariable svFilter;

    public void load(HttpServletRequest req, HttpSession session) {
        super.load(req, session);
        svFilter.load(req, session);
    }

    public void clear(HttpSession session) {
        super.clear(session);
        svFilter.clear(session);
    }

    public User.Filter getFilter() {
        // The stored int goes through User.Filter.fromInt. When nothing has been loaded, the value
        // is the default -1 given in init().
        return User.Filter.fromInt(svFilter.getValue());
    }

    public String getName() {
        return "clientUser";
    }

    private final void init() {
        svFilter = new IntSessionVariable(FILTER_ATT_NAME, "users_type_client",
                -1);
    }

    public FilterOptions() {
        super();
        init();
    }

}
