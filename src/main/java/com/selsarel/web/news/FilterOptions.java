/*
 * Extends the base filter options with one integer status filter held in a session variable; load
 * and clear act on the inherited options first and then on that variable, and getFilter turns its
 * stored code into a News.StatusFilter for the given role.
 */
package com.selsarel.web.news;

import com.selsarel.Role;
import com.selsarel.da.news.News;
import com.selsarel.web.IntSessionVariable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

public class FilterOptions extends com.selsarel.web.FilterOptions {

    public static final String FILTER_ATT_NAME = "filter";

    protected IntSessionVariable svFilter ;

    public String getName() {
        return "news";
    }

    public void load(HttpServletRequest request, HttpSession session) {
        super.load(request, session);
        svFilter.load(request, session);
    }

    public News.StatusFilter getFilter(Role role) throws HibernateException {
        return News.StatusFilter.getByCode(svFilter.getValue(), role);
    }

    public void clear(HttpSession session) {
        super.clear(session);
        svFilter.clear(session);
    }

    private final void this_() {
        // The session key is derived from getName, giving "news_filter", with -1 as the default
        // value.
        svFilter = new IntSessionVariable(FILTER_ATT_NAME, getName() + '_' + FILTER_ATT_NAME, -1);
    }

    public FilterOptions() {
        this_();
    }
}
