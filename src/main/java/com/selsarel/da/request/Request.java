/*
 * Defines the persisted request record and the static queries that list, page and count requests
 * for a role. Most list methods start from getDefaultQF, which selects requests joined to category
 * (cat), author (a), entered-by user (eb) and resolution user (resu). Given a role, it also
 * narrows them to the role's host organisation and visibility rules. Callers then add conditions
 * through applyFilter, applySearchCriteria or their own where clauses, add orderings, and run the
 * fragment through HibernateGet. Nested classes supply the filter options shown to users and the
 * criteria holders these queries read, while instance methods give derived flags, XML and DOM
 * output and the notify deadline date.
 */
package com.selsarel.da.request;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Category;
import com.selsarel.da.CustomField;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.i18n.Translator;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.MappedString;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

/** 
 * Persistent request entity with its query helpers.
 *
 */
public class Request implements Serializable
{
	/**
	 * Count modes for countRequests(Role, RequestType, int, Session): COUNT_NOT_CLOSED excludes
	 * the host organisation's closed status, while COUNT_ALL and any other value exclude nothing.
	 */
	public static final int COUNT_ALL = 0;
	public static final int COUNT_NOT_CLOSED = 1;

	/**
	 * Each SORT_BY value is a property path relative to the request alias r, and callers prefix it
	 * with "r." when ordering; SORT_BY_TIMESTAMP and SORT_BY_CREATE_DATE name the same property.
	 */
	public static final String SORT_BY_TITLE = "title";
	public static final String SORT_BY_TIMESTAMP = "timestamp";
	public static final String SORT_BY_STATUS = "status.code";
	public static final String SORT_BY_PRIORITY = "priority.listPos";
	public static final String SORT_BY_NO = "no";
	public static final String SORT_BY_TYPE = "type.listPos";
	public static final String SORT_BY_CREATE_DATE = "timestamp";
	public static final String SORT_BY_UPDATE_DATE = "updateTimestamp";
	public static final String SORT_BY_SUPPLEIR_REVIEW_DATE = "supplierReviewDate";
	public static final String SORT_BY_REQUIRED_BY_DATE = "requiredByDate";
	public static final String SORT_BY_VOTE_COUNT = "votesCount";
	public static final String SORT_BY_PRIVATE = "priv";
	public static final String SORT_BY_COST = "estimateCost";
	public static final String SORT_BY_PERCEIVED_VALUE = "perceivedValue";
	public static final String SORT_BY_CATEGORY = "category.position";

	/**
	 * Accepted sort properties; sortField checks caller-supplied orderBy values against this list
	 * before they are pasted into query text.
	 */
	private static final List SORT_FIELDS = Arrays.asList(new String[] {
		SORT_BY_TITLE, SORT_BY_TIMESTAMP, SORT_BY_STATUS, SORT_BY_PRIORITY, SORT_BY_NO,
		SORT_BY_TYPE, SORT_BY_CREATE_DATE, SORT_BY_UPDATE_DATE, SORT_BY_SUPPLEIR_REVIEW_DATE,
		SORT_BY_REQUIRED_BY_DATE, SORT_BY_VOTE_COUNT, SORT_BY_PRIVATE, SORT_BY_COST,
		SORT_BY_PERCEIVED_VALUE, SORT_BY_CATEGORY });

	/**
	 * Returns orderBy only when it exactly matches an entry of SORT_FIELDS, otherwise null;
	 * callers skip the requested ordering on null, so a value such as "r.title" or "Title" sorts
	 * by nothing from that key.
	 */
	private static String sortField(String orderBy) {
		return (orderBy != null && SORT_FIELDS.contains(orderBy)) ? orderBy : null;
	}

	/**
	 * Database identity; equals, hashCode and toString use only this value, and it stays null
	 * until set.
	 */
	private Integer id;
    /**
     * Request number, matched by getByNumbers and usable as a sort and startFrom key.
     */
    private int no;
    private String title;
    private String description;
    private int votesCount;
    private Date timestamp;
    private Date closedDate;
    private String resolution;
    private Date resolutionDate;
    private String internalSupRefId;
    private Date requiredByDate;
    private Date supplierReviewDate;
    /**
     * For client users, getRoleConditionSet shows requests with this flag set only when the author
     * belongs to the user's own organisation.
     */
    private boolean priv;
    private boolean discussion;
    private boolean faq;
    private Double estimateCost;
    private Double perceivedValue;
    private Date updateTimestamp;
    private Organisation supplier;
    private User author;
    private User enteredBy;
    private User responsibleUser;
    private User resolutionUser;
    private Category category;
    private RequestStatus status;
    private RequestType type;
    private Priority priority;
    private List requestCfValues;
    private List requestComments;
    private List requestAttachments;
    private List proposalLinks;
    private List requestSupports;
    private List requestTrackings;
    
    /**
     * Number of days back from requiredByDate, read by calculateNotifyDeadlineDate(); while null,
     * no deadline is computed.
     */
    private Integer notifyDeadlineOffset;
    /**
     * Stored deadline; getRequestsDeadline selects on it, so a request is found there only when
     * this is non-null.
     */
    private Date notifyDeadlineDate;
    
    /* static classes */
	public static class NotifyDeadlineOffset extends MappedString {

