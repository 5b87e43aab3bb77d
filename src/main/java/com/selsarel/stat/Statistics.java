/*
 * Builds the XML summary for a role's host organisation and caches each part of it as a file.
 * Static collector methods query Hibernate for news, focused proposals, request counts, user
 * counts, events and comments, and each returns an XML fragment. The inner Type class binds one
 * fragment to its collector and to a file under a per-organisation parts directory. getXML first
 * calls checkStatisticFiles, which runs the collector for any missing file and writes the result.
 * It then reads every part, from memory or from disk, and wraps the parts in ALL_TYPES order
 * inside one root element. invalidate deletes the files, so the next check computes them again.
 */
package com.selsarel.stat;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Comment;
import com.selsarel.da.Organisation;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsComment;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalComment;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;
import com.selsarel.da.request.RequestType;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.util.Params;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;
import com.selsarel.web.log.DashboardEventDescriber;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

/**
 * All-in-one class for managing various kind of statistics data. The data itself
 * is collected from various relations from the database by a set of specific methods.
 * Common objective of these methods is collecting XML data and formatting it by XML 
 * rules. These methods are static.
 * Another part of the class is the internal class responsible for storing statistics
 * data inside files and loading it from files. This functionality is public and 
 * non-static of course.
 *
 */
public class Statistics {
    
    /**
     * Root element that getXML wraps around all the cached fragments.
     */
    public static final String STATISTICS_ROOT = "summary-data";
    
    private static final String USER_STATS_TAG = "user-stats";

    /**
     * Caps both the number fetched from each comment source and the number written after merging.
     */
    private static final int LATEST_COMMENTS_MAX = 10;
    /**
     * Limit in characters used by cutCommentText. Longer comment text is cut at a token boundary
     * and given a trailing "...".
     */
    private static final int COMMENT_LENGTH_MAX = 100;
    private static final String LATEST_COMMENTS_TAG = "latest-comments";
    private static final String COMMENT_TAG = "comment";
    private static final String COMMENT_TARGET_TITLE_TAG = "title";
    public static final String DATETIME_TAG = "datetime";
    public static final String DATE_TAG = "date";
    public static final String TIME_TAG = "time";
    private static final String COMMENT_USER_TAG = "user";
    private static final String COMMENT_TEXT_TAG = "text";
    private static final String COMMENT_TYPE_TAG = "type";
    private static final String COMMENT_ID_TAG = "id";
    private static final String COMMENT_NO_TAG = "no";

    private static final int LATEST_NEWS_MAX = 5;
    private static final String LATEST_NEWS_TAG = "latest-news";
    private static final String NEWS_TAG = "news";
    private static final String NEWS_ID_ATTR = "id";
    private static final String NEWS_TITLE_TAG = "title";

    private static final int POPULAR_REQUESTS_MAX = 7;
    private static final String POPULAR_REQUESTS_TAG = "popular-requests";
    private static final String REQUEST_TAG = "request";
    private static final String REQUEST_ID_ATTR = "id";
    private static final String REQUEST_TITLE_TAG = "title";
    private static final String REQUEST_VOTES_TAG = "votes";

    private static final int LATEST_REQUESTS_MAX = 5;
    private static final String LATEST_REQUESTS_TAG = "latest-requests";

    private static final String REQUEST_STATS_TAG = "request-stats";
    private static final String STAT_LINE_TAG = "line";
    private static final String STAT_CAPTION_TAG = "caption";
    private static final String STAT_TOTAL_TAG = "total";
    private static final String STAT_OPEN_TAG = "open";

    /**
     * Only this many events are written, although getEventsXML asks the query for up to 50.
     */
    private static final int EVENTS_MAX = 20;
    private static final String EVENTS_TAG = "events";
    private static final String EVENT_TAG = "event";
    private static final String EVENT_USER_TAG = "user";
    private static final String EVENT_ACTION_TAG = "action";
    private static final String EVENT_TYPE_TAG = "type";
    private static final String EVENT_ID_TAG = "id";
    
    private static final String FOCUSED_PROPOSALS_TAG = "focused-proposals";
    private static final String PROPOSAL_TAG = "proposal";
    private static final String PROPOSAL_ID_ATTR = "id";
    private static final String PROPOSAL_TITLE_TAG = "title";
    private static final String PROPOSAL_NUMBER_TAG = "No";
    private static final String PROPOSAL_VOTES_TAG = "votes";
    private static final String PROPOSAL_COMMITMENT_COUNT_TAG = "commitment-count";
    private static final String PROPOSAL_COMMITMENTS_TAG = "commitments";
    private static final String PROPOSAL_COMM_REC="comm_rec";
    private static final String PROPOSAL_COMM_REQ="comm_req";

