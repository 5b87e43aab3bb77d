/*
 * Adds an integer user filter, kept as a session variable, to the base list filter options and
 * converts it to a User.Filter on request.
 */
package com.selsarel.web.supplierUser;

import com.selsarel.da.User;
import com.selsarel.web.IntSessionVariable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FilterOptions extends com.selsarel.web.FilterOptions
{
    public static final String FILTER_ATT_NAME = "type_supplier";

    protected IntSessionVariable svFilter;

    public void load(HttpServletRequest request, HttpSession session)
    {
        super.load(request, session);
        svFilter.load(request, session);
    }

    public void clear(HttpSession session)
    {
        super.clear(session);
        svFilter.clear(session);
    }

    public User.Filter getFilter()
    {
        return User.Filter.fromInt(svFilter.getValue());
    }

    public String getName()
    {
        return "supplierUser";
    }

    {
        // Runs as part of every constructor, so svFilter is set before load, clear or getFilter
        // use it.
        svFilter = new IntSessionVariable(FILTER_ATT_NAME, "users_" + FILTER_ATT_NAME, -1);
    }
}