		/**
		 * Equality compares ids only, so names take no part; objects of any other class, including
		 * other MappedString subclasses, are never equal.
		 */
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj != null && 
				obj instanceof NotifyDeadlineOffset &&
				((NotifyDeadlineOffset)obj).getId() == super.getId()) {
				result = true;
			}
			return result;
		}
		
		/**
		 * The three offsets carry ids 0, 1 and 7 with untranslated English names; the constructor
		 * is private, so no further instances can be made outside this file.
		 */
		public static final NotifyDeadlineOffset SAME_DAY = new NotifyDeadlineOffset(0, "Same day");
		public static final NotifyDeadlineOffset PREVIOUS_DAY = new NotifyDeadlineOffset(1, "Previous day");
		public static final NotifyDeadlineOffset PREVIOUS_WEEK = new NotifyDeadlineOffset(7, "Previous week");
		public static final java.util.List ALL_OFFSETS;
		static {
			/* set up the list of offsets */
			List list = new java.util.ArrayList(3);
			list.add(SAME_DAY);
			list.add(PREVIOUS_DAY);
			list.add(PREVIOUS_WEEK);
			// Wrapped so callers cannot add to or remove from the shared list.
			ALL_OFFSETS = Collections.unmodifiableList(list);
		}

		private NotifyDeadlineOffset(int id, String name) {
			super(id, name);
		}

	}

	/**
	 * Author-based filter options; the id picks the branch in applyFilter and the name is
	 * translated through the supplier's translator.
	 */
	public static class Filter extends MappedString {
		
		/**
		 * Ids double as indexes into names, so these constants and the array order must stay
		 * aligned.
		 */
		public static final int ALL = 0;
		public static final int INTERESTED = 1;
		public static final int POSTEDBYME = 2;
		public static final int POSTED_BY_MYORG = 3;
		public static final int POSTED_BY_ANOTHER_ORG = 4;

		/**
		 * Same id-only equality as the offsets: two Filters with equal ids match even when their
		 * translated names differ.
		 */
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj != null && 
				obj instanceof Filter &&
				((Filter)obj).getId() == super.getId()) {
				result = true;
			}
			return result;
		}
		/**
		 * Untranslated labels indexed by filter id; fromId uses them as translation keys.
		 */
		private static final String[] names = { "All", "Interested", "From Me", 
			"From My Organisation", "From Another Organisation" };
			
		/**
		 * Builds a fresh Filter on each call; an id outside 0..4, such as -1 or 5, falls back to
		 * ALL (0) through one recursive call. supplier must have supplier data with a translator.
		 */
		public static Filter fromId(int id, Organisation supplier) {
			if (id < 0 || id >= names.length) {
				return fromId(0, supplier);
			}
			return new Filter(id, supplier.getSupplierData().getTranslator().translate(names[id]));
		}

		/**
		 * Returns all five filters in id order; ALL comes from fromId and the rest are translated
		 * from literal keys that repeat the names array.
		 */
		public static List getAllFilters(Organisation supplier) {
			/* set up the list of filters */
			List list = new java.util.ArrayList(5);
			Translator tr = supplier.getSupplierData().getTranslator();
			list.add(fromId(ALL, supplier));
			list.add(new Filter(INTERESTED, tr.translate("Interested")));
			list.add(new Filter(POSTEDBYME, tr.translate("From Me")));
			list.add(new Filter(POSTED_BY_MYORG, tr.translate("From My Organisation")));
			list.add(new Filter(POSTED_BY_ANOTHER_ORG, tr.translate("From Another Organisation")));
			return list;
		}

		/**
		 * Like the supplier variant, but reads the translator from the role's host organisation
		 * and drops INTERESTED for non-client users, so a supplier user gets four entries instead
		 * of five.
		 */
		public static List getAllFilters(Role role) {
			/* set up the list of filters */
			List list = new java.util.ArrayList(5);
			Translator tr = role.getHostOrg().getSupplierData().getTranslator();
			list.add(fromId(ALL, role.getHostOrg()));

			/* only client users get this filter */
			if (role.isClientUser())
				list.add(new Filter(INTERESTED, tr.translate("Interested")));
			list.add(new Filter(POSTEDBYME, tr.translate("From Me")));
			list.add(new Filter(POSTED_BY_MYORG, tr.translate("From My Organisation")));
			list.add(new Filter(POSTED_BY_ANOTHER_ORG, tr.translate("From Another Organisation")));
			return list;
		}

		private Filter(int id, String name) {
			super(id, name);
		}
	}

    
    /**
     * Plain bean of optional Integer and String values; each field starts null until its setter is
     * called.
     */
    public static class OpportunitySearchCriteria
    {

    	protected Integer minVotes;
    	protected Integer maxVotes;
    	protected Integer minCost;
    	protected Integer maxCost;
    	
    	public Integer getMaxVotes() 		{ return maxVotes; }
    	public Integer getMaxCost() 		{ return maxCost; }
    	public Integer getMinVotes() 		{ return minVotes; }
    	public Integer getMinCost() 		{ return minCost; }

    	protected String supplierId;
    	protected String categoryId;
    	protected Integer statusId;
    	
    	public String getSupplierId(){
    		return supplierId;
    	}
    	public void setSupplierId (String supplierId){
    		this.supplierId = supplierId;
    	}
    	public String getCategoryId(){
    		return categoryId;
    	}
    	public void setCategoryId (String categoryId){
    		this.categoryId = categoryId;
    	}
    	public Integer getStatusId(){
    		return statusId;
    	}
    	public void setStatusId (Integer statusId){
    		this.statusId = statusId;
    	}
    	/**
    	 * Boxing overload so callers holding a primitive code need not wrap it themselves.
    	 */
    	public void setStatusId (int statusId){
    		this.statusId = new Integer (statusId);
    	}
    	public void setMaxVotes(Integer maxVotes) {
			this.maxVotes = maxVotes;
		}
    	public void setMaxCost(Integer maxCost) {
			this.maxCost = maxCost;
		}
    	public void setMinVotes(Integer minVotes) {
			this.minVotes = minVotes;
		}
    	public void setMinCost (Integer minCost) {
			this.minCost = minCost;
		}
    	
    } 

  /**
   * Status choice for searches: either one of the two pseudo codes or a real RequestStatus, with
   * the display name captured when the filter is built.
   */
  public static class StatusFilter {

	/**
	 * Pseudo codes for the two synthetic entries; they carry no RequestStatus, and
	 * applySearchCriteria treats them specially instead of matching them against r.status.id.
	 */
	public static final int STATUS_FILTER_SHOW_ALL = -1;
	public static final int STATUS_FILTER_SHOW_NOT_CLOSED = -2;

	/**
	 * Lists, in order, 'All', 'Not <closed name>' and then one entry per status of the host
	 * organisation as RequestStatus.getStatusList returns them. Each call queries the statuses
	 * again, so the list reflects current data.
	 */
	public static List getFilters(Role role) throws HibernateException {
		/* set up the list of filters */
		Organisation supplier = role.getHostOrg();
		List statusList = RequestStatus.getStatusList(supplier);

		List filterList = new java.util.ArrayList();

		Translator tr = supplier.getSupplierData().getTranslator();

		filterList.add(new StatusFilter(STATUS_FILTER_SHOW_ALL, tr.translate("All"), null));
		// The translation key takes the closed status's own name as a parameter, so the label
		// follows whatever that status is called.
		filterList.add(new StatusFilter(STATUS_FILTER_SHOW_NOT_CLOSED, tr.translate
				("Not [closed status label]", supplier.getRequestStatusByCode(RequestStatus.STATUS_CLOSED).getName()), null));
		for (Iterator it = statusList.iterator();it.hasNext();) {
			RequestStatus rs = (RequestStatus)it.next();
			/* status code 10 is only offered to client users */
			if (rs.getCode() == 10 && !role.isClientUser()) {
				continue;
			}
			// Real entries use the status code as their filter code, so one code identifies both
			// the filter and the status it wraps.
			filterList.add(new StatusFilter(rs.getCode(), rs.getName(), rs));
		}
		return filterList;
	}

	/**
	 * Rebuilds the full list and returns the first entry whose code equals code; null when none
	 * matches, which includes code 10 for a non-client role since that entry is skipped.
	 */
	public static StatusFilter getByCode(int code, Role role) throws HibernateException {
		List list = getFilters(role);
		for (Iterator it = list.iterator(); it.hasNext();) {
			StatusFilter sf = (StatusFilter)it.next();
			if (sf.getCode() == code) {
				return sf;
			}
		}
		return null;
	}

	protected int code;
	protected String filterName;
	protected RequestStatus status;
	
	public int getCode() { return code; }
	public String getFilterName() { return filterName; }
	public RequestStatus getStatus() { return status; }
	
	/**
	 * Equality by code only; the name and the wrapped status are not compared.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && 
			obj instanceof StatusFilter &&
			((StatusFilter)obj).getCode() == getCode()) {
			result = true;
		}
		return result;
	}

	private final void resetStatus() { status = null; }
	
	/**
	 * rs may be null, as it is for the two pseudo entries, and getStatus then returns null.
	 */
	public StatusFilter(int code, String name, RequestStatus rs) {
		resetStatus();
		this.code = code;
		this.filterName = name;
		this.status = rs;
	}

    } 

  /**
   * Public mutable criteria read by applySearchCriteria, where a null field adds no condition.
   * getRequestsFiltered writes to excludeIds and briefly to watched, so an instance passed in may
   * come back changed.
   */
  public static class SearchCriteria
  {
      public Priority       priority;
      /**
       * A null filter, or one with code STATUS_FILTER_SHOW_ALL, adds no status condition.
       */
      public StatusFilter   statusFilter;

      public RequestType    type;
      /**
       * Both dates are needed for the creation range; with only one set, no date condition is
       * added.
       */
      public Date           creationStartDate;
      public Date           creationEndDate;
      public User           allocToUser;
      public User           postedBy;
      public Organisation   postedByOrg;
      public Boolean        privateFlag;
      /**
       * True and false both join the user's tracking rows; getRequestsFiltered handles false by
       * running that join first and then excluding the ids it finds.
       */
      public Boolean        watched;
      /** request ids to leave out of the results */
      public List           excludeIds;
      /** status to leave out of the results */
      public RequestStatus  excludeStatus;
      /** restricts the results to these request ids */
      public List           idList;
      public Boolean        discussion;
      public Boolean		faq;
	  /**
	   * Template custom field row; only non-empty values for the host organisation's active custom
	   * fields become equality conditions.
	   */
	  public RequestCustomFieldValue rcfVal;
	  
	  /** When true, the search is restricted to requests directly in the
	   * chosen category instead of the requests in its whole subtree;
	   * the user must be allowed to edit that category.
	   */
		public Boolean categoryAsContainer;
  }
	
	/**
	 * Returns the requests matching the filter and search criteria. When
	 * sc.watched is false, the watched requests are excluded from the result.
	 */
	public static List getRequestsFiltered(Role role, Filter filter, Category category,
			String orderBy, boolean ascending, SearchCriteria sc, boolean bGroupByCategory, SelectionRange sr)
			throws HibernateException
	{
		// Unknown sort keys become null here, before they can reach the query text.
		orderBy = sortField(orderBy);
		// Allowed categories are not restricted here; when sc or category is given,
		// applySearchCriteria limits categories itself, to the chosen category or its subtree.
		QueryFragment qf = getDefaultQF(role, false);
		// filter must be non-null; ALL adds no condition.
		applyFilter(role, filter, qf);
		// False means the criteria cannot match anything, such as a category the role may not edit
		// or an empty subtree, so no query is run.
		if (!applySearchCriteria(qf, category, sc, role)) {
			/* we know our answer! */
			return new java.util.ArrayList(0);
		}
		
		/*
		 * Not watched: fetch the watched items first, then run the query again
		 * with them excluded.
		 */
		if (sc != null && sc.watched != null && sc.watched == false) {
			// qf already joins requestTrackings with the user's non-NOWATCH rows because
			// sc.watched is non-null, so this unsorted, unranged query returns the watched
			// requests that meet the other criteria.
			List watchedList = HibernateGet.getMany(qf);
			/* now we need to add a clause to make sure we don't include watched items */
			if (sc.excludeIds == null) {
				// The found ids go into the caller's own list and remain there after this method
				// returns.
				sc.excludeIds = new ArrayList();
			}
			if (watchedList != null && watchedList.size() > 0) {
				/* build a list of natural keys */
				sc.excludeIds.addAll(extractIds(watchedList));
			}
			/* get all items that are NOT watched */
			sc.watched = null;
			// With watched cleared, the recursive call builds a fresh fragment without the
			// tracking join, adds the notIn on excludeIds, and applies the ordering and range; it
			// cannot recurse again.
			List notWatchedReqs = getRequestsFiltered(role, filter, category, orderBy, ascending, sc, bGroupByCategory, sr);
			// Puts the caller's flag back to false, so sc reads as it did on entry apart from
			// excludeIds.
			sc.watched = new Boolean(false);
			return notWatchedReqs; 
		}
		
		// Category position is added before the requested key, so when grouping it becomes the
		// primary ordering.
		if (bGroupByCategory == true) {
			qf.orderBy("cat.position", ascending);
		}
		if (orderBy != null) {
			// Ties on the chosen key are broken by descending id whatever the ascending flag says,
			// so equal keys keep a fixed order across ranges.
			qf.orderBy("r." + orderBy, ascending);
			/* this is CRUCIAL for stability */
			qf.orderBy("r.id", false);
			/* need to join to include status, type and priority */
			if (orderBy.equals(SORT_BY_STATUS)) {
				// Only these three keys get an extra join, with aliases s, t and p; the other keys
				// are plain columns of r.
				qf.innerJoin("r", "status", "s");
			} else if (orderBy.equals(SORT_BY_TYPE)) {
				qf.innerJoin("r", "type", "t");
			} else if (orderBy.equals(SORT_BY_PRIORITY)) {
				qf.innerJoin("r", "priority", "p");
			}
		}
		// sr limits the rows fetched; the default joins stay inner, so requests without a
		// category, author or entered-by user never appear.
		return HibernateGet.getMany(qf, sr);
	}
	
	

	/**
	 * Maps each Request in watchedList to its id in list order; an element that is not a Request
	 * throws ClassCastException.
	 */
	private static final Collection extractIds(List watchedList) {
		List ids = new ArrayList();
		for (Object obj : watchedList) {
			Request r = (Request)obj;
			ids.add(r.getId());
		}
		return ids;
	}
  
  

