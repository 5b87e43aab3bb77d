/*
 * Builds the proposal list for a page request. getProposals creates fresh search criteria, filter
 * and header options, clears session state depending on the searchResults and reset flags, loads
 * each from request and session, and fixes the selection range. It then builds the URLs the page
 * links with, runs the filtered proposal query and returns everything in a Context.
 */
package com.selsarel.web.proposal;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.util.SelectionRange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

public class Utils {

  /**
   * Everything one list request produces, returned together so the page renders links and items
   * from the same state.
   */
  public static class Context {

    public SearchCriteria sc;
    public FilterOptions fo;
    public TableHeaderOptions tho;
    public SelectionRange sr;
    public String urlParams;
    public String url;
    public String url2;
    public String searchResults;
    public List items;
  }

  public static Context getProposals( HttpServletRequest request, HttpSession session, Role role, Category category, String pageUrl )
            throws HibernateException, UnsupportedEncodingException
          {

    // Null makes the main overload build its own selection range from the request.
    return getProposals( request, session, role, category, pageUrl, null );
  }

  public static Context getProposals( HttpServletRequest request, HttpSession session, Role role, Category category, String pageUrl, SelectionRange externalSR )
            throws HibernateException, UnsupportedEncodingException{

    SearchCriteria sc = new SearchCriteria();
    FilterOptions fo = new FilterOptions();
    TableHeaderOptions tho = new TableHeaderOptions();

    String searchResults = request.getParameter( "searchResults" );
    // A search submit clears the filter options, while plain list views clear the search criteria,
    // so only one of the two applies. A request attribute can also carry the flag, and is removed
    // once read.
    if (searchResults != null){
      fo.clear( session );
      session.setAttribute( "searchResults", "true" );
    } else {
      sc.clear( session );
      session.removeAttribute( "searchResults" );
      if (request.getAttribute( "searchResults" ) != null){
        searchResults = "true";
        request.removeAttribute( "searchResults" );
      }
    }
    // Reset clears all three before loading, so only values in the request itself survive.
    if (request.getParameter( "reset" ) != null){
      sc.clear( session );
      fo.clear( session );
      tho.clear( session );
    }
    
    // Load runs after the clears so cleared values fall back to request or defaults.
    sc.load( request, session );
    fo.load( request, session );
    tho.load( request, session );

    SelectionRange sr = null;

    if (externalSR != null)
      sr = externalSR;
    else{
      sr = new SelectionRange( Navigator.DEFAULT_SR_START_PARAM );
      // Without saveRange the saved start is cleared, returning to the first page.
      if (request.getParameter( "saveRange" ) == null)
        sr.clear( session );
      sr.load( request, session );
    }

    tho.getCurrentSortKey();
    
    // E.g. category 7 with status 2 and a search submit gives
    // "category_id=7&status=2&searchResults=true".
    String params = new StringBuffer( "category_id=" ).append( category.getId())
                       .append( '&' ).append( sc.getUrlParams() )
                       .append( ((searchResults != null) ? (new StringBuffer( "&searchResults=" ).append( URLEncoder.encode( searchResults, "utf-8" ) ).toString()) : "" ) )
                       .toString();

    String url = new StringBuffer().append( pageUrl ).append( '?' )
                       .append( params )
                       .toString();

    // params plus sort and range start; url carries neither and url2 only the sort.
    String urlParams = new StringBuffer().append( params )
                                         .append( '&' )
                                         .append( tho.getCurrentUrlParams() )
                                         .append( '&' )
                                         .append( sr.getStartName() )
                                         .append( '=' )
                                         .append( sr.getRangeStart() )
                                         .toString();

    String url2 = new StringBuffer().append( pageUrl ).append( '?' )
                       .append( params )
                       .append( '&' )
                       .append( tho.getCurrentUrlParams() )
                       .toString();

    // Header sort links keep criteria and category but not sort or range, which makeSorter
    // appends.
    tho.targetUrl = url;

    // Done after the URLs are built, so links keep the dates as entered while the query uses user
    // dates.
    sc.adjustDates( role );
    
    List props = Proposal.getProposalsFiltered( role, fo.getFilter( role ), category, tho.getCurrentSortKey(), tho.currentAscending, sc, fo.isGroupByCategory(), sr);

    Context ctx = new Context();
    ctx.sc = sc;
    ctx.fo = fo;
    ctx.tho = tho;
    ctx.sr = sr;
    ctx.urlParams = urlParams;
    ctx.url = url;
    ctx.url2 = url2;
    ctx.searchResults = searchResults;
    ctx.items = props;

    return ctx;
  }

}
