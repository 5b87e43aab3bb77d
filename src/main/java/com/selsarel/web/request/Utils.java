/*
 * Gathers what a request-listing page needs. getRequests combines search criteria, filters, table
 * sorting and a selection range, each loaded from the HTTP request and session. It builds page
 * URLs from them, queries Request.getRequestsFiltered and returns everything in a Context. The
 * session attribute "searchResults" keeps search mode on across calls until it is removed.
 * getForum and the append...XML methods run fixed queries with no request input, and the XML
 * methods add capped request lists or total and open counts under a dom4j element.
 */
package com.selsarel.web.request;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestType;
import com.selsarel.util.SelectionRange;
import com.selsarel.web.supplier.SupplierUtils;
import com.selsarel.da.request.RequestStatus;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.Session;

import org.dom4j.Element;

/** Scripts helper features */
public class Utils
{
    /**
     * Carries the results of one getRequests call so a page can render the table, its headers and
     * its links from a single object.
     */
    public static class Context {

        public SearchCriteria sc;
        public FilterOptions fo;
        public TableHeaderOptions tho;
        public SelectionRange sr;

        /**
         * Query string for POST forms: the shared params, then the sorting params, then the range
         * start under the range's own parameter name.
         */
        public String urlParams;
        /**
         * The page URL with only the shared params: category, search criteria and any
         * searchResults or addingRequest flag. It has no sorting or range.
         */
        public String url;
        /**
         * Like url but with the current sorting params added, and still without the range start.
         */
        public String url2;

        /**
         * Either the searchResults parameter value or "Yes" when restored from a request
         * attribute; null when not in search-results mode.
         */
        public String searchResults;
        public String addingRequest;

        public List requests;

    }

    /** Read request table data from DB using supplied CGI parameters */
    public static Context getRequests( HttpServletRequest request, HttpSession session,
                                         Role role, Category category, String pageUrl, boolean bOppMap )
            throws Exception
    {
        // Passing null makes the full overload build its own "req_start" selection range from the
        // request.
        return getRequests(request, session, role, category, pageUrl, bOppMap, null);
    }

    private static final org.apache.log4j.Category getLog()
    {
        return org.apache.log4j.Category.getInstance( Utils.class );
    }