/**
 * Adds sc's conditions to qf and reports whether a match is still possible; false tells the caller
 * to return an empty list without querying. When sc and category are both null it adds nothing and
 * returns true.
 */
protected static boolean applySearchCriteria(QueryFragment qf, Category category, SearchCriteria sc, Role role) throws HibernateException {
	if (sc == null && category != null) {
		/* no criteria given: the category restriction still applies */
		sc = new SearchCriteria();
	}
	if (sc != null) {
		// With categoryAsContainer true, only requests whose category is exactly the given one
		// match, and only if the role can edit it; otherwise the subtree from the role's category
		// tree is used.
		if (sc != null && sc.categoryAsContainer != null && sc.categoryAsContainer == true) {
			if (!role.canEdit(category)) {
				/* they are requesting that the chosen category acts as the container for requests,
				 * and they are *not* allowed to edit this category. So we must return false 
				 * indicating that they should receive no results */
				return false;
			}
			qf.getWhereClause().eq("r.category.id", category.getId());
		} else {
			// An empty subtree gives false rather than an empty in() list.
			List ids = role.getCategoryTree().getSubTreeIds(category);
			if (ids.size() > 0) {
				qf.getWhereClause().in("r.category.id", ids, Hibernate.INTEGER);
			} else {
				/* no results really */
				return false;
			}
		}
		if (sc.priority != null) {
			qf.getWhereClause().eq("r.priority.id", sc.priority.getId());
		}
		// Any code other than the two pseudo codes must come from a StatusFilter built with a
		// RequestStatus, since its getStatus().getId() is read.
		if (sc.statusFilter != null && sc.statusFilter.getCode() != StatusFilter.STATUS_FILTER_SHOW_ALL) {
			if (sc.statusFilter.getCode() != StatusFilter.STATUS_FILTER_SHOW_NOT_CLOSED) {
				/* a real status was chosen */
				qf.getWhereClause().eq("r.status.id", sc.statusFilter.getStatus().getId());
			} else {
				/*  filter 'Not closed' */
				qf.getWhereClause().neq("r.status.id", 
						role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_CLOSED).getId());
			}
		}
		if (sc.type != null) {
			qf.getWhereClause().eq("r.type.id", sc.type.getId());
		}
		// With both dates at midnight of day D, timestamps from D 00:00 up to but not including
		// D+1 00:00 match, because 86400000 ms is one day.
		if (sc.creationStartDate != null && sc.creationEndDate != null) {
			/* the end date is inclusive, so compare against the following day */
			qf.getWhereClause().
			gt_eq("timestamp", sc.creationStartDate).
			lt("timestamp", new Date(sc.creationEndDate.getTime() + 86400000L));
		}
		if (sc.privateFlag != null) {
			qf.getWhereClause().eq("r.priv", sc.privateFlag);
		}
		// Whether watched is true or false, this joins the user's tracking rows whose mode is not
		// MODE_NOWATCH; getRequestsFiltered relies on this for its false case.
		if (sc.watched != null) {
			qf.innerJoin("r", "requestTrackings", "rt");
			qf.getWhereClause().neq("rt.watchMode", WatchMode.MODE_NOWATCH.getId());
			qf.getWhereClause().eq("rt.user.id", role.getUser().getId());
		}
		if (sc.allocToUser != null) {
			qf.getWhereClause().eq("r.responsibleUser.id", sc.allocToUser.getId());
		}
		// a is the author alias from getDefaultQF, so this matches the author's organisation.
		if (sc.postedByOrg != null) {
			qf.getWhereClause().eq("a.org.id", sc.postedByOrg.getId());
		}
		if (sc.postedBy != null) {
			qf.getWhereClause().eq("r.author.id", sc.postedBy.getId());
		}
		// Empty lists are skipped here and for idList below, so an empty idList means no id
		// restriction rather than no results.
		if (sc.excludeIds != null && sc.excludeIds.size() > 0) {
			qf.getWhereClause().notIn("r.id", sc.excludeIds, Hibernate.INTEGER);
		}
		if (sc.excludeStatus != null) {
			qf.getWhereClause().neq("r.status.id", sc.excludeStatus.getId());
		}
		if (sc.idList != null && sc.idList.size() > 0) {
			qf.getWhereClause().in("r.id", sc.idList, Hibernate.INTEGER);
		}
		if (sc.discussion != null) {
			qf.getWhereClause().eq("r.discussion", sc.discussion.booleanValue());
		}
		if (sc.faq != null) {
			qf.getWhereClause().eq("r.faq", sc.faq.booleanValue());
		}
		if (sc.rcfVal != null) {
			// Only the host organisation's active custom fields are checked; a value for a field
			// outside that list is ignored.
			List cfList = CustomField.getCustomFieldsForRequestsActive(role.getHostOrg().getId());
			if (cfList != null && cfList.size() > 0) {
				boolean bHasSearchValue = false;
				for (Iterator it = cfList.iterator(); it.hasNext();) {
					CustomField cf = (CustomField) it.next();
					String val = sc.rcfVal.getCFValue(cf.getNumber());
					// Empty strings count as no value, so a field left blank adds no condition.
					if (val != null && !val.equals("")) {
						/* there is a search criteria */
						qf.getWhereClause().eq("rcfv." + sc.rcfVal.getCFName(cf.getNumber()), val);
						bHasSearchValue = true;
					}
				}
				// The inner join to the custom field rows is added only when some condition uses
				// rcfv, so requests without such a row are dropped only then.
				if (bHasSearchValue) {
					/* one or more search terms */
					qf.innerJoin("r", "requestCfValues", "rcfv");
				}

			}
		}
	}
	return true;
}

  /**
	 * Returns the requests visible to the role, newest first,
	 * within the given range.
	 * @return List collection of Request
	 */
  	public static List getLatestRequests(Role role, SelectionRange range) throws HibernateException  	{
		// Uses the category-restricted default query with no further filter, ordered newest first
		// by creation timestamp.
		QueryFragment qf = getDefaultQF(role);
		qf.orderBy("r.timestamp", false);
    	return HibernateGet.getMany(qf, range);
    }

	public static List getPopularRequests(Role role, SelectionRange range) throws HibernateException    {
		QueryFragment qf = getDefaultQF(role);
		// The host organisation's closed and done statuses are both left out, then the most voted
		// requests come first.
		qf.getWhereClause().neq("r.status.id", role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_CLOSED).getId()).
			neq("r.status.id", role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_DONE).getId());
		qf.orderBy("r.votesCount", false);
		return HibernateGet.getMany(qf, range);
    }
    
    /**
     * Not role-restricted: returns every request of the supplier with the default joins.
     * supplierId must be non-null because it is unboxed.
     */
    public static List getAll(Integer supplierId) throws HibernateException {
	    QueryFragment qf = getDefaultQF();
	    qf.getWhereClause().eq("r.supplier.id", supplierId.intValue());
	    return HibernateGet.getMany(qf);
    }
    
	/**
	 * Appends one child element named tagName holding four values; supplier and category are
	 * dereferenced, so both must be set.
	 */
	public Element toDOMBrief(Element parent, String tagName)
	{
	    Element el = parent.addElement(tagName);
	    Utils.addElem(el, "id", id);
	    Utils.addElem(el, "supplier.id", supplier.getId());
	    Utils.addElem(el, "title", title);
	    Utils.addElem(el, "category.id", category.getId());
	    return el;
	}
	
	/**
	 * Matches requests of one supplier whose number is in numbers, with no role or category
	 * restriction.
	 */
	public static List getByNumbers(Integer supplierId, Collection numbers) throws HibernateException {
		QueryFragment qf = getDefaultQF();
		qf.getWhereClause().eq("r.supplier.id", supplierId).in("r.no", numbers, Hibernate.STRING);
		return HibernateGet.getMany(qf);
	}
	
	/**
	 * True only for status codes 20, 30 and 40; status must be set.
	 */
	public boolean isSupportAllowed() {
		boolean result = false;
		if (getStatus().getCode() == 20 ||
				getStatus().getCode() == 30 ||
				getStatus().getCode() == 40 ) {
			result = true;
		}
		return result;
	}
	
	/**
	 * False for a null org, a missing author or an author without an organisation; otherwise
	 * compares the author's organisation with org through equals.
	 */
	public boolean isFromOrg(Organisation org) {
		if (org != null) {
			if (getAuthor() != null) {
				boolean result = false;
				if (getAuthor().getOrg() != null) {
					result = getAuthor().getOrg().equals(org);
				}
				return result;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Looks up the support row for this request and user; any non-null result means supported, and
	 * each call queries the database.
	 */
	public boolean isSupportedBy(User user) throws HibernateException {
		boolean result = false;
		if (RequestSupport.get(this, user) != null) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Loads the custom field row by this request's id; getId() must be non-null because it is
	 * unboxed.
	 */
	public RequestCustomFieldValue getCustomFieldValue() throws HibernateException {
		return (RequestCustomFieldValue)HibernateGet.getOne(
				"select rcfv from com.selsarel.da.request.RequestCustomFieldValue " +
				"rcfv where rcfv.request.id=?", getId().intValue());
	}
	
	/**
	 * True when an author is set and differs from enteredBy, which includes enteredBy being null.
	 */
	public boolean isPostedOnbehalf() {
		boolean result = false;
		if (getAuthor() != null && 
			!getAuthor().equals(getEnteredBy())) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Keyset-style paging: after the usual search criteria, startFrom becomes a boundary on the
	 * sort column through startFrom(), parsed according to the column's kind. Unlike
	 * getRequestsFiltered, no author Filter is applied, and the id tie-break follows the ascending
	 * flag.
	 */
	public static List getRequestsStartingFrom(Role role, Category category, 
			String startFrom, String orderBy, boolean ascending, 
			SearchCriteria sc, SelectionRange sr) throws HibernateException
		{
			orderBy = sortField(orderBy);
			QueryFragment qf = getDefaultQF(role, false);
			if (!applySearchCriteria(qf, category, sc, role)) {
				/* we know our answer! */
				return new java.util.ArrayList(0);
			}
			
			/* add the startFrom criteria here */
			if (startFrom != null && startFrom.length() > 0 && 
					orderBy != null) {
				// Date columns parse with the host organisation's input date format; text that
				// fails to parse leaves the query without a boundary but still sorted.
				if (SORT_BY_TIMESTAMP.equals(orderBy) || SORT_BY_UPDATE_DATE.equals(orderBy) ||
						SORT_BY_SUPPLEIR_REVIEW_DATE.equals(orderBy) || SORT_BY_REQUIRED_BY_DATE.equals(orderBy)) {
					DateFormat df = role.getHostOrg().getSupplierData().getInputDateFormat();
					try {
						qf.getWhereClause().startFrom("r." + orderBy, df.parse(startFrom), ascending);
					} catch (ParseException e) {
						/* do nothing, this is user input */
					}
				} else if (SORT_BY_NO.equals(orderBy) || SORT_BY_STATUS.equals(orderBy) ||
						SORT_BY_PRIORITY.equals(orderBy) || SORT_BY_TYPE.equals(orderBy) ||
						SORT_BY_VOTE_COUNT.equals(orderBy) || SORT_BY_CATEGORY.equals(orderBy)) {
					/* numbers */
					try {
						// Text that is not a number is likewise ignored for the numeric fields.
						qf.getWhereClause().startFrom("r." + orderBy, new Integer(startFrom), ascending);
					} catch (NumberFormatException e) {
						/* user has entered rubbish text */
					}
				} else if (SORT_BY_TITLE.equals(orderBy)) {
					/* it must be a string */
					qf.getWhereClause().startFrom("r." + orderBy, startFrom, ascending);
				}
			}
			
			// Ordering comes after any boundary; keys such as SORT_BY_COST,
			// SORT_BY_PERCEIVED_VALUE and SORT_BY_PRIVATE reach here with no boundary, since none
			// of the three parse groups covers them.
			if (orderBy != null) {
				qf.orderBy("r." + orderBy, ascending);
			}
			/* this is CRUCIAL for stability */
			qf.orderBy("r.id", ascending);
			return HibernateGet.getMany(qf, sr);
		}

/**
 * @return Returns the notifyDeadlineOffset.
 */
public Integer getNotifyDeadlineOffset() {
	return notifyDeadlineOffset;
}
/**
 * @param notifyDeadlineOffset The notifyDeadlineOffset to set.
 */
public void setNotifyDeadlineOffset(Integer notifyDeadlineOffset) {
	this.notifyDeadlineOffset = notifyDeadlineOffset;
}
/**
 * @return Returns the notifyDeadlineDate.
 */
public Date getNotifyDeadlineDate() {
	return notifyDeadlineDate;
}
/**
 * @param notifyDeadlineDate The notifyDeadlineDate to set.
 */
public void setNotifyDeadlineDate(Date notifyDeadlineDate) {
	this.notifyDeadlineDate = notifyDeadlineDate;
}

/**
 * Calculates the notify deadline date: the required-by date moved back by the
 * offset in days, converted from the user's GMT offset to the server's timezone.
 * Returns null when the date or the user is missing.
 */
public static Date calculateNotifyDeadlineDate(Date requiredByDate, int notifyDeadlineOffset, User user) {
	// Example: offset 1, a user GMT offset of 60 and a server raw offset of 0 move the cleared
	// date back one day and then back 60 minutes.
	if (requiredByDate != null && user != null) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(requiredByDate);
		// HOUR is the 12-hour field, so clearing it with minute and second leaves the AM/PM half
		// and the milliseconds of requiredByDate unchanged.
		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.add(GregorianCalendar.DATE, - notifyDeadlineOffset);
		// The user's GMT offset is applied as minutes; subtracting it shifts the user's local time
		// to GMT.
		calendar.add(GregorianCalendar.MINUTE, - user.getGmt().getOffset());
		/* make sure we're now in the servers timezone */
		calendar.add(GregorianCalendar.MILLISECOND, TimeZone.getDefault().getRawOffset());
		return calendar.getTime();
	} else {
		return null;
	}
}

/**
 * Calculate the Deadline Date from this request's current values
 */
public Date calculateNotifyDeadlineDate() {
	// Uses the responsible user's GMT offset; returns null when no offset is set, and the static
	// method also returns null when requiredByDate or the responsible user is missing.
	if (getNotifyDeadlineOffset() != null) {
		return calculateNotifyDeadlineDate(
			getRequiredByDate(), 
			getNotifyDeadlineOffset().intValue(),
			getResponsibleUser());
	} else {
		return null;
	}
}

/**
 * Retrieve the requests with status code 40 whose notify deadline date is set
 * and on or after the given date, ordered by ascending deadline.
 */
public static List getRequestsDeadline(Date date) throws HibernateException {
	// Not role-restricted; the status join supplies the alias s whose code is matched.
	QueryFragment qf = getDefaultQF();
	qf.innerJoin("r", "status", "s");
	qf.getWhereClause().eq("s.code", 40).
		isNotNull("r.notifyDeadlineDate").
		gt_eq("r.notifyDeadlineDate", date);
	qf.orderBy("r.notifyDeadlineDate", true);
	return HibernateGet.getMany(qf);
}

/**
 * Builds the category-restricted, discussion-only query shared by the three forum methods; each
 * caller adds its own category condition, if any, and runs it.
 */
protected static QueryFragment getForumRequestsQF(Role role, boolean myOrgOnly, String orderBy, boolean ascending) throws HibernateException {
	orderBy = sortField(orderBy);
	QueryFragment qf = getDefaultQF(role);
	qf.getWhereClause().eq("r.discussion", true);
	// myOrgOnly takes effect only for client users and is ignored for other roles.
	if (myOrgOnly && role.isClientUser()) {
		qf.getWhereClause().eq("a.org.id", role.getOrg().getId());
	}
	if (orderBy != null) {
		qf.orderBy("r." + orderBy, ascending);
	}
	/* this is CRUCIAL for stability */
	return qf.orderBy("r.id", ascending);
}

public static List getForumRequestsUnderCategory(Role role, boolean myOrgOnly, Category category, String orderBy, boolean ascending, SelectionRange sr) 
	throws HibernateException {
	QueryFragment qf = getForumRequestsQF(role, myOrgOnly, orderBy, ascending);
	// The given category's subtree, on top of the role's allowed categories already in the
	// fragment.
	qf.getWhereClause().in("r.category.id", role.getCategoryTree().getSubTreeIds(category), Hibernate.INTEGER);
	return HibernateGet.getMany(qf, sr);
}

public static List getForumRequestsInCategory(Role role, boolean myOrgOnly, Category category, String orderBy, boolean ascending, SelectionRange sr) 
	throws HibernateException {
	QueryFragment qf = getForumRequestsQF(role, myOrgOnly, orderBy, ascending);
	// Exact category match only, without subcategories.
	qf.getWhereClause().eq("r.category.id", category.getId());
	return HibernateGet.getMany(qf, sr);
}

public static List getForumRequests(Role role, boolean myOrgOnly, String orderBy, boolean ascending, SelectionRange sr) 
	throws HibernateException {
	return HibernateGet.getMany(getForumRequestsQF(role, myOrgOnly, orderBy, ascending), sr);
}

/**
 * Uses request as the root tag.
 */
public String toXML() {
	return toXML("request");
}

/**
 * Builds a standalone XML string whose root element is tagName, filled by toXMLInner.
 */
public String toXML(String tagName) {
	XMLWriter xw = new XMLWriter();
	xw.openTag(tagName);
	toXMLInner(xw);
	xw.closeup();
	return xw.toString();
}

public void toXMLInner(XMLWriter xw) {
	// The id goes in as an attribute of the open element, written as an empty string when id is
	// null; scalar fields become child elements.
	xw.
	attr("id", id != null?id.toString():"").
	entag("no", no).
	entag("title", title).
	entag("description", description);

	// Each related object gets its own element, left empty when the reference is null, so all nine
	// wrappers are always written.
	xw.openTag("supplier");
	if (supplier != null) supplier.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("author");
	if (author != null) author.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("enteredBy");
	if (enteredBy != null) enteredBy.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("responsibleUser");
	if (responsibleUser != null) responsibleUser.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("resolutionUser");
	if (resolutionUser != null) resolutionUser.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("category");
	if (category != null) category.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("status");
	if (status != null) status.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("type");
	if (type != null) type.toXMLInner(xw);
	xw.closeTag();

	xw.openTag("priority");
	if (priority != null) priority.toXMLInner(xw);
	xw.closeTag();

	// The remaining scalar fields follow; priv is written under the tag name private.
	xw.
	entag("votesCount", votesCount).
	entag("timestamp", timestamp).
	entag("closedDate", closedDate).
	entag("resolution", resolution).
	entag("resolutionDate", resolutionDate).
	entag("internalSupRefId", internalSupRefId).
	entag("requiredByDate", requiredByDate).
	entag("supplierReviewDate", supplierReviewDate).
	entag("private", priv).
	entag("discussion", discussion).
	entag("estimateCost", estimateCost).
	entag("perceivedValue", perceivedValue).
	entag("updateTimestamp", updateTimestamp).
	entag("requiredByDate", requiredByDate);

}

public boolean isFaq() {
		return faq;
	}



	public void setFaq(boolean faq) {
		this.faq = faq;
	}
/**
 * @return Returns the requestSupports.
 */
public List getRequestSupports() {
	return requestSupports;
}
/**
 * @param requestSupports The requestSupports to set.
 */
public void setRequestSupports(List requestSupports) {
	this.requestSupports = requestSupports;
}
/**
 * @return Returns the requestTrackings.
 */
public List getRequestTrackings() {
	return requestTrackings;
}
/**
 * @param requestTrackings The requestTrackings to set.
 */
public void setRequestTrackings(List requestTrackings) {
	this.requestTrackings = requestTrackings;
}
/**
 * @return Returns the proposalLinks.
 */
public List getProposalLinks() {
	return proposalLinks;
}
/**
 * @param proposalLinks The proposalLinks to set.
 */
public void setProposalLinks(List proposalLinks) {
	this.proposalLinks = proposalLinks;
}
/**
 * @return Returns the requestAttachments.
 */
public List getRequestAttachments() {
	return requestAttachments;
}
/**
 * @param requestAttachments The requestAttachments to set.
 */
public void setRequestAttachments(List requestAttachments) {
	this.requestAttachments = requestAttachments;
}
/**
 * @return Returns the requestComments.
 */
public List getRequestComments() {
	return requestComments;
}
/**
 * @param requestComments The requestComments to set.
 */
public void setRequestComments(List requestComments) {
	this.requestComments = requestComments;
}
/**
 * @return Returns the requestCfValues.
 */
public List getRequestCfValues() {
	return requestCfValues;
}
/**
 * @param requestCfValues The requestCfValues to set.
 */
public void setRequestCfValues(List requestCfValues) {
	this.requestCfValues = requestCfValues;
}
/**
 * @return Returns the id.
 */
public Integer getId() {
	return this.id;
}
/**
 * @param id The id to set.
 */
public void setId(Integer id) {
	this.id = id;
}

public int getNo() {
    return this.no;
}

public void setNo(int no) {
    this.no = no;
}

public String getTitle() {
    return this.title;
}

public void setTitle(String title) {
    this.title = title;
}

public String getDescription() {
    return this.description;
}

public void setDescription(String description) {
    this.description = description;
}

public int getVotesCount() {
    return this.votesCount;
}

public void setVotesCount(int votesCount) {
    this.votesCount = votesCount;
}

public Date getTimestamp() {
    return this.timestamp;
}

public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
}

public Date getClosedDate() {
    return this.closedDate;
}

public void setClosedDate(Date closedDate) {
    this.closedDate = closedDate;
}

public String getResolution() {
    return this.resolution;
}
public void setResolution(String resolution) {
    this.resolution = resolution;
}

public Date getResolutionDate() {
    return this.resolutionDate;
}

public void setResolutionDate(Date resolutionDate) {
    this.resolutionDate = resolutionDate;
}

public String getInternalSupRefId() {
    return this.internalSupRefId;
}

public void setInternalSupRefId(String internalSupRefId) {
    this.internalSupRefId = internalSupRefId;
}

public Date getRequiredByDate() {
    return this.requiredByDate;
}

public void setRequiredByDate(Date requiredByDate) {
    this.requiredByDate = requiredByDate;
}

public Date getSupplierReviewDate() {
    return this.supplierReviewDate;
}

public void setSupplierReviewDate(Date supplierReviewDate) {
    this.supplierReviewDate = supplierReviewDate;
}

public boolean isPriv() {
	return this.priv;
}

public void setPriv(boolean priv) {
    this.priv = priv;
}

public boolean isDiscussion() {
    return this.discussion;
}
public void setDiscussion(boolean discussion) {
    this.discussion = discussion;
}

public Double getEstimateCost() {
    return this.estimateCost;
}

public void setEstimateCost(Double estimateCost) {
    this.estimateCost = estimateCost;
}

public Double getPerceivedValue() {
    return this.perceivedValue;
}

public void setPerceivedValue(Double perceivedValue) {
    this.perceivedValue = perceivedValue;
}

public Date getUpdateTimestamp() {
    return this.updateTimestamp;
}

public void setUpdateTimestamp(Date updateTimestamp) {
    this.updateTimestamp = updateTimestamp;
}

public Organisation getSupplier() {
    return this.supplier;
}

public void setSupplier(Organisation supplier) {
    this.supplier = supplier;
}

public User getAuthor() {
    return this.author;
}

public void setAuthor(User author) {
    this.author = author;
}

public User getEnteredBy() {
    return this.enteredBy;
}

public void setEnteredBy(User enteredBy) {
    this.enteredBy = enteredBy;
}

public User getResponsibleUser() {
    return this.responsibleUser;
}

public void setResponsibleUser(User responsibleUser) {
    this.responsibleUser = responsibleUser;
}

public User getResolutionUser() {
    return this.resolutionUser;
}

public void setResolutionUser(User resolutionUser) {
    this.resolutionUser = resolutionUser;
}

public Category getCategory() {
    return this.category;
}

public void setCategory(Category category) {
    this.category = category;
}

public RequestStatus getStatus() {
    return this.status;
}

public void setStatus(RequestStatus status) {
    this.status = status;
}

public RequestType getType() {
    return this.type;
}
public void setType(RequestType type) {
    this.type = type;
}

public Priority getPriority() {
	return this.priority;
}

public void setPriority(Priority priority) {
    this.priority = priority;
}

/**
 * Prints only the id.
 */
public String toString() {
    return new ToStringBuilder(this)
        .append("id", getId())
        .toString();
}

/**
 * Identity rests on id alone through EqualsBuilder: two requests with null ids compare equal, and
 * a null other fails the instanceof test and gives false.
 */
public boolean equals(Object other) {
    if ( !(other instanceof Request) ) return false;
    Request castOther = (Request) other;
    return new EqualsBuilder()
        .append(this.getId(), castOther.getId())
        .isEquals();
}

/**
 * Hashes the id only, matching equals.
 */
public int hashCode() {
    return new HashCodeBuilder()
        .append(this.getId())
        .toHashCode();
}

/*
 * Base query selecting requests, joined with category, author and enteredBy,
 * and left-joined with the resolution user.
 */
protected static QueryFragment getDefaultQF() {

	// Other methods rely on the aliases cat, a, eb and resu, e.g. a.org.id and cat.position. The
	// inner joins drop requests lacking a category, author or entered-by user, while the left join
	// keeps those without a resolution user.
	QueryFragment qf = new QueryFragment().select("r").from(Request.class, "r").innerJoin("r", "category", "cat").
	innerJoin("r", "author", "a").innerJoin("r", "enteredBy", "eb").outerJoin("left", "r", "resolutionUser", "resu");
	
	return qf;
}

/**
 * Shortcut that also limits results to the role's allowed categories.
 */
protected static QueryFragment getDefaultQF(Role role) throws HibernateException {
	return getDefaultQF(role, true);
}

/**
 * The flag 'restrictCategories' limits the results to the categories the role
 * is allowed to see; without it, searches also find requests in categories
 * the role can only view.
 * 
 * Note that restrictCategories doesn't provide for a category subtree. For this
 * we need to put the category in the where clause in the code.
 */
protected static QueryFragment getDefaultQF(Role role, boolean restrictCategories) throws HibernateException {
	QueryFragment qf = getDefaultQF();
	// Narrows to the role's host organisation before any other condition.
	qf.getWhereClause().eq("r.supplier.id", role.getHostOrg().getId());
	if (restrictCategories) {
		/* Category restriction */
		qf.getWhereClause().in("r.category.id", role.getAllowedCategoryIds(), Hibernate.INTEGER);
	}
	// The role's visibility rules are added as one OR group to the where clause.
	ConditionSet cs = getRoleConditionSet(role);
	qf.getWhereClause().add(cs);
	return qf;
}

/**
 * Builds the conditions restricting which requests the role may see.
 */
public static ConditionSet getRoleConditionSet(Role role) throws HibernateException {
	// For a supplier user the set holds a single condition excluding the client review status, and
	// for a role that is neither supplier nor client user it stays empty; a role reporting both
	// takes the supplier branch, which is checked first.
	ConditionSet cs = new ConditionSet("OR");
	if (role.isSupplierUser()) {
		cs.neq("r.status.id", role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_CLIENT_REVIEW).getId());
	}
	else if (role.isClientUser()) {
		/* requests posted by the user's own organisation */
		cs.eq("a.org.id", role.getOrg().getId());
		/* or non-private requests outside status codes 10 and 20 */
		cs.add(
				new ConditionSet("AND").
				eq("r.priv", false).
				neq("r.status.id", role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_CLIENT_REVIEW).getId()).
				neq("r.status.id", role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_SUPPLIER_REVIEW).getId())
				);
	}
	return cs;
}

