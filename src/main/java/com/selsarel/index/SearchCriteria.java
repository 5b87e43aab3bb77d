/*
 * Holds the criteria for the global search and keeps each of them between requests through session
 * variables keyed by parameter name. The constructor builds the session variables, and load fills
 * the fields from the request and session using the role's date format. getURLParams writes the
 * criteria back as URL parameters with the same names. getQueryLine merges the plain, exact and OR
 * queries into one query line, and clear or clearQueries drop the stored values from the session.
 */
package com.selsarel.index;

import com.selsarel.Role;
import com.selsarel.web.BoolSessionVariable;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.SessionVariable;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

import org.apache.lucene.queryParser.FastCharStream;
import org.apache.lucene.queryParser.QueryParserTokenManager;
import org.apache.lucene.queryParser.Token;

/**
 * Search criteria object for global search
 */
public class SearchCriteria
{
	
	/**
	 * Prefix joined to a parameter name to form its session key, e.g. QUERY_SC_NAME gives
	 * "sc_global_query".
	 */
	protected static final String SC	= "sc_global_";
	
	/**
	 * Each *_SC_NAME is passed as the first argument of its session variable in initFields and
	 * also used as the parameter name in getURLParams, so renaming one changes both.
	 */
	public static final String QUERY_SC_NAME	 	= "query";
	public static final String QUERY_EXACT_SC_NAME	= "query_exact";
	public static final String QUERY_OR_SC_NAME		= "query_or";
	public static final String DATE_FROM_SC_NAME	= "dateFrom";
	public static final String DATE_TO_SC_NAME		= "dateTo";

	public static final String REQ_TITLE_SC_NAME	 	= "req_title";
	public static final String PROP_TITLE_SC_NAME		= "prop_title";
	public static final String NEWS_TITLE_SC_NAME		= "news_title";
	public static final String REQ_DESCR_SC_NAME	 	= "req_descr";
	public static final String PROP_DESCR_SC_NAME		= "prop_descr";
	public static final String NEWS_DESCR_SC_NAME		= "news_descr";
	public static final String REQ_COMMENTS_SC_NAME 	= "req_comments";
	public static final String PROP_COMMENTS_SC_NAME	= "prop_comments";
	public static final String NEWS_COMMENTS_SC_NAME	= "news_comments";
	
	/**
	 * After load the three query strings are never null; query and queryOr are trimmed, queryExact
	 * is kept as entered.
	 */
	protected String query;
	protected SessionVariable svQuerySC;
	protected String queryExact;
	protected SessionVariable svQueryExactSC;
	protected String queryOr;
	protected SessionVariable svQueryOrSC;
	/**
	 * Left unchanged by load when the session variable has no value, and set to null when the text
	 * does not parse.
	 */
	public Date dateFrom;
	protected SessionVariable svDateFromSC;
	public Date dateTo;
	protected SessionVariable svDateToSC;

	/**
	 * Flags pair an item kind (req, prop, news) with a part (title, descr, comments);
	 * isSearchReqs, isSearchProps and isSearchNews each OR one kind's three flags.
	 */
	public boolean reqTitle;
	protected BoolSessionVariable svReqTitleSC;
	public boolean propTitle;
	protected BoolSessionVariable svPropTitleSC;
	public boolean newsTitle;
	protected BoolSessionVariable svNewsTitleSC;
	public boolean reqDescr;
	protected BoolSessionVariable svReqDescrSC;
	public boolean propDescr;
	protected BoolSessionVariable svPropDescrSC;
	public boolean newsDescr;
	protected BoolSessionVariable svNewsDescrSC;
	public boolean reqComments;
	protected BoolSessionVariable svReqCommentsSC;
	public boolean propComments;
	protected BoolSessionVariable svPropCommentsSC;
	public boolean newsComments;
	protected BoolSessionVariable svNewsCommentsSC;


	
	/**
	 * Set to true by initFields.
	 */
	private boolean categoryAsFilter;
	
	/**
	 * Set by load to true for any role that is not a client user.
	 */
	public boolean searchConfidential;
	
	/**
	 * Boolean objects, so null means the request never carried the parameter; load sets them only
	 * when it is present.
	 */
	protected Boolean searchDiscussion;
	protected Boolean searchFaq;
	
