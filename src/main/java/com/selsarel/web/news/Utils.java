/*
 * Builds everything a news list page needs in one call: it decides from request and session
 * whether search criteria or filter options survive, loads both, settles the selection range,
 * composes the page URLs and fetches the filtered news, returning them together in a Context.
 */
package com.selsarel.web.news;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.news.News;
import com.selsarel.util.SelectionRange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

public class Utils {

    /**
     * Result holder filled by getNews; url and url2 are built identically.
     */
    public static class Context {
        public SearchCriteria sc;
        public FilterOptions fo;
        public SelectionRange sr;
        public String urlParams;
        public String url;
        public String url2;
        public String searchResults;
        public List items;
    }

    public static Context getNews(HttpServletRequest request, HttpSession session, Role role,
                                  Category category, String pageUrl) throws HibernateException, UnsupportedEncodingException {
        // Delegates with no external range, so the range is built from the request.
        return getNews(request, session, role, category, pageUrl, null);
    }

    public static Context getNews(HttpServletRequest request, HttpSession session, Role role,
                                  Category category, String pageUrl, SelectionRange externalSR) throws HibernateException, UnsupportedEncodingException {
        SearchCriteria sc = new SearchCriteria();
        FilterOptions fo = new FilterOptions();

        String searchResults = request.getParameter("searchResults");
        if (searchResults != null) {
            // the search criteria was just submitted and action switched to
            // news session: clear the filter options
            fo.clear(session);
            session.setAttribute("searchResults", "true");
        } else {
            // the search criteria wasn't submitted but action switched to news session
            // by hand: clear the search criteria
            sc.clear(session);
            session.removeAttribute("searchResults");

            // A request attribute set elsewhere stands in for the parameter once and is removed so
            // it is not reused later in the same request.
            if (request.getAttribute("searchResults") != null) {
                // the search criteria was just submitted and action switched to
                // another session and then to news session
                searchResults = "true";
                request.removeAttribute("searchResults");
            }
        }

        // Runs after the branch above, so reset clears both sets even when one was just kept.
        if (request.getParameter("reset") != null) {
            sc.clear(session);
            fo.clear(session);
        }
        sc.load(request, session);
        fo.load(request, session);

        SelectionRange sr = null;
        if (externalSR != null) {
            sr = externalSR;
        } else {
            // define selection range after all search criteria are loaded
            sr = new SelectionRange(Navigator.DEFAULT_SR_START_PARAM);
            // Without saveRange the stored range is cleared before loading, so it is not carried
            // over from an earlier request.
            if (request.getParameter("saveRange") == null) {
                sr.clear(session);
            }
            sr.load(request, session);
        }

        // For category 5, status code 2, no dates and searchResults "true" this gives
        // "category_id=5&status=2&searchResults=true"; with no criteria and no searchResults it
        // gives "category_id=5&".
        String params = "category_id=" + category.getId() + '&' + sc.getUrlParams()
                + (searchResults != null ? "&searchResults=" + URLEncoder.encode(searchResults, "utf-8") : "");
        String url = pageUrl + '?' + params;
        String urlParams = params + '&' + sr.getStartName() + '=' + sr.getRangeStart();
        String url2 = pageUrl + "?" + params;

        // Dates are adjusted only after the URLs are built, so links carry the dates as entered
        // while the query uses the user-adjusted ones.
        sc.adjustDates(role);
        List news = News.getNewsFiltered(role, fo.getFilter(role), category, "publishedTimestamp", false, sc,
                                                                                   fo.isGroupByCategory(), sr);
        Context ctx = new Context();
        ctx.sc = sc;
        ctx.fo = fo;
        ctx.sr = sr;
        ctx.urlParams = urlParams;
        ctx.url = url;
        ctx.url2 = url2;
        ctx.searchResults = searchResults;
        ctx.items = news;
        return ctx;
    }

}