/**
 * Adds at most one author-based condition; ALL, and INTERESTED for a non-client role, add nothing.
 * filter must be non-null.
 */
protected static void applyFilter(Role role, Filter filter, QueryFragment qf) {
	if (filter.getId() == Filter.POSTEDBYME) {
		qf.getWhereClause().
		eq("r.author.id", role.getUser().getId());
	}
	else if (filter.getId() == Filter.POSTED_BY_MYORG) {
		qf.getWhereClause().
		eq("a.org.id", role.getOrg().getId());
	}
	else if (filter.getId() == Filter.POSTED_BY_ANOTHER_ORG) {
		qf.getWhereClause().
		neq("a.org.id", role.getOrg().getId());
	}
	else if (filter.getId() == Filter.INTERESTED && role.isClientUser()) {
		// Keeps only requests that have a support row authored by this user.
		qf.innerJoin("r", "requestSupports", "reqSup");
		qf.getWhereClause().eq("reqSup.author.id", role.getUser().getId());
	} 
}

	/**
	 * Counts requests visible to the role with no category restriction; COUNT_NOT_CLOSED leaves
	 * out the host organisation's closed status.
	 */
	public static long countRequests(Role role, RequestType type, int countMode, Session s) throws HibernateException {
		RequestStatus excludeStatus = null;
		if (countMode == Request.COUNT_NOT_CLOSED) {
			excludeStatus = role.getHostOrg().getRequestStatusByCode(RequestStatus.STATUS_CLOSED);
		}
		return countRequests(role, type, null, excludeStatus, null, null, s);
	}
	
	public static long countRequests(Role role, RequestType type, Category cat, 
			RequestStatus excludeStatus, Boolean discussion, Boolean faq, Session s)
			throws HibernateException {
		// Allowed categories are not restricted, so only a given cat narrows categories, through
		// its subtree.
		QueryFragment qf = getDefaultQF(role, false);
		ConditionSet where = qf.getWhereClause();
		if (cat != null) {
			where.in("r.category.id", role.getCategoryTree().getSubTreeIds(cat), Hibernate.INTEGER);
		}
		if (excludeStatus != null) {
			where.neq("r.status.id", excludeStatus.getId());
		}
		if (type != null) {
			where.eq("r.type.id", type.getId());
		}
		if (discussion != null) {
			where.eq("r.discussion", discussion);
		}
		if (faq != null) {
			where.eq("r.faq", faq);
		}
		// The count query is built from the same fragment, so the host organisation and role
		// conditions apply; s must be an open session.
		Query q = qf.buildCountQuery(s);
		// The first row holds the count as an Integer, widened to long on return.
		return ((Integer)q.iterate().next()).intValue();
	}
}