    /** Read request table data from DB using supplied CGI parameters */
    public static Context getRequests( HttpServletRequest request, HttpSession session,
                                         Role role, Category category, String pageUrl, boolean bOppMap, SelectionRange externalSR )
            throws Exception
    {
        /* Load stored search criteria */
        SearchCriteria sc = new SearchCriteria();

        /* Load filters from the current request */
        FilterOptions fo = new FilterOptions();

        /* Remove search filters from session if simple search is performed */
        if ( request.getParameter( "simpleSearch" ) != null )
        {
            // A simple search clears both stored filter sets before anything else loads, so
            // filters from an earlier search don't narrow the new one.
            sc.clearFilters( session );
            sc.clearPersonalFilters( session );
        }

        /* Look to see whether we have local search results */
        String searchResults = request.getParameter( "searchResults" );
        // The parameter wins; the attribute is read only when the parameter is absent, and it is
        // removed so it is used once.
        if ( searchResults == null && request.getAttribute( "searchResults" ) != null )
        {
            /* The request passed to this method is not the initial one;
             * it was forward'ed from the same context, where the parmeters
             * were parsed and saved to be restored later */
            searchResults = "Yes";
            request.removeAttribute( "searchResults" );
        }
        // Outside search-results mode, pages with bOppMap false reset and reload their criteria
        // and drop the session flag, which ends any stored search mode.
        if ( searchResults == null )
        {
            /* Search criteria is not applicable if we are not in "search" mode */
            if ( !bOppMap )
            {
                sc.clear(session);
                sc.load(request, session);
                session.removeAttribute("searchResults");
            }
        }
        else
        {
            /* Drop filters, if required */
            if ( "Yes".equals( request.getParameter( "dropFilters" ) ) )
                fo.clear(session);

            /* Save search results info until new search is posted */
            session.setAttribute("searchResults", "Yes");
        }

        // Filters load after the optional dropFilters clear.
        fo.load(request, session);

        /* Load table sorting from the current request */
        TableHeaderOptions tho = new TableHeaderOptions();
        // resetSorting clears the search criteria as well as the sorting.
        if ( "Yes".equals( request.getParameter( "resetSorting" ) ) )
        {
            tho.clear( session );
            sc.clear( session );
        }

        // Criteria are loaded again here, so they reflect the request even after the resetSorting
        // clear.
        sc.load(request, session);
        // With bOppMap true the earlier reset is skipped; drop_sc=true performs it here instead.
        if ( bOppMap )
        {
            /* Drop filter, if required */
            String drop_sc = request.getParameter("drop_sc");
            if (drop_sc != null && drop_sc.equals("true"))
            {
                sc.clear(session);
                sc.load(request, session);
                session.removeAttribute("searchResults");
            }

            // Without the session flag, allocToUser and watched are nulled, so these criteria
            // apply only while search mode is on.
            if (session.getAttribute("searchResults") == null)
            {
                sc.allocToUser = null;
                sc.watched = null;
            }
        }
        tho.load(request, session);

        /* Create selection range */
        SelectionRange sr = null;
        // A caller-supplied range is used as is. Otherwise a "req_start" range is cleared from the
        // session unless saveRange is present, then loaded.
        if ( externalSR == null )
        {
            sr = new SelectionRange( "req_start" );
            if ( request.getParameter( "saveRange" ) == null )
                sr.clear( session );
            sr.load(request, session);
        }
        else
            sr = externalSR;

        /* Check if parent category param has been changed (due to user selection of category items) */
        String addingRequest = request.getParameter( "addingRequest" );
        // When addingRequest is present, the passed category is replaced by the host
        // organisation's root category.
        if ( addingRequest != null )
            category = role.getHostOrg().getSupplierData().getRootCategory();

        String sortKey = tho.getCurrentSortKey();

        /* Create first URL to pass to other pages, dropping 'saveRange' parameter */
        String params =
                new StringBuffer().
                    append( "category_id=" ).append( category.getId() ).
                    append('&').append(sc.getUrlParams()).
                    append(searchResults != null ?
                            new StringBuffer( "&searchResults=" ).append( searchResults ).toString() : "" ).
                    append(addingRequest != null ?
                            new StringBuffer( "&addingRequest=" ).append( addingRequest ).toString() : "" ).
                            toString();
        // Example: pageUrl "list.jsp", category id 5 and searchResults "Yes" give
        // "list.jsp?category_id=5&" followed by the criteria params and "&searchResults=Yes".
        String url =
                new StringBuffer().
                    append(pageUrl).
                    append('?').
                    append(params).
                    toString();

        /* Create second URL to be used for POST operation, both saving the selection range and dropping it */
        String urlParams =
                new StringBuffer().
                    append(params).
                    append('&').append(tho.getCurrentUrlParams()).
                    append('&').append(sr.getStartName()).append('=').append(sr.getRangeStart()).
                    toString();

        // Unlike urlParams, this URL omits the range start.
        String url2 =
                new StringBuffer().
                    append(pageUrl).
                    append('?').
                    append(params).
                    append('&').append(tho.getCurrentUrlParams()).
                    toString();

        // Header links target url, which keeps category, criteria and search state but not the
        // current sort or range.
        tho.targetUrl = url;


        /* Load request table data applying the given parameters */
        List reqs = Request.getRequestsFiltered(
                role,
                fo.getFilter( role.getHostOrg() ),
                category,
                tho.getCurrentSortKey(),
                tho.currentAscending,
                sc,
                fo.isGroupByCategory(),
                sr );

        Context ctx = new Context();
        ctx.sc = sc;
        ctx.fo = fo;
        ctx.tho = tho;
        ctx.sr = sr;

        ctx.urlParams = urlParams;
        ctx.url = url;
        ctx.url2 = url2;

        ctx.searchResults = searchResults;
        ctx.addingRequest = addingRequest;

        ctx.requests = reqs;

        return ctx;
    }

    /* Filtering and sorting restrictions for forum page */
    public static List getForum(Role role) throws Exception {
        // Lists up to 50 requests from the root category, by timestamp with ascending false. It
        // uses no filter options and no category grouping.
        SearchCriteria sc = new SearchCriteria();
        sc.statusFilter = Request.StatusFilter.getByCode( -2, role );
        List discussions = null;

        try {
            discussions =
                    Request.getRequestsFiltered(
                            role,
                            null,
                            role.getHostOrg().getSupplierData().getRootCategory(),
                            "timestamp",
                            false,
                            sc,
                            false,
                            new SelectionRange( 0, 50 ) );
        }
        catch (Exception e)
        {
            throw e;
        }
        return discussions;
    }

    /** Append XML data for the top popular forum topics */
    private static final int POPULAR_REQUESTS_MAX = 7;
    private static final String POPULAR_REQUESTS_TAG = "popular-requests";
    private static final String REQUEST_TAG = "request";
    private static final String REQUEST_ID_ATTR = "id";
    private static final String REQUEST_TITLE_TAG = "title";
    private static final String REQUEST_VOTES_TAG = "votes";
    /**
     * Queries by votesCount with ascending false, using status filter code -2 and excluding the
     * done status, and caps the result at seven. The loop counter also stops at seven, and a null
     * entry is skipped but still counts toward the cap.
     */
    public static void appendPopularRequestsXML( Element rootEl, Role role ) throws Exception {
        /* Load top requests sorted by votes count in descending order */
        SearchCriteria sc = new SearchCriteria();
        sc.statusFilter = Request.StatusFilter.getByCode( -2, role );
        sc.excludeStatus = role.getHostOrg().getRequestStatusByCode( RequestStatus.STATUS_DONE );
        List popularRequests =
                Request.getRequestsFiltered(
                        role,
                        null,
                        role.getHostOrg().getSupplierData().getRootCategory(),
                        "votesCount",
                        false,
                        sc,
                        false,
                        new SelectionRange( 0, POPULAR_REQUESTS_MAX ) );
        // A null list adds nothing; an empty list adds an empty popular-requests element.
        if ( popularRequests != null ) {
            Element popularRequestsEl = rootEl.addElement( POPULAR_REQUESTS_TAG );
            Request r;
            Element requestEl;
            Iterator it = popularRequests.iterator();
            for ( int i = 0; it.hasNext() && i < POPULAR_REQUESTS_MAX; i ++ ) {
                r = (Request)it.next();
                if ( r != null ) {
                    requestEl = popularRequestsEl.addElement( REQUEST_TAG );
                    // The id is written as its decimal text.
                    requestEl.addAttribute( REQUEST_ID_ATTR, new StringBuffer().append( r.getId() ).toString() );
                    requestEl.addElement( REQUEST_TITLE_TAG ).setText( r.getTitle() );
                    requestEl.addElement( REQUEST_VOTES_TAG ).setText( String.valueOf( r.getVotesCount() ) );
                }
            }
        }
    }