	protected Role role;
	
	public String categoryId;
	
	/**
	 * Read from the "no" parameter; isSearchByNo tests it.
	 */
	public String item_no;
	

	public String getQuery()
	{
		return query;
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	public boolean isCategoryAsFilter()
	{
		return categoryAsFilter;
	}

	public void setCategoryAsFilter(boolean asFilter)
	{
		this.categoryAsFilter = asFilter;
	}

	/**
	 * Clears the query elements of the search criteria from the session.
	 */
	public void clearQueries(HttpSession session)
	{
		// Only the three text queries are removed; dates and flags stay in the session.
		svQuerySC.clear(session);
		svQueryExactSC.clear(session);
		svQueryOrSC.clear(session);
	}
	
	/**
	 * Drops every session-backed criterion; categoryAsFilter, searchConfidential,
	 * searchDiscussion, searchFaq, categoryId and item_no are plain fields and keep their values.
	 */
	public void clear(HttpSession session)
	{
		clearQueries(session);
		svDateFromSC.clear(session);
		svDateToSC.clear(session);
		svReqTitleSC.clear(session);
		svPropTitleSC.clear(session);
		svNewsTitleSC.clear(session);
		svReqDescrSC.clear(session);
		svPropDescrSC.clear(session);
		svNewsDescrSC.clear(session);
		svReqCommentsSC.clear(session);
		svPropCommentsSC.clear(session);
		svNewsCommentsSC.clear(session);

	}
	
	/**
	 * Fills the search criteria from the request and the session
	 */
	public void load(HttpServletRequest request, HttpSession session) throws HibernateException
	{
		// The role must be read first, because the confidential flag and the date format below
		// both come from it; the session must hold a role or the next line fails.
		role = SessionUtils.getRole(session);
		setSearchConfidential(!role.isClientUser() );
		
		if(request.getParameter("discussion")!=null) 
		{
			// new Boolean(String) gives true only for "true" in any letter case, so "yes" or "1"
			// give false.
			this.setSearchDiscussion(new Boolean(request.getParameter("discussion")));
		}
		if(request.getParameter("faq")!=null) 
		{
			this.setSearchFaq(new Boolean(request.getParameter("faq")));
		}
		// Taken straight from the request on every load with no session fallback, so each is null
		// when the parameter is absent.
		this.categoryId = request.getParameter("category_id");
		this.item_no = request.getParameter("no");
		
		// The same format has to be passed to getURLParams for the dates it writes to read back
		// here.
		DateFormat df = role.getHostOrg().getSupplierData().getInputDateFormat();
		
		// Set date from
		svDateFromSC.load(request, session);
		String dtFrom = svDateFromSC.getValue();
		// A null value skips parsing, so dateFrom keeps whatever it held before this call.
		if (dtFrom != null)
		{
			try {
				// A date that fails to parse, including an empty one, clears the field so no value
				// from an earlier load remains.
				dateFrom = df.parse( dtFrom);
			} catch(ParseException e) {
				dateFrom = null;
			}
		}
		// Set date to
		svDateToSC.load(request, session);
		String dtTo = svDateToSC.getValue();
		if (dtTo != null)
		{
			try {
				// Handled like dateFrom above.
				dateTo = df.parse( dtTo);
			} catch(ParseException e) {
				dateTo = null;
			}
		}
 		
		svQuerySC.load(request, session);
		query = svQuerySC.getValue();
		// Null or empty becomes "", anything else is trimmed, e.g. "  tax rules " becomes "tax
		// rules".
		if (query == null || query.length() == 0)
			query = "";
		else
			query = query.trim();
			
		svQueryExactSC.load(request, session);
		queryExact = svQueryExactSC.getValue();
		// Unlike query, not trimmed, so leading and trailing spaces end up inside the quotes that
		// getQueryLine adds.
		if (queryExact == null || queryExact.length() == 0)
			queryExact = "";
			
		svQueryOrSC.load(request, session);
		queryOr = svQueryOrSC.getValue();
		if (queryOr == null || queryOr.length() == 0)
			queryOr = "";
		else
			queryOr = queryOr.trim();
			
		// Each flag falls back to false, the default given in initFields.
		svReqTitleSC.load(request, session);
		reqTitle = svReqTitleSC.getValue();
		svPropTitleSC.load(request, session);
		propTitle = svPropTitleSC.getValue();
		svNewsTitleSC.load(request, session);
		newsTitle = svNewsTitleSC.getValue();
		svReqDescrSC.load(request, session);
		reqDescr = svReqDescrSC.getValue();
		svPropDescrSC.load(request, session);
		propDescr = svPropDescrSC.getValue();
		svNewsDescrSC.load(request, session);
		newsDescr = svNewsDescrSC.getValue();
		svReqCommentsSC.load(request, session);
		reqComments = svReqCommentsSC.getValue();
		svPropCommentsSC.load(request, session);
		propComments = svPropCommentsSC.getValue();
		svNewsCommentsSC.load(request, session);
		newsComments = svNewsCommentsSC.getValue();

	}
	

	/**
	 * Returns "&name=value" with the value URL-encoded as UTF-8, or "" for a null value; e.g.
	 * ("query", "a b") gives "&query=a+b". Every fragment starts with '&', so the result follows
	 * an existing query string.
	 */
	protected String makeParam(String name, String value) throws UnsupportedEncodingException
	{
		return value != null ? new StringBuffer("&")
			.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"))
			.toString() : "";
	}

	protected String makeParam(String name, boolean value) throws UnsupportedEncodingException
	{
		// A boolean always yields "true" or "false", so flag parameters are never left out.
		return makeParam(name, String.valueOf(value));
	}
	
	public String  getURLParams(DateFormat df) throws UnsupportedEncodingException
	{
		StringBuffer sb = new StringBuffer();
		
		// After load the query strings are never null, so these three are always written, possibly
		// as "&query=".
		sb.append( makeParam(QUERY_SC_NAME, query) );
		sb.append( makeParam(QUERY_EXACT_SC_NAME, queryExact) );
		sb.append( makeParam(QUERY_OR_SC_NAME, queryOr) );
		// Dates are written only when set, formatted with the caller's format.
		if (dateFrom != null)
			sb.append( makeParam(DATE_FROM_SC_NAME, df.format(dateFrom) )  );
		if (dateTo != null)
			sb.append( makeParam(DATE_TO_SC_NAME, df.format(dateTo) )  );
		
		sb.append( makeParam(REQ_TITLE_SC_NAME, reqTitle) );
		sb.append( makeParam(PROP_TITLE_SC_NAME, propTitle) );
		sb.append( makeParam(NEWS_TITLE_SC_NAME, newsTitle) );
		sb.append( makeParam(REQ_DESCR_SC_NAME, reqDescr) );
		sb.append( makeParam(PROP_DESCR_SC_NAME, propDescr) );
		sb.append( makeParam(NEWS_DESCR_SC_NAME, newsDescr) );
		sb.append( makeParam(REQ_COMMENTS_SC_NAME, reqComments) );
		sb.append( makeParam(PROP_COMMENTS_SC_NAME, propComments) );
		sb.append( makeParam(NEWS_COMMENTS_SC_NAME, newsComments) );
		
		return sb.toString();
	}
	
	public boolean isSearchReqs() {
		boolean result = false;
		if( reqTitle || reqDescr || reqComments )
			result = true;
		return result;
	}

	public boolean isSearchProps() {
		boolean result = false;
		if( propTitle || propDescr || propComments )
			result = true;
		return result;
	}
	
	public boolean isSearchNews() {
		boolean result = false;
		if( newsTitle || newsDescr || newsComments )
			result = true;
		return result;
	}

	
	
	public boolean isSearchByNo()
	{
		boolean result = false;
		
		// Any non-empty text counts, including text made only of spaces.
		if(this.item_no!=null&&!this.item_no.equals("")) result = true;
		
		return result;
	}
	
	public String getQueryExact()
	{
		return queryExact;
	}

	public void setQueryExact(String queryExact)
	{
		this.queryExact = queryExact;
	}

	public String getQueryOr()
	{
		return queryOr;
	}

	public void setQueryOr(String queryOr)
	{
		this.queryOr = queryOr;
	}

	/**
	 * Joins the tokens of the given query with OR, stopping at the first empty token.
	 */
	protected String parseQueryOr(String q) {
		String res = "";
		QueryParserTokenManager qp = new QueryParserTokenManager(new FastCharStream(new StringReader(q)));
        Token t = qp.getNextToken();
        // Each token's image is appended, and " OR " is added only when another non-blank token
        // follows, so "cat dog" gives "cat OR dog" with no trailing OR.
        while (t != null) {
            res += t.image;
            t = qp.getNextToken();
            // The end of input comes back as a token with a blank image, which is what ends the
            // loop.
            if (t == null || "".equals(t.image.trim()))
            	break;
            res += " OR ";
        }
        return res;
	}
	
	/**
	 * Returns line of query with all types of query elements
	 */
	public String getQueryLine() {
		String q = "";
		// Stays "" until a part is added, so the line never starts with a space; e.g. query "a b",
		// queryExact "x y", queryOr "c d" give: a b "x y" c OR d.
		String separator = "";
		if (query != null && !query.equals("")) {
			q += query;
			separator = " ";
		}
		if (queryExact != null && !queryExact.equals("")) {
			q += separator + "\"" + queryExact + "\"";
			separator = " ";
		}
		if (queryOr != null && !queryOr.equals("")) {
			q += separator + parseQueryOr(queryOr);
		}
		
		return q;
	}

	public boolean isSearchConfidential()
	{
		return searchConfidential;
	}
	public void setSearchConfidential(boolean searchConfidential)
	{
		this.searchConfidential = searchConfidential;
	}
	public Role getRole()
	{
		return role;
	}
	public void setRole(Role role)
	{
		this.role = role;
	}
	public Boolean getSearchDiscussion()
	{
		return searchDiscussion;
	}
	public void setSearchDiscussion(Boolean searchDiscussion)
	{
		this.searchDiscussion = searchDiscussion;
	}
	public Boolean getSearchFaq()
	{
		return searchFaq;
	}
	public void setSearchFaq(Boolean searchFaq)
	{
		this.searchFaq = searchFaq;
	}
	
	/**
	 * Each text variable gets "" as its default and each flag false; load relies on these objects
	 * existing, so it must not run before this.
	 */
	private final void initFields()
	{
		svQuerySC = new SessionVariable(QUERY_SC_NAME, SC + QUERY_SC_NAME, "");
		svQueryExactSC = new SessionVariable(QUERY_EXACT_SC_NAME, SC + QUERY_EXACT_SC_NAME, "");
		svQueryOrSC = new SessionVariable(QUERY_OR_SC_NAME, SC + QUERY_OR_SC_NAME, "");

		svDateFromSC = new SessionVariable(DATE_FROM_SC_NAME, SC + DATE_FROM_SC_NAME, "");
		svDateToSC = new SessionVariable(DATE_TO_SC_NAME, SC + DATE_TO_SC_NAME, "");

		svReqTitleSC = new BoolSessionVariable( REQ_TITLE_SC_NAME, SC + REQ_TITLE_SC_NAME, false);
		svPropTitleSC = new BoolSessionVariable( PROP_TITLE_SC_NAME, SC + PROP_TITLE_SC_NAME, false);
		svNewsTitleSC = new BoolSessionVariable( NEWS_TITLE_SC_NAME, SC + NEWS_TITLE_SC_NAME, false);
		svReqDescrSC = new BoolSessionVariable( REQ_DESCR_SC_NAME, SC + REQ_DESCR_SC_NAME, false);
		svPropDescrSC = new BoolSessionVariable( PROP_DESCR_SC_NAME, SC + PROP_DESCR_SC_NAME, false);
		svNewsDescrSC = new BoolSessionVariable( NEWS_DESCR_SC_NAME, SC + NEWS_DESCR_SC_NAME, false);
		svReqCommentsSC = new BoolSessionVariable( REQ_COMMENTS_SC_NAME, SC + REQ_COMMENTS_SC_NAME, false);
		svPropCommentsSC = new BoolSessionVariable( PROP_COMMENTS_SC_NAME, SC + PROP_COMMENTS_SC_NAME, false);
		svNewsCommentsSC = new BoolSessionVariable( NEWS_COMMENTS_SC_NAME, SC + NEWS_COMMENTS_SC_NAME, false);

		categoryAsFilter = true;
	}
	
	public SearchCriteria() 
	{
		initFields();
	}

}
