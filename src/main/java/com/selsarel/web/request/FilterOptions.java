/*
 * Holds the request list filter in addition to the base filter options. The filter is kept as an
 * integer session variable. load and clear run the base behaviour first and then act on the filter
 * variable. getFilter turns the stored id into a Request.Filter for a given supplier.
 */
package com.selsarel.web.request;

import com.selsarel.da.Organisation;
import com.selsarel.da.request.Request;
import com.selsarel.web.IntSessionVariable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stores a request filter.
 */
public class FilterOptions extends com.selsarel.web.FilterOptions {

// -- Fields --

    public static final String FILTER_ATT_NAME = "filter";

    /**
     * Built in the constructor, so it is non-null by the time load, clear or getFilter is called.
     */
    protected IntSessionVariable svFilter;

// -- Overrides --

    public String getName() { return "request"; }

    public void load(HttpServletRequest request, HttpSession session) {
        super.load(request, session);
        svFilter.load(request, session);
    }

    public void clear(HttpSession session) {
        super.clear(session);
        svFilter.clear(session);
    }

// -- Functions --

    public Request.Filter getFilter(Organisation supplier) {
        // The stored id defaults to -1 when nothing has been loaded.
        return Request.Filter.fromId(svFilter.getValue(), supplier);
    }

// -- Private Functions --

    private final void initFilter() {
        // The session key is getName() plus "_filter", which gives "request_filter" here. A
        // subclass that overrides getName changes the key.
        String key = new StringBuffer().append(getName()).append("_filter").toString();
        this.svFilter =
            new IntSessionVariable(FILTER_ATT_NAME, key, -1);
    }

// -- Constructors --

    public FilterOptions() {
        initFilter();
    }

} // End of FilterOptions