    /** Append XML data for the latest forum topics */
    private static final int LATEST_REQUESTS_MAX = 5;
    private static final String LATEST_REQUESTS_TAG = "latest-requests";
    /**
     * Adds up to five requests from Request.getLatestRequests, each with id, title and a datetime
     * element formatted for the role by SupplierUtils.appendDateTime. As above, null entries are
     * skipped but still count toward the cap.
     */
    public static void appendLatestRequestsXML( Element rootEl, Role role ) throws Exception {
        List latestRequests =
                Request.getLatestRequests( role, new SelectionRange( 0, LATEST_REQUESTS_MAX ) );
        if ( latestRequests != null ) {
            Element latestRequestsEl = rootEl.addElement( LATEST_REQUESTS_TAG );
            Request r;
            Element requestEl;
            Iterator it = latestRequests.iterator();
            for ( int i = 0; it.hasNext() && i < LATEST_REQUESTS_MAX; i ++ ) {
                r = (Request)it.next();
                if ( r != null ) {
                    requestEl = latestRequestsEl.addElement( REQUEST_TAG );
                    requestEl.addAttribute( REQUEST_ID_ATTR, new StringBuffer().append( r.getId() ).toString() );
                    requestEl.addElement( REQUEST_TITLE_TAG ).setText( r.getTitle() );
                    SupplierUtils.appendDateTime(
                            requestEl.addElement( "datetime" ), r.getTimestamp(), role );
                }
            }
        }
    }

    private static final String REQUEST_STATS_TAG = "request-stats";
    private static final String STAT_LINE_TAG = "line";
    private static final String STAT_CAPTION_TAG = "caption";
    private static final String STAT_TOTAL_TAG = "total";
    private static final String STAT_OPEN_TAG = "open";
    /**
     * Adds a "Total" line and then one line per request type, each with total and open counts. The
     * third count argument is 0 for the total element and 1 for the open element.
     */
    public static void appendRequestStatsXML( Element rootEl, Role role ) throws Exception {
        Element requestStatsEl = rootEl.addElement( REQUEST_STATS_TAG );
        Element statLine_Total_El = requestStatsEl.addElement( STAT_LINE_TAG );
        statLine_Total_El.addElement( STAT_CAPTION_TAG ).setText( "Total" );
        Category category = role.getHostOrg().getSupplierData().getRootCategory();
        // All counts share this one Hibernate session.
        Session session = HibernateUtil.currentSession();
        // A null type counts requests of every type.
        long totalRequests = Request.countRequests( role, null, 0, session );
        statLine_Total_El.addElement( STAT_TOTAL_TAG ).setText( String.valueOf( totalRequests ) );
        long totalOpenRequests = Request.countRequests( role, null, 1, session );
        statLine_Total_El.addElement( STAT_OPEN_TAG ).setText( String.valueOf( totalOpenRequests ) );
        List requestTypes = RequestType.getTypes( role.getHostOrg() );
        if ( requestTypes != null ) {
            RequestType rt;
            for ( Iterator it = requestTypes.iterator(); it.hasNext(); ) {
                rt = (RequestType)it.next();
                long requestsOfTheType = Request.countRequests( role, rt, 0, session );
                // Inactive types with no requests are left out. An inactive type with, say, 3
                // requests still gets a line, and its open count is queried only then.
                if ( rt.isActive() || requestsOfTheType > 0 ) {
                    statLine_Total_El = requestStatsEl.addElement( STAT_LINE_TAG );
                    statLine_Total_El.addElement( STAT_CAPTION_TAG ).setText( rt.getName() );
                    statLine_Total_El.addElement( STAT_TOTAL_TAG ).setText( String.valueOf( requestsOfTheType ) );
                    long openRequestsOfTheType = Request.countRequests( role, rt, 1, session );
                    statLine_Total_El.addElement( STAT_OPEN_TAG ).setText( String.valueOf( openRequestsOfTheType ) );
                }
            }
        }
    }
}