    /**
     * Assigned once by initTypes in the constructor, each as an anonymous subclass that names its
     * file and its collector.
     */
    public Type TYPE_NEWS;
    public Type TYPE_PROPOSALS;
    public Type TYPE_REQUESTS;
    public Type TYPE_USERS;
    public Type TYPE_POPULAR_REQUESTS;
    public Type TYPE_ACTIVITY;
    public Type TYPE_COMMENTS;
    public Type TYPE_LATEST_REQUESTS;
    
    /**
     * Read-only list in the order that getXML appends the fragments, and in which the check and
     * invalidate loops visit the types.
     */
    public final List ALL_TYPES;
    
//============================ Common methods =================================
    
    private File baseDirectory;
    /**
     * The role that each Type uses to pick its directory and file name and to run its collector.
     */
    private Role role;
    
    public File getBaseDirectory() {
        return baseDirectory;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Cancel the statistics type cached information (mark it as invalid).
     * @param type a statistics type
     */
    public void invalidate( Type type ) {
    	// Deletes every file of that type for the host organisation, including the
    	// per-client-organisation variants.
    	type.invalidate();
	}

    /**
     * Cancel all statistics files.
     */
    public void invalidateAll() {
		// Walks every type, so all parts of the host organisation are recomputed on the next
		// getXML.
		Iterator iter = ALL_TYPES.iterator();
		while( iter.hasNext() ) {
			Type type = (Type) iter.next();
			type.invalidate();
		}
	}

    /**
     * Check all statistics files (create if not exist).
     * @return true if all the statistics files are ready, false if some of
     * them has just been created, so they should be freshen.
     * @throws StatisticsException
     * @throws IOException
     */
	public boolean checkStatisticFiles() throws StatisticsException, IOException {
		// checkValid is called before the && on the next line, so every type is checked and
		// created even after one has returned false.
		boolean bAllValid = true;
		Iterator iter = ALL_TYPES.iterator();
		while( iter.hasNext() ) {
			Type type = (Type) iter.next();
			boolean bValid = type.checkValid();
			bAllValid = bAllValid && bValid;
		}
		return bAllValid;
	}

    /**
     * Collect and glue together all the statistics XML.
     * @return statistics XML
     * @throws StatisticsException
     * @throws IOException
     */
	public String getXML() throws StatisticsException, IOException {
		// first check existence of all statistics files
		checkStatisticFiles();

		// Runs only after every file exists. Each getData call then returns either the string
		// computed during the check or the file contents.
		XMLWriter xw = new XMLWriter();
		xw.openTag( STATISTICS_ROOT );

		// Now load them and append to the common XML
		Iterator iter = ALL_TYPES.iterator();
		while( iter.hasNext() ) {
			Type type = (Type) iter.next();
			// Fragments are appended raw, not escaped, because each one is already XML produced by
			// an XMLWriter.
			xw.rawText( type.getData() );
		}

		xw.closeup();
		return xw.toString();
	}

//================= Collecting statistics data implementations ================
	public static String getUserStatsXML(Role role) throws StatisticsException {
		// Emits three caption/value lines: total users, distinct users with a login event in the
		// window, and users created in the window.
		XMLWriter xw = new XMLWriter();

		try {
			Session s = HibernateUtil.currentSession();

			xw.openTag( USER_STATS_TAG );
			Organisation supplier = role.getHostOrg();
			// The total adds the host organisation's own users to its client users.
			long totalUsersCnt = supplier.countUsers( s ) + supplier.countClientUsers( s );
			// 30 days × 86,400,000 ms per day = 2,592,000,000 ms before now.
			Date fromDate = new Date( new Date().getTime() - 2592000000L ); // Last 30 days
			Session session = HibernateUtil.currentSession();
			// Counts distinct users rather than events, so a user with many logins in the window
			// counts once.
			long loggedUsersCnt = NotificationEvent.countDistinctUsers(
					supplier, fromDate, "ULOGIN", session 
			);
			// New users are the sum of two event kinds counted over the same 30-day window.
			long newUsersCnt =
				  NotificationEvent.countEvents( supplier, fromDate, "USRC", session )
				+ NotificationEvent.countEvents( supplier, fromDate, "UCC", session );

			final String LINE = "line";
			final String CAPTION = "caption";
			final String VALUE = "value";

			// Each line is a line element holding a caption and a value. The other summary
			// sections use different child tags.
			xw.openTag( LINE ).entag( CAPTION, "Total" ).entag( VALUE, totalUsersCnt ).closeTag();
			xw.openTag( LINE ).entag( CAPTION, "Logged on last 30 days" ).entag( VALUE, loggedUsersCnt ).closeTag();
			xw.openTag( LINE ).entag( CAPTION, "New in last 30 days" ).entag( VALUE, newUsersCnt ).closeTag();
		} catch( HibernateException e ) {
			throw new StatisticsException( e );
		} catch (XMLWriter.XMLWriterException e) {
			// This should never happen
			throw new StatisticsException( e );
		}
		xw.closeup();
		return xw.toString();
	}
    private static final String cutCommentText(String text)
    {
        // Null becomes an empty string. Text of 100 characters or fewer is returned unchanged.
        if(text != null && text.length() > COMMENT_LENGTH_MAX)
        {
            String c = "";
            // The returnDelims flag is true, so spaces, tabs and line breaks come back as tokens
            // and the kept text keeps its original spacing.
            StringTokenizer tk = new StringTokenizer(text, " \t\n\r", true);
            while(tk.hasMoreTokens())
            {
                String ntk = tk.nextToken();
                // Example: with 95 characters kept and a next word of 8 characters, 103 is over
                // 100, so the 95 characters plus "..." are returned. If the first token alone is
                // over 100, the result is just "...".
                if(c.length()+ntk.length() > COMMENT_LENGTH_MAX)
                    return c + "...";
                else
                    c += ntk;
            }
            // The tokens together make up the whole text, which is longer than the limit here, so
            // the loop ends through the "..." branch instead.
            return c;
        }
        else
            return (text != null) ? text : "";
	}

	/**
	 * Returns date and time child elements with no wrapper, ready for rawText inside a datetime
	 * element. A null date gives an empty string.
	 */
	public static String formatDateTime( Date date, Role role ) {
		XMLWriter xw = new XMLWriter();
		if( date != null ) {
			// The date pattern comes from the host organisation's supplier data. The time is
			// always 24-hour HH:mm.
			final DateFormat df = role.getHostOrg().getSupplierData().getOutputDateFormat();
			final DateFormat tf = new SimpleDateFormat( "HH:mm" );
			// Both parts are formatted from the value that role.getUserDate returns, not from the
			// stored timestamp.
			Date userDate = role.getUserDate( date );
			xw.entag( DATE_TAG, df.format( userDate ) );
			xw.entag( TIME_TAG, tf.format( userDate ) );
		}
		return xw.toString();
	}
	/**
	 * Builds the child elements of one comment element. The type, id and no elements appear only
	 * for request, proposal and news comments.
	 */
	private static final String getCommentTag(Comment comment, Role role) {
		XMLWriter xw = new XMLWriter();
		// The type code and the id and number come from the item the comment is attached to, not
		// from the comment itself.
		if(comment instanceof RequestComment) {
			xw.entag(COMMENT_TYPE_TAG, "req");
			xw.entag(COMMENT_ID_TAG, ((RequestComment)comment).getRequest().getId());
			xw.entag(COMMENT_NO_TAG, ((RequestComment)comment).getRequest().getNo());
		} else if(comment instanceof ProposalComment) {
			xw.entag(COMMENT_TYPE_TAG, "prop");
			xw.entag(COMMENT_ID_TAG, ((ProposalComment)comment).getProposal().getId());
			xw.entag(COMMENT_NO_TAG, ((ProposalComment)comment).getProposal().getNo());
		} else if(comment instanceof NewsComment) {
			xw.entag(COMMENT_TYPE_TAG, "news");
			xw.entag(COMMENT_ID_TAG, ((NewsComment)comment).getNews().getId());
			xw.entag(COMMENT_NO_TAG, ((NewsComment)comment).getNews().getNo());
        }
        // Title, datetime, author login and shortened text are written for every comment, whatever
        // its kind.
        xw.entag(COMMENT_TARGET_TITLE_TAG, comment.getItemTitle())
        	.openTag( DATETIME_TAG ).rawText( formatDateTime( comment.getTimestamp(), role ) ).closeTag()
       		.entag(COMMENT_USER_TAG, comment.getAuthor().getLogin())
    	    .entag(COMMENT_TEXT_TAG, cutCommentText(comment.getComment()));
        return xw.toString();
	}
	/**
	 * Merges the newest comments on requests, proposals and news into one list, newest first. The
	 * catch keeps only the comments written before a Hibernate failure, without reporting it.
	 */
	public static String getLatestCommentsXML(Role role){
        XMLWriter xw = new XMLWriter();
        xw.openTag(LATEST_COMMENTS_TAG);
        try 
        {
            // Each source is asked for its first 10. The overall 10 newest can come from any mix,
            // up to 10 from one source.
            List reqCommsList = RequestComment.getLatestComments(role, new SelectionRange(0, LATEST_COMMENTS_MAX));
            List propCommsList = ProposalComment.getLatestComments(role, new SelectionRange(0, LATEST_COMMENTS_MAX));
            List newsCommsList = NewsComment.getLatestComments(role, new SelectionRange(0, LATEST_COMMENTS_MAX));
            // CommentsByDateComparator orders newest first and never returns 0 for readable
            // timestamps. Comments with equal times are therefore both kept.
            SortedSet comments = new TreeSet(new CommentsByDateComparator());
            // subList also caps a source at 10 in case it returns more than the range asked for.
            if(reqCommsList != null)
                comments.addAll(reqCommsList.subList(0, Math.min(LATEST_COMMENTS_MAX, reqCommsList.size())));
            if(propCommsList != null)
            	comments.addAll(propCommsList.subList(0, Math.min(LATEST_COMMENTS_MAX, propCommsList.size())));
            if(newsCommsList != null)
               	comments.addAll(newsCommsList.subList(0, Math.min(LATEST_COMMENTS_MAX, newsCommsList.size())));
            Iterator it = comments.iterator();
            // Example: 10 + 10 + 10 candidates are merged, and only the 10 newest are written.
            for(int i = 0; it.hasNext() && i < LATEST_COMMENTS_MAX; i++)
            {
                Comment comment = (Comment)it.next();
                if(comment != null)
                	xw.openTag(COMMENT_TAG)
                    	.rawText(getCommentTag(comment, role))
                    	.closeTag();
            }
        }
        // on failure the comment list is left as collected so far
        catch(HibernateException e){
        }
        xw.closeup();
        return xw.toString();
	}

	/**
	 * Lists up to 5 news items of the host organisation whose status code is 1, most recently
	 * published first. Each item has its id attribute, title and formatted publish time.
	 */
	public static String getLatestNewsXML( Role role ) throws StatisticsException {
		final Query q;
		try {
			final Session s = HibernateUtil.currentSession();
			// The inner join on status drops news that has no status.
			q = s.createQuery(
					   "select n from com.selsarel.da.news.News n "
					+ " inner join n.status s "
					+ " where s.code=:code and n.supplier.id=:id "
					+ " order by n.publishedTimestamp desc"
			);
			// The limit is set both on the query and on the loop, so at most 5 elements are
			// written.
			q.setMaxResults( LATEST_NEWS_MAX );
			q.setInteger( "id", role.getHostOrg().getId() );
			q.setInteger( "code", 1 );
			List latestNews = q.list();
			XMLWriter xw = new XMLWriter();
            // The latest-news element is opened only for a non-null list. For null, the result
            // holds no latest-news element.
            if(latestNews != null)
            {
                xw.openTag(LATEST_NEWS_TAG);
                Iterator it = latestNews.iterator();
                for(int i = 0; it.hasNext() && i < LATEST_NEWS_MAX; i++)
                {
                    News n = (News)it.next();
                    if(n != null)
                        xw.openTag(NEWS_TAG).attr(NEWS_ID_ATTR, n.getId())
                                    .entag(NEWS_TITLE_TAG, n.getTitle())
                                    .openTag( DATETIME_TAG ).rawText( formatDateTime( n.getPublishedTimestamp(), role ) ).closeTag()
                        .closeTag();
                }
            }
            xw.closeup();
            return xw.toString();
    	} catch( HibernateException e ) {
    		throw new StatisticsException( e );
    	}
    }
	/**
	 * Returns up to 50 requests of the host organisation that have discussion set to 1 and a
	 * status code other than 50, newest created first. Any Hibernate failure propagates to the
	 * caller.
	 */
	static public List getForum(Role role,  Session s) throws Exception{
		Query q = s.createQuery
		(
			"select r from com.selsarel.da.request.Request r " +
			" inner join r.status s inner join r.org o " +
			" where s.code<>:code and o.id=:id and r.discussion=1 order by r.createTimestamp desc"
		);
		q.setMaxResults(50);
			q.setInteger("id", role.getHostOrg().getId());
			q.setInteger("code", 50);
		 return q.list();
	}
	/**
	 * Writes up to 7 requests in the order Request.getPopularRequests returns them. Each has its
	 * id attribute, title and vote count.
	 */
	public static String getPopularRequestsXML( Role role ) throws StatisticsException{
		try {
			@SuppressWarnings("unused")
			Session s = HibernateUtil.currentSession();
			XMLWriter xw = new XMLWriter();
			xw.openTag(POPULAR_REQUESTS_TAG);
			List popularRequests = Request.getPopularRequests(role, new SelectionRange(0, POPULAR_REQUESTS_MAX));
			if(popularRequests != null)
			{
				Iterator it = popularRequests.iterator();
				// Loop bound and query range share POPULAR_REQUESTS_MAX, so a longer list is still
				// cut at 7.
				for(int i = 0; it.hasNext() && i < POPULAR_REQUESTS_MAX; i++)
				{
					Request r = (Request) it.next();
					if(r != null)
						xw.openTag(REQUEST_TAG)
							.attr(REQUEST_ID_ATTR, r.getId())
							.entag(REQUEST_TITLE_TAG, r.getTitle())
							.entag(REQUEST_VOTES_TAG, r.getVotesCount())
						.closeTag();
				  }
			}
			xw.closeup();
			return xw.toString();
		} catch(HibernateException he) {
			throw new StatisticsException(he);
		}
	}

	/**
	 * Writes up to 5 requests from Request.getLatestRequests, each with id, title and its
	 * timestamp formatted for the role.
	 */
	public static String getLatestRequestsXML( Role role ) throws StatisticsException {
		try {
			@SuppressWarnings("unused")
			Session s = HibernateUtil.currentSession();
			XMLWriter xw = new XMLWriter();
			xw.openTag(LATEST_REQUESTS_TAG);
			List latestRequests = Request.getLatestRequests(role, new SelectionRange(0, LATEST_REQUESTS_MAX));
			if(latestRequests != null)
			{
				Iterator it = latestRequests.iterator();
				for(int i = 0; it.hasNext() && i < LATEST_REQUESTS_MAX; i++)
				{
					Request r = (Request)it.next();
					if(r != null)
						xw.openTag(REQUEST_TAG)
							.attr(REQUEST_ID_ATTR, r.getId())
									.entag(REQUEST_TITLE_TAG, r.getTitle())
								.openTag( DATETIME_TAG ).rawText( formatDateTime( r.getTimestamp(), role ) ).closeTag()
						.closeTag();
				}
			}
			xw.closeup();
			return xw.toString();
		} catch(HibernateException he) {
			throw new StatisticsException(he);
		}
	}
	/**
	 * The first line gives total and open counts over all request types. A line for each active
	 * type follows.
	 */
	public static String getRequestStatsXML( Role role ) throws StatisticsException {
		try {
			Session s = HibernateUtil.currentSession();
			XMLWriter xw = new XMLWriter();
			xw.openTag(REQUEST_STATS_TAG);
			// A null type counts across all types. The third argument selects the count for the
			// total tag (0) or the open tag (1).
			long totalRequests = Request.countRequests(role, null, 0, s);
			long totalOpenRequests = Request.countRequests(role, null, 1, s);
			xw.openTag(STAT_LINE_TAG)
				.entag(STAT_CAPTION_TAG, "Total")
				.entag(STAT_TOTAL_TAG, totalRequests)
				.entag(STAT_OPEN_TAG, totalOpenRequests)
			.closeTag();
			// Inactive types are skipped entirely, so they get no line even if they still have
			// requests.
			List requestTypes = RequestType.getTypes(role.getHostOrg());
			if(requestTypes != null) {
				Iterator it = requestTypes.iterator();
				while(it.hasNext())
				{
					RequestType rt = (RequestType)it.next();
					// Each active type costs two count queries, one for the total and one for the
					// open requests.
					if(rt.isActive()) {
						long requestsOfTheType = Request.countRequests(role, rt, 0, s);
						if(rt.isActive() || requestsOfTheType > 0)
						{
							long openRequestsOfTheType = Request.countRequests(role, rt, 1, s);
							xw.openTag(STAT_LINE_TAG)
								.entag(STAT_CAPTION_TAG, rt.getName())
								.entag(STAT_TOTAL_TAG, requestsOfTheType)
								.entag(STAT_OPEN_TAG, openRequestsOfTheType)
							.closeTag();
						}
					}
				}
			}
			xw.closeup();
			return xw.toString();
		} catch( HibernateException e ) {
			throw new StatisticsException( e );
    	}
	}
	
	/**
	 * Maps the first letter of an event type to the short type code written in the events XML. A
	 * letter not in the map yields null, and so an element with no useful value.
	 */
	private final static Map getTypesMap()
	{
		final Map typesMap = new HashMap();
		typesMap.put("R", "req");
		typesMap.put("P", "prop");
        typesMap.put("N", "news");
        typesMap.put("Q", "qre");
        return typesMap;
	}

	/**
	 * Writes the most recent events of the host organisation of classes R, P and N, newest first.
	 * Each event has its formatted time, user login, a description and a short type code mapped
	 * from the first letter of its type, and its item id.
	 */
	public static String getEventsXML(Role role) throws StatisticsException
	{
		try {
			final Session s = HibernateUtil.currentSession();
			// The inner joins keep only events that have a user, and a user that has an
			// organisation.
			Query q = s.createQuery(
				"select e from com.selsarel.notify.NotificationEvent e " +
				" inner join e.user u " +
				" inner join u.org o " +
				" where e.supplier.id=:org and e.eventClass in (:classes) order by e.timestamp desc"
			);
			// Up to 50 rows are fetched, but the loop below stops after EVENTS_MAX (20).
			q.setMaxResults( 50 );
			q.setInteger( "org", role.getHostOrg().getId() );
			List classes = new ArrayList();
			classes.add( "R" );
			classes.add( "P" );
			classes.add( "N" );
			q.setParameterList( "classes", classes, Hibernate.STRING );
			List events = q.list();
			final Map typesMap = getTypesMap();
			XMLWriter xw = new XMLWriter();
			xw.openTag(EVENTS_TAG);
			if( events != null )
			{
				DashboardEventDescriber descr = new DashboardEventDescriber();
				Iterator it = events.iterator();
				for( int i = 0; it.hasNext() && i < EVENTS_MAX; i++ ) {
					NotificationEvent evt = (NotificationEvent) it.next();
					if( evt != null ) {
                        // The type code comes from only the first character of getType. Example: a
                        // type beginning with "P" is written as "prop".
                        xw.openTag( EVENT_TAG )
							.openTag( DATETIME_TAG ).rawText( formatDateTime( evt.getTimestamp(), role ) ).closeTag()
							.entag( EVENT_USER_TAG, evt.getUser().getLogin() )
                            .entag( EVENT_ACTION_TAG, descr.describeEvent(evt) )
                            .entag( EVENT_TYPE_TAG, typesMap.get( evt.getType().substring( 0, 1 ) ) )
							.entag( EVENT_ID_TAG, evt.getItemId() )
						.closeTag();
					}
				}
			}
			xw.closeup();
			return xw.toString();
		} catch(HibernateException e) {
			throw new StatisticsException(e);
		}
	}
	
	/**
	 * Lists focused proposals under the host organisation's root category. It keeps only those
	 * that allow commitments and hides private ones from client users.
	 */
	public static String getFocusedProposalsXML(Role role) throws StatisticsException
	{
		try
		{
			Proposal.SearchCriteria sc = new Proposal.SearchCriteria();
			sc.focused = new Boolean(true);
			// The status filter code -2, the sort key, the flags and the criteria with focused set
			// are all passed through to Proposal.getProposalsFiltered, which decides the rows and
			// their order.
			List focusedProposals = Proposal.getProposalsFiltered(role,
								Proposal.StatusFilter.getByCode(-2, role),
								role.getHostOrg().getSupplierData().getRootCategory(),
								"commitmentPercentage",
								false,
								sc,
								false,
								null
			);
			// Non-client users see private proposals. Client users see only public ones.
			boolean bShowPrivate = !role.isClientUser();
			StringBuffer sb = new StringBuffer();
			XMLWriter xw = new XMLWriter();
			xw.openTag(FOCUSED_PROPOSALS_TAG);
			if(focusedProposals != null)
			{
				Iterator it = focusedProposals.iterator();
				while(it.hasNext())
				{
					Proposal p = (Proposal) it.next();
					// The filtering happens here, after the query, so fewer proposals may be
					// written than were returned.
					if(p!=null && p.isCommitmentAllowed() && (!p.isPriv() || bShowPrivate))
					{
						xw.openTag(PROPOSAL_TAG).attr(PROPOSAL_ID_ATTR, p.getId());
						xw.entag(PROPOSAL_TITLE_TAG, p.getTitle())
						.entag(PROPOSAL_NUMBER_TAG, p.getNo())
						.entag(PROPOSAL_VOTES_TAG, p.getVotesCount())
						.entag(PROPOSAL_COMMITMENT_COUNT_TAG, p.getCommitmentCount())
						.entag(PROPOSAL_COMM_REQ, p.getCommitReq())
						.entag(PROPOSAL_COMM_REC, p.getCommitRec());
						// Percentage of required commitments received, defaulting to 100 when none
						// are required.
						long perc = 100;
						// Example: 3 received of 8 required gives 3 × 100 / 8 = 37.5, which rounds
						// to 38. With 0 required, the division is skipped and 100 stays.
						if(p.getCommitReq() !=0 )
							perc = Math.round(((double)p.getCommitRec())*100./((double)p.getCommitReq()));
						xw.entag(PROPOSAL_COMMITMENTS_TAG, String.valueOf(perc));
						xw.closeTag();
					}
				}
			}
			xw.closeup();
			return xw.toString();
		}
		catch(HibernateException e)
		{
			throw new StatisticsException(e);
		}
	}

	
//====================== Statistics files management ==========================
	
    private final void initTypes() {
    	// The name given to each type becomes the start of its file name. Types that cover
    	// requests use different names, so their file prefixes stay distinct.
    	TYPE_NEWS = new Type( "news" ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getLatestNewsXML( role );
			}
		};
		TYPE_PROPOSALS = new Type( "prop" ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getFocusedProposalsXML( role );
			}
		};
		TYPE_REQUESTS = new Type( "req-stat" ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getRequestStatsXML( role );
			}
		};
		// crossClient is true here, so client users of every organisation share one file instead
		// of getting one file per client organisation.
		TYPE_USERS = new Type( "user-stat", true ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getUserStatsXML( role );
			}
		};
		TYPE_POPULAR_REQUESTS = new Type( "req-pop" ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getPopularRequestsXML( role );
			}
		};
		TYPE_ACTIVITY = new Type( "activity" ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getEventsXML( role );
			}
		};
		TYPE_COMMENTS = new Type( "latest-comments" ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getLatestCommentsXML( role );
			}
		};
		TYPE_LATEST_REQUESTS = new Type( "latest-requests" ) {
			protected final String calculateStat( Role role ) throws StatisticsException { 
				return getLatestRequestsXML( role );
			}
		};
    }
	
    /**
     * Uses the "welcome" folder under the configured cache directory as the base directory.
     */
    public Statistics( Role role ) {
    	this( 
    		role,
    		new File( Params.getInstance().getCacheDirPath(), "welcome" )
    	);
    }

    public Statistics( Role role, File baseDirectory ) {
		// The types must be created before the list below is built. Otherwise the list would hold
		// nulls.
		initTypes();
    	this.role = role;
    	this.baseDirectory = baseDirectory;
    	
    	final List l = new ArrayList();
		l.add( TYPE_NEWS );
		l.add( TYPE_PROPOSALS );
		l.add( TYPE_REQUESTS );
		l.add( TYPE_USERS );
		l.add( TYPE_POPULAR_REQUESTS );
		l.add( TYPE_ACTIVITY );
		l.add( TYPE_COMMENTS );
		l.add( TYPE_LATEST_REQUESTS );
		// The addition order sets the order of the fragments in getXML.
		ALL_TYPES = Collections.unmodifiableList( l );
	}

	/**
	 * Inner class that reaches the outer role and base directory, so each instance belongs to one
	 * Statistics object. It keeps its computed or loaded XML in memory.
	 */
	public abstract class Type {
    	/**
    	 * When true, the file name omits the client organisation id, so every client user gets the
    	 * same content.
    	 */
    	private boolean crossClient;
		private String name;
    	/**
    	 * In-memory copy set by checkValid or getData. invalidate does not clear it, so this
    	 * instance keeps returning it.
    	 */
    	private String data; 
    	
    	public String toString() {
    		return name;
    	}

    	public String getName() {
			return name;
		}
    	/**
    	 * Example: name "news", host organisation 7, client user of organisation 12 gives
    	 * parts7/news_7_12.xml. A non-client user gets parts7/news_7.xml.
    	 */
    	public File getFile() {
			return new File( getPartsDirectory(), 
				getFilePrefix() + ( 
					!crossClient && getRole().isClientUser() ? ( "_" + getRole().getOrg().getId() + ".xml" ) : ".xml" 
			) );
    	}
    	/**
    	 * Every file of this type for the host organisation starts with this prefix, whichever
    	 * client suffix it has. invalidate matches on it.
    	 */
    	public String getFilePrefix() {
			return name + '_' + getRole().getHostOrg().getId();
		}
    	/**
    	 * One directory per host organisation, so organisations never share part files.
    	 */
    	public File getPartsDirectory() {
			return new File( Statistics.this.getBaseDirectory(), 
				"parts" + getRole().getHostOrg().getId()
			);
    	}
    	/**
    	 * Does nothing if the directory does not exist yet.
    	 */
    	public void invalidate() {
    		final File dir = getPartsDirectory();
    		if( dir.exists() ) {
    			// Matching on the prefix deletes the shared file and every per-client-organisation
    			// file of this type at once.
    			final File[] files = dir.listFiles( 
    				new FilenameFilter() {
						public final boolean accept( File dir, String name ) {
							return name.startsWith( getFilePrefix() );
						}
						
					}
				);
    			for( int i = 0; i < files.length; i++ ) {
    				files[ i ].delete();
    			}
    		}
    	}

		/**
		 * Implemented by each anonymous type in initTypes to return the XML fragment for the given
		 * role.
		 */
		protected abstract String calculateStat( Role role ) throws StatisticsException;
    	
    	/**
    	 * Returns true when the file already exists, and false after computing and writing it. In
    	 * that case the computed string is also kept in data.
    	 */
    	public boolean checkValid() throws StatisticsException, IOException {
    		final File f = getFile();
    		if( !f.exists() ) {
    			// The collector runs before any directory or file is touched, so a
    			// StatisticsException leaves no file behind.
    			data = calculateStat( getRole() );
    			
    			final File parent = f.getParentFile();
    			// mkdir creates only one level, so the base directory must already exist for the
    			// write to reach its target.
    			if( !parent.exists() ) {
    				parent.mkdir();
    			}
    			
    			// Written as UTF-8 to match the encoding getData uses to read it.
    			Utils.writeFile( f, data, "utf-8" );
    			return false;
    		} else {
    			return true;
    		}
    	}
    	
    	/**
    	 * Reads the file only when nothing is held in memory. The file must exist, which getXML
    	 * ensures by calling checkStatisticFiles first.
    	 */
    	public String getData() throws IOException {
    		if( data == null ) {
    			data = Utils.readFile( getFile(), "utf-8" );
    		}
			return data;
		}
    	private final void initFields() {
    		data = null;
    	}
    	private Type( String name ) {
    		this( name, false );
    	}
    	/**
    	 * Private, so types can be created only inside Statistics, as the anonymous subclasses in
    	 * initTypes.
    	 */
    	private Type( String name, boolean crossClient ) {
    		initFields();
    		this.name = name;
    		this.crossClient = crossClient;
    	}
    }
    
	/**
     * Comparator that compares different kinds of comments by date.
     */
    private static class CommentsByDateComparator implements Comparator
    {
        /**
         * Orders comments newest first. It returns 1 rather than 0 for equal timestamps, so a
         * TreeSet keeps both comments.
         */
        public int compare(Object o1, Object o2)
        {
            Comment c1 = (Comment)o1;
            Comment c2 = (Comment)o2;
            try
            {
                // The arguments are reversed (c2 against c1) to get descending order. Example: if
                // c1 is newer, res is negative and c1 sorts first.
                int res = c2.getTimestamp().compareTo(c1.getTimestamp());
                return res >= 0 ? 1 : res;
            }
            catch(Exception e)
            {
                // Any failure, such as a missing timestamp, counts as equal. A TreeSet then keeps
                // only the first of such a pair.
                return 0;
            }
        }
    }    
}
