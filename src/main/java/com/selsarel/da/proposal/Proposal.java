/*
 * Proposal is a Hibernate-persisted entity that couples its data with a status workflow,
 * status-based permission checks, list queries and XML/DOM export. The static transitionsMap,
 * built once in the static block, maps each current status code to the codes it may move to.
 * canSwitchTo and canChangeStatus read that table, and the is...Allowed checks test the current
 * status code directly. The list queries start from getDefaultQF, which the role-aware variant
 * narrows to the role's supplier and categories. getProposalsStartingFrom and getProposalsFiltered
 * then add the category subtree, ordering and status filters, then applySearchCriteria, and run
 * through HibernateGet.getMany. commitmentPercentage is derived, recomputed whenever commitReq or
 * commitRec is set.
 */
package com.selsarel.da.proposal;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.i18n.Translator;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.ProposalReviewGenerator;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

public class Proposal implements Serializable {

	/**
	 * Each sort constant is a property path that the query methods append after "p." for ordering,
	 * so SORT_BY_STATUS orders by the joined status code rather than by the status object.
	 */
	public static final String SORT_BY_UPDATE_DATE = "updateTimestamp";
	public static final String SORT_BY_TIMESTAMP = "timestamp";
	public static final String SORT_BY_STATUS = "status.code";
	public static final String SORT_BY_NO = "no";
	public static final String SORT_BY_TITLE = "title";
	public static final String SORT_BY_VOTE_COUNT = "votesCount";
	public static final String SORT_BY_PRIVATE = "priv";
	public static final String SORT_BY_COMMITMENT_PERCENT = "commitmentPercentage";

	/**
	 * Whitelist checked by isSortField. Any orderBy string not listed here is dropped before being
	 * concatenated into the query text, so only these eight paths can reach an order clause.
	 */
	private static final String[] SORT_FIELDS = {
		SORT_BY_UPDATE_DATE, SORT_BY_TIMESTAMP, SORT_BY_STATUS, SORT_BY_NO,
		SORT_BY_TITLE, SORT_BY_VOTE_COUNT, SORT_BY_PRIVATE, SORT_BY_COMMITMENT_PERCENT
	};

	/**
	 * Exact, case-sensitive linear match against SORT_FIELDS. A null orderBy, or an unknown one,
	 * returns false.
	 */
	private static boolean isSortField(String orderBy) {
		if (orderBy != null) {
			for (int i = 0; i < SORT_FIELDS.length; i++) {
				if (SORT_FIELDS[i].equals(orderBy)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keys are Integer status codes, and values are maps from reachable Integer codes to the
	 * ALLOW_TRANSITION marker. Both lookups must use Integer keys, because a key of another
	 * numeric type would not match.
	 */
	public static final Map transitionsMap = new HashMap();

	/**
	 * Marker stored as every allowed target's value. canSwitchTo compares against it with
	 * Object.equals, which here is identity, so only this very instance marks an allowed move.
	 */
	private static Object ALLOW_TRANSITION = new Object();

	// allowed status transitions: current status code -> reachable status codes
	static
	{
		// The table is filled once at class load. For example, code 20 may go to 30, 91 or 90.
		// Code 91 may return to 20, 30, 50 or 60, or go to 90. Codes 70 and 90 lead only to 99,
		// and 99 has no row at all.
		Map statusMap;

		statusMap = new HashMap();
		transitionsMap.put(new Integer(10), statusMap);
		statusMap.put(new Integer(20), ALLOW_TRANSITION);
		statusMap.put(new Integer(90), ALLOW_TRANSITION);

		statusMap = new HashMap();
		transitionsMap.put(new Integer(20), statusMap);
		statusMap.put(new Integer(30), ALLOW_TRANSITION);
		statusMap.put(new Integer(91), ALLOW_TRANSITION);
		statusMap.put(new Integer(90), ALLOW_TRANSITION);

		statusMap = new HashMap();
		transitionsMap.put(new Integer(30), statusMap);
		statusMap.put(new Integer(50), ALLOW_TRANSITION);
		statusMap.put(new Integer(91), ALLOW_TRANSITION);
		statusMap.put(new Integer(90), ALLOW_TRANSITION);

		statusMap = new HashMap();
		transitionsMap.put(new Integer(50), statusMap);
		statusMap.put(new Integer(60), ALLOW_TRANSITION);
		statusMap.put(new Integer(91), ALLOW_TRANSITION);
		statusMap.put(new Integer(90), ALLOW_TRANSITION);

		statusMap = new HashMap();
		transitionsMap.put(new Integer(60), statusMap);
		statusMap.put(new Integer(70), ALLOW_TRANSITION);
		statusMap.put(new Integer(91), ALLOW_TRANSITION);
		statusMap.put(new Integer(90), ALLOW_TRANSITION);

		statusMap = new HashMap();
		transitionsMap.put(new Integer(70), statusMap);
		statusMap.put(new Integer(99), ALLOW_TRANSITION);

		statusMap = new HashMap();
		transitionsMap.put(new Integer(90), statusMap);
		statusMap.put(new Integer(99), ALLOW_TRANSITION);

		statusMap = new HashMap();
		transitionsMap.put(new Integer(91), statusMap);
		statusMap.put(new Integer(20), ALLOW_TRANSITION);
		statusMap.put(new Integer(30), ALLOW_TRANSITION);
		statusMap.put(new Integer(50), ALLOW_TRANSITION);
		statusMap.put(new Integer(60), ALLOW_TRANSITION);
		statusMap.put(new Integer(90), ALLOW_TRANSITION);
	}
	
	public List getProposalAttachments() {
		return proposalAttachments;
	}
	
	public void setProposalAttachments(List proposalAttachments) {
		this.proposalAttachments = proposalAttachments;
	}
		
	public List getProposalCommitments() {
		return proposalCommitments;
	}
	
	public void setProposalCommitments(List proposalCommitments) {
		this.proposalCommitments = proposalCommitments;
	}
	
	public List getProposalRejections() {
		return proposalRejections;
	}
	public void setProposalRejections(List proposalRejections) {
		this.proposalRejections = proposalRejections;
	}
	public List getProposalReviews() {
		return proposalReviews;
	}
	public void setProposalReviews(List proposalReviews) {
		this.proposalReviews = proposalReviews;
	}
	public List getProposalTrackings() {
		return proposalTrackings;
	}
	public void setProposalTrackings(List proposalTrackings) {
		this.proposalTrackings = proposalTrackings;
	}
	public List getRequestLinks() {
		return requestLinks;
	}
	public void setRequestLinks(List requestLinks) {
		this.requestLinks = requestLinks;
	}
	public List getProposalComments() {
		return proposalComments;
	}
	public void setProposalComments(List proposalComments) {
		this.proposalComments = proposalComments;
	}
	public List getProposalSupports() {
		return proposalSupports;
	}
	public void setProposalSupports(List proposalSupports) {
		this.proposalSupports = proposalSupports;
	}
		
	/**
	 * Finds the row for the current status code, then looks up the target code in it. A missing
	 * row, or a missing target (get returns null), yields false. For example, 30 to 50 is true,
	 * while 30 to 60 is false. Both status and newStatus must be non-null.
	 */
	public boolean canSwitchTo(ProposalStatus newStatus)
	{
		boolean result = false;
		Map statusMap = (Map) transitionsMap.get(new Integer(status.getCode()));
		if(null != statusMap)
		{
			result = ALLOW_TRANSITION.equals(
				statusMap.get(new Integer(newStatus.getCode())));
		}
		return result;
	}
	
	/**
	 * True when the current code has a row in transitionsMap, which holds for 10, 20, 30, 50, 60,
	 * 70, 90 and 91 but not for 99 or any unlisted code.
	 */
	public boolean canChangeStatus()
	{
		boolean result = false;
		
		if(transitionsMap.get(new Integer(status.getCode())) != null)
		{
			result = true;
		}
		return result;
	}

	/**
	 * Deletion is allowed only in status 99, the code that canChangeStatus reports as having no
	 * further transitions.
	 */
	public boolean isDeletionAllowed()
	{
		boolean result = false;
		if(99 == status.getCode())
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Null until the proposal is saved. equals, hashCode, toString and toXMLInner all rely on it.
	 */
	private Integer id;

	/** persistent field */
	private int no;

	/** persistent field */
	private java.lang.String title;

	/** persistent field */
	private java.lang.String description;

	/** persistent field */
	private Date timestamp;

	/** persistent field */
	private boolean priv;

	/** persistent field */
	private boolean focused;

	/** persistent field */
	private java.lang.String paymentTerms;

	/** persistent field */
	private java.util.Date startDate;

	/** persistent field */
	private java.util.Date reviewEndDate;

	/** persistent field */
	private java.util.Date completionDate;

	/** persistent field */
	private java.lang.String internalSupRefId;

	/** persistent field */
	private int votesCount;

	/** persistent field */
	private int reviewersCount;

	/** persistent field */
	private int commitReq;

	/** persistent field */
	private int commitRec;

	/** persistent field */
	private int commitMin;

	/** persistent field */
	private boolean commitmentConfirmRequired;

	/** persistent field */
	private boolean allowCommitToActive;

	/** persistent field */
	private int reqReviewersCount;
	
	/** persistent field */
	private int acceptedReviewersCount;
	
	/** persistent field */
	private int manualReviewersCount;

	/** persistent field */
	private int chosenReviewersCount;

	/** persistent field */
	private boolean reqReviewersNolimit;

	/** persistent field */
	private boolean manualReviewersNolimit;

	/** nullable persistent field */
	private Organisation supplier;

	/** nullable persistent field */
	private User author;

	/** nullable persistent field */
	private User owner;

	/** nullable persistent field */
	private Category category;

	/** nullable persistent field */
	private ProposalStatus status;

	/** persistent field */
	private java.util.Date updateTimestamp;

	/** persistent field */
	private int commitmentPercentage;
	
	/**
	 * Association lists; each setter stores the given list reference as is, and each getter
	 * returns that same reference.
	 */
	private List proposalSupports;
	
	private List proposalComments;
	
	private List proposalTrackings;
	
	private List proposalCommitments;
	
	private List proposalReviews;
	
	private List proposalAttachments;
	
	private List proposalRejections;
	
	private List requestLinks;

	/**
	 * All search criteria
	 */
	public static class SearchCriteria
	{
		/**
		 * Each non-null field of SearchCriteria adds one restriction in applySearchCriteria, and
		 * null fields add nothing. exclude_ids is a comma-separated list of ids, and idList is a
		 * collection of Integer ids.
		 */
		public ProposalStatus status;
		public Date creationStartDate;
		public Date creationEndDate;
		public String exclude_ids;
		public Boolean focused;
		public List idList;
	}
	
	/**
	 * Class for status filter displayed at top of All Proposals
	 * Fake proposal statuses are created for filter
	 */
	public static class StatusFilter
	{
		/**
		 * Negative pseudo codes, distinct from the positive status codes tested in this class.
		 * getProposalsFiltered applies no status restriction for -1, and excludes codes 70, 90, 91
		 * and 99 for -2.
		 */
		public static final int STATUS_FILTER_SHOW_ALL = -1;
		public static final int STATUS_FILTER_SHOW_NOT_CLOSED = -2;

		/**
		 * Returns all avalaible status filters
		 */
		public static List getFilters(Role role) throws HibernateException
		{
			// The list is built in a fixed order: "All", then "Not Closed" (both translated
			// through the supplier's translator and carrying no status), then one filter per
			// status of the supplier in getStatusList order. Codes 10 and 99 are left out unless
			// the role is a supplier user.
			Organisation supplier = role.getHostOrg();
			List statusList = ProposalStatus.getStatusList(supplier);
			List filterList = new ArrayList(); 
			Translator tr = supplier.getSupplierData().getTranslator();
			filterList.add(new StatusFilter(STATUS_FILTER_SHOW_ALL, tr.translate("All"), null));
			filterList.add(new StatusFilter(STATUS_FILTER_SHOW_NOT_CLOSED, tr.translate("Not Closed"), null));
			
			for(Iterator it=statusList.iterator();it.hasNext();){
				ProposalStatus ps = (ProposalStatus) it.next(); 
				//statuses 10 and 99 are shown only to supplier users
				if (!((ps.getCode() == 10) || (ps.getCode() == 99)) || role.isSupplierUser()) {
					filterList.add(new StatusFilter(ps.getCode(), ps.getName(), ps));
				}
			}
			return filterList;
		}
		
		/**
		 * Rebuilds the whole filter list on each call and returns the first filter with a matching
		 * code. It returns null when none matches, which includes codes 10 and 99 for users who
		 * are not supplier users.
		 */
		public static StatusFilter getByCode(int code, Role role) throws HibernateException
		{
			List list = getFilters(role);
			for(Iterator it=list.iterator();it.hasNext();)
			{
				StatusFilter sf = (StatusFilter) it.next();
				if(sf.getCode() == code)
					return sf;
			}
			return null;
		}

		/**
		 * @return code
		 */
		public int getCode() {
			return code;
		}
		/**
		 * @return filterName
		 */
		public String getFilterName() {
			return filterName;
		}
		/**
		 * @return status
		 */
		public ProposalStatus getStatus() {
			return status;
		}
		
		/**
		 * Filters are equal when their codes match, whatever their names or statuses.
		 */
		public boolean equals(Object obj)
		{
			boolean result = false;
			if(obj != null && obj instanceof StatusFilter)
			{
				if(((StatusFilter)obj).getCode() == getCode())
					result = true;
			}
			return result;
		}
		
		
		protected String filterName;
		protected int code;
		protected ProposalStatus status;
		
		/**
		 * Clears status. The constructor then overwrites it with the given status, which is null
		 * for the two pseudo filters.
		 */
		private final void initDefaults()
		{
			this.status = null;
		}
		
		public StatusFilter(int code, String name, ProposalStatus ps)
		{
			initDefaults();
			this.code = code;
			this.filterName = name;
			this.status = ps;
		}
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getNo() {
		return this.no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public java.lang.String getTitle() {
		return this.title;
	}

	public void setTitle(java.lang.String title) {
		this.title = title;
	}

	public java.lang.String getDescription() {
		return this.description;
	}

	public void setDescription(java.lang.String description) {
		this.description = description;
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isPriv() {
		return this.priv;
	}

	public void setPriv(boolean priv) {
		this.priv = priv;
	}

	public boolean isFocused() {
		return this.focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public java.lang.String getPaymentTerms() {
		return this.paymentTerms;
	}

	public void setPaymentTerms(java.lang.String paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public java.util.Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}

	public java.util.Date getReviewEndDate() {
		return this.reviewEndDate;
	}

	public void setReviewEndDate(java.util.Date reviewEndDate) {
		this.reviewEndDate = reviewEndDate;
	}

	public java.util.Date getCompletionDate() {
		return this.completionDate;
	}

	public void setCompletionDate(java.util.Date completionDate) {
		this.completionDate = completionDate;
	}

	public java.lang.String getInternalSupRefId() {
		return this.internalSupRefId;
	}

	public void setInternalSupRefId(java.lang.String internalSupRefId) {
		this.internalSupRefId = internalSupRefId;
	}

	public int getVotesCount() {
		return this.votesCount;
	}

	public void setVotesCount(int votesCount) {
		this.votesCount = votesCount;
	}

	public int getReviewersCount() {
		return this.reviewersCount;
	}

	public void setReviewersCount(int reviewersCount) {
		this.reviewersCount = reviewersCount;
	}

	public int getCommitReq() {
		return this.commitReq;
	}
	
	/**
	 * Integer division truncates toward zero. For example, commitRec 7 with commitReq 20 gives 700
	 * / 20 = 35. A commitReq of 0 gives 0 instead of dividing. commitRec * 100 is computed in int,
	 * so it wraps when commitRec exceeds Integer.MAX_VALUE / 100.
	 */
	private final void recalculateCommitmentPercentage() {
		int percent = 0;
		if (commitReq != 0) {
			percent = (commitRec * 100) / commitReq;
		}
		setCommitmentPercentage(percent);
	}

	/**
	 * Both commit setters recompute the percentage, so it stays current whichever of the two is
	 * set last.
	 */
	public void setCommitReq(int commitReq) {
		this.commitReq = commitReq;
		recalculateCommitmentPercentage();
	}

	public int getCommitRec() {
		return this.commitRec;
	}

	public void setCommitRec(int commitRec) {
		this.commitRec = commitRec;
		recalculateCommitmentPercentage();
	}

	public int getCommitMin() {
		return this.commitMin;
	}

	public void setCommitMin(int commitMin) {
		this.commitMin = commitMin;
	}

	public boolean isCommitmentConfirmRequired() {
		return this.commitmentConfirmRequired;
	}

	public void setCommitmentConfirmRequired(boolean commitmentConfirmRequired) {
		this.commitmentConfirmRequired = commitmentConfirmRequired;
	}

	public boolean isAllowCommitToActive() {
		return this.allowCommitToActive;
	}

	public void setAllowCommitToActive(boolean allowCommitToActive) {
		this.allowCommitToActive = allowCommitToActive;
	}

	public int getReqReviewersCount() {
		return this.reqReviewersCount;
	}

	public void setReqReviewersCount(int reqReviewersCount) {
		this.reqReviewersCount = reqReviewersCount;
	}

	public int getAcceptedReviewersCount() {
		return this.acceptedReviewersCount;
	}

	public void setAcceptedReviewersCount(int acceptedReviewersCount) {
		this.acceptedReviewersCount = acceptedReviewersCount;
	}
	
	public int getManualReviewersCount() {
		return this.manualReviewersCount;
	}

	public void setManualReviewersCount(int manualReviewersCount) {
		this.manualReviewersCount = manualReviewersCount;
	}

	public int getChosenReviewersCount() {
		return this.chosenReviewersCount;
	}

	public void setChosenReviewersCount(int chosenReviewersCount) {
		this.chosenReviewersCount = chosenReviewersCount;
	}

	public boolean isReqReviewersNolimit() {
		return this.reqReviewersNolimit;
	}

	public void setReqReviewersNolimit(boolean reqReviewersNolimit) {
		this.reqReviewersNolimit = reqReviewersNolimit;
	}

	public boolean isManualReviewersNolimit() {
		return this.manualReviewersNolimit;
	}

	public void setManualReviewersNolimit(boolean manualReviewersNolimit) {
		this.manualReviewersNolimit = manualReviewersNolimit;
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

	public User getOwner() {
		return this.owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public Category getCategory() {
		return this.category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public ProposalStatus getStatus() {
		return this.status;
	}

	public void setStatus(ProposalStatus status) {
		this.status = status;
	}

	/**
	 * Only the id is printed, so unsaved proposals all show a null id.
	 */
	public String toString() {
		return new ToStringBuilder(this)
			.append("id", getId())
			.toString();
	}

	/**
	 * Identity rests on id alone. Two unsaved proposals, both with null ids, compare equal under
	 * EqualsBuilder, and the titles and other fields are ignored.
	 */
	public boolean equals(Object other) {
		if ( !(other instanceof Proposal) ) return false;
		Proposal castOther = (Proposal) other;
		return new EqualsBuilder()
			.append(this.getId(), castOther.getId())
			.isEquals();
	}

	/**
	 * Built from id only, matching equals. The value therefore changes once a null id is assigned.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
			.append(getId())
			.toHashCode();
	}

	/**
	 * @param supplierId
	 */
	public static List getAll(Integer supplierId) throws HibernateException {
		// Returns every proposal of the supplier, with no role, category or status restriction and
		// no ordering. supplierId must be non-null because of intValue.
		QueryFragment qf = getDefaultQF();
		qf.getWhereClause().eq("p.supplier.id", supplierId.intValue());
		return HibernateGet.getMany(qf);
	}

	protected static QueryFragment getDefaultQF(){
		// The inner joins drop proposals that have no category, status or author, while the left
		// join keeps proposals whose owner is null. The aliases cat, s, a and o are referenced by
		// later clauses such as s.code and cat.position.
		QueryFragment fragment = new QueryFragment().select("p")
				.from(Proposal.class, "p")
				.innerJoin("p", "category", "cat")
				.innerJoin("p", "status", "s")
				.innerJoin("p", "author", "a")
				.outerJoin("left", "p", "owner", "o");
		return fragment;
	}
	
	/**
	 * Restricts the base query to the role's host supplier and to its allowed category ids. Client
	 * users are further limited to proposals whose status code is not 10 and which are not
	 * private, added as one AND group.
	 */
	protected static QueryFragment getDefaultQF(Role role){
		QueryFragment qf = getDefaultQF();
		qf.getWhereClause()
			.eq("p.supplier.id", role.getHostOrg().getId())
			.in("p.category.id", role.getAllowedCategoryIds(), Hibernate.INTEGER);
		if (role.isClientUser()) {
			qf.getWhereClause()
					.add(new ConditionSet("AND").neq("s.code", 10).eq("p.priv", false));
		} 
		return qf;
	}
	
	/**
	 * The end date has 86400000 ms (one day) added and is compared with "less than". An end day
	 * given at midnight therefore includes every proposal created on that day, up to the next
	 * midnight. The start date is inclusive. exclude_ids is split on commas and matched as
	 * strings.
	 */
	protected static void applySearchCriteria(QueryFragment qf, SearchCriteria sc) {
		//attach search restrictions
		if (sc != null) {
			if (sc.status != null) {
				qf.getWhereClause().eq("s.code", sc.status.getCode());
			}
			if (sc.creationStartDate != null) {
				qf.getWhereClause().gt_eq("p.timestamp", sc.creationStartDate);
			}
			if (sc.creationEndDate != null) {
				qf.getWhereClause().lt("p.timestamp", 
						new Date(sc.creationEndDate.getTime() + 86400000L));
			}
			if (sc.focused != null) {
				qf.getWhereClause().eq("p.focused", sc.focused.booleanValue());
			}
			if (sc.exclude_ids != null && !sc.exclude_ids.equals("")) {
				qf.getWhereClause()
					.notIn("p.id", sc.exclude_ids, ",", Hibernate.STRING);
			}
			if (sc.idList != null) {
				qf.getWhereClause().in("p.id", sc.idList, Hibernate.INTEGER);
			}
		}
	}

	/**
	 * Combines role visibility, the subtree of the chosen category, an optional start value for
	 * the sort field, ordering, and the search criteria, then returns the rows within sr. The
	 * start value is converted by sort type: a timestamp is parsed with the supplier's input date
	 * format, and no and status.code are parsed as Integer. Every other whitelisted field passes
	 * the raw string. When parsing fails, the start condition is skipped but the ordering still
	 * applies.
	 */
	public static List getProposalsStartingFrom(Role role, Category category, String startFrom, String orderBy, 
			boolean ascending, SearchCriteria sc, SelectionRange sr)
	throws HibernateException {
		QueryFragment qf = getDefaultQF(role);
		// This is applied in addition to the allowed-category restriction from getDefaultQF(role),
		// so both category conditions must hold.
		qf.getWhereClause().in(
				"p.category.id", 
				role.getCategoryTree().getSubTreeIds(category),
				Hibernate.INTEGER);
		// Unknown sort fields become null, which disables both the start condition and the primary
		// order clause below.
		if(!isSortField(orderBy)){
			orderBy = null;
		}
		if(startFrom != null && startFrom.length() > 0 && orderBy != null){
			if(SORT_BY_TIMESTAMP.equals(orderBy)){
				//parse date 
				DateFormat df = role.getHostOrg().getSupplierData().getInputDateFormat();
				try {
					qf.getWhereClause().startFrom(
							new StringBuffer("p.").append(orderBy).toString(), 
							df.parse(startFrom), 
							ascending);
				} catch (ParseException pe) {
					//do nothing for now
				}
			}else if(SORT_BY_NO.equals(orderBy) || SORT_BY_STATUS.equals(orderBy)){
				//numeric
				try {
					qf.getWhereClause().startFrom(
							new StringBuffer("p.").append(orderBy).toString(), 
							new Integer(startFrom), 
							ascending);
				} catch (NumberFormatException nfe){
					//do nothing
				}
			}else{ //string
				qf.getWhereClause().startFrom(
						new StringBuffer("p.").append(orderBy).toString(), 
						startFrom, 
						ascending);
			}
		}
		// The primary sort runs in the requested direction, and the id order that follows breaks
		// ties so rows with equal sort values keep a stable order across pages.
		if(orderBy != null){
			qf.orderBy(
					new StringBuffer("p.").append(orderBy).toString(), 
					ascending);
		}
		//always order by id as secondary order criteria
		qf.orderBy("p.id", ascending);
		
		//attach search restrictions
		applySearchCriteria(qf, sc);			
		// The search criteria are added before execution, so they narrow the same query the start
		// condition and ordering apply to.
		return HibernateGet.getMany(qf, sr);
	}
	
	/**
	 * Get List of proposals visible to given role, filtered by status.
	 * Set orderBy to null if not needed
	 * @param role
	 * @param filter
	 * @param category
	 * @param orderBy set to null if not needed
	 * @param ascending
	 * @param sc set to null if not needed
	 * @param bGroupByCategory
	 * @param sr
	 */
	public static List getProposalsFiltered(Role role, StatusFilter filter, Category category, 
			String orderBy, boolean ascending, SearchCriteria sc, boolean bGroupByCategory, SelectionRange sr) 
	throws HibernateException {
		// Orders first by category position when grouping is requested, then by a whitelisted sort
		// field, then always by id, all in the same direction. A null filter, or -1, leaves status
		// unrestricted; -2 excludes 70, 90, 99 and 91; any other code must match exactly.
		QueryFragment qf = getDefaultQF(role);
		qf.getWhereClause().in(
				"p.category.id", 
				role.getCategoryTree().getSubTreeIds(category),
				Hibernate.INTEGER);
		if(bGroupByCategory){
			qf.orderBy("cat.position", ascending);
		}
		if(isSortField(orderBy)){
			qf.orderBy(
					new StringBuffer("p.").append(orderBy).toString(),
					ascending);
		}
		//always order by id as secondary order criteria
		qf.orderBy("p.id", ascending);
		//filter status
		if(filter != null){
			if(filter.getCode() != StatusFilter.STATUS_FILTER_SHOW_ALL 
				&& filter.getCode() != StatusFilter.STATUS_FILTER_SHOW_NOT_CLOSED){
				qf.getWhereClause().eq("s.code", filter.getCode());
			}else if(filter.getCode() == StatusFilter.STATUS_FILTER_SHOW_NOT_CLOSED){
				qf.getWhereClause().neq("s.code", 70)
						.neq("s.code", 90)
						.neq("s.code", 99)
						.neq("s.code", 91);
			}
		}
		//attach search restrictions
		applySearchCriteria(qf, sc);
		return HibernateGet.getMany(qf, sr);
	}
	
	/**
	 * @return updateTimestamp
	 */
	public Date getUpdateTimestamp() {
		return updateTimestamp;
	}


	/**
	 * @param updateTimestamp the updateTimestamp to set
	 */
	public void setUpdateTimestamp(Date updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	/**
	 * True when ProposalReview.get finds a review row linking this proposal and the user.
	 */
	public boolean isUnderReviewBy(User user) throws HibernateException 
	{
		boolean result = false;
		if (ProposalReview.get(this, user) != null) {
			result = true;
		}
		return result;
	}
		
	/**
	 * True when ProposalCommitment.get finds a commitment by the user for this proposal.
	 */
	public boolean isCommittedBy(User user) throws HibernateException
	{
		boolean result = false;
		if(ProposalCommitment.get(this, user) != null)
		{
			result = true;
		}
		return result;
	}

	/**
	 * True when ProposalSupport.get finds a support entry by the user for this proposal.
	 */
	public boolean isSupportedBy(User user) throws HibernateException
	{
		boolean result = false;
		if(ProposalSupport.get(this, user) != null)
		{
			result = true;
		}
		return result;
	}
	

	/**
	 * Commitments are always allowed in status 30, and in status 50 only when allowCommitToActive
	 * is set. status must be non-null.
	 */
	public boolean isCommitmentAllowed()
	{
		boolean result = false;
		if(30 == status.getCode() ||
		  (allowCommitToActive && 50 == status.getCode()))
		{
			result = true;
		}
		return result;
	}


	/**
	 * Delegates the count to ProposalCommitment, so it reflects stored commitments rather than the
	 * commitRec field.
	 */
	public int getCommitmentCount() throws HibernateException {
		return ProposalCommitment.getCommitmentCount(this);
	}

	/**
	 * Partial modification is allowed in statuses 10, 20 and 30. The narrower checks below allow
	 * full edits only in 10, and description edits in 10 or 20.
	 */
	public boolean isModificationAllowed()
	{
		boolean result = false;
		if((status.getCode() == 10) ||
		        (status.getCode() == 20) || 
		        (status.getCode() == 30))
		{
		    result = true;
		}
		return result;
	}
	
	public boolean isFullModificationAllowed() {
		boolean result = false;
		if(status.getCode() == 10) {
			result = true;
		}
		return result;
	}
	
	public boolean isDescriptionModificationAllowed() {
		boolean result = false;
		if(isFullModificationAllowed() || 
		        (status.getCode() == 20)) {
			result = true;
		}
		return result;
	}

	/**
	 * Support is accepted only in status 20.
	 */
	public boolean isSupportAllowed() {
		boolean result = false;
		if(status.getCode() == 20) {
			result = true;
		}
		return result;
	}

	/**
	 * True when ProposalTracking.get finds a tracking entry for this proposal and the user.
	 */
	public boolean isMonitoredBy(User user) throws HibernateException
	{
		boolean result = false;
		if (ProposalTracking.get(this, user) != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Generates the reviewers of this proposal.
	 */
	public void prepareReviewers() throws HibernateException, ProposalReviewGenerator.GeneratorException {
		// The generator receives this proposal and does the work. Its GeneratorException and
		// Hibernate errors propagate unchanged to the caller.
		ProposalReviewGenerator prg = new ProposalReviewGenerator(this);
		prg.generateReviewers();
	}


	/**
	 * @return true if all commitment are confirmed or no confirmation needed
	 * @throws HibernateException 	 
	 */
	public boolean areAllCommitmentsConfirmed() throws HibernateException {
		// Short-circuits, so no commitment query runs when confirmation is not required.
		boolean result = false;
		if(!isCommitmentConfirmRequired() 
		        || ProposalCommitment.areAllCommitmentsConfirmed(this)){
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if provided user is proposal owner or author 
	 * @return false is user is null
	 */
	public boolean isOwnerOrAuthor(User user) {
		// Compares through User.equals against owner and author. Either may be null, since owner
		// comes from an outer join.
		boolean result = false;
		if(user != null &&
		        (user.equals(getOwner()) 
				|| user.equals(getAuthor()))){
			result = true;
		}
		return result;
	}

	/**
	 * @return commitmentPercentage
	 */
	public int getCommitmentPercentage() {
		return commitmentPercentage;
	}
	/**
	 * Private so the percentage can only change through recalculateCommitmentPercentage or
	 * initDefaults.
	 */
	private final void setCommitmentPercentage(int commitmentPercentage) {
		this.commitmentPercentage = commitmentPercentage;
	}


public Element toDOMBrief(Element parent, String tagName)
{
	// Appends a new child to parent and returns it. supplier and category are dereferenced below,
	// so both must be non-null.
	Element el = parent.addElement(tagName);
	Utils.addElem(el, "id", id);
	Utils.addElem(el, "no", no);
	Utils.addElem(el, "supplier.id", supplier.getId());
	Utils.addElem(el, "title", title);
	Utils.addElem(el, "category.id", category.getId());
	return el;
}

	/**
	 * Matches proposal numbers within one supplier, with no role, category or status restriction.
	 * The numbers are bound with the Hibernate STRING type.
	 */
	public static List getByNumbers(Integer supplierId, Collection noes) throws HibernateException
	{
		QueryFragment qf = getDefaultQF();
		qf.getWhereClause().
				eq("p.supplier.id", supplierId).
				in("p.no", noes, Hibernate.STRING); 
		return HibernateGet.getMany(qf);
	}
	
	public String toXML(){
		return toXML("proposal");
	}
	
	public String toXML(String tagName) {
		// A fresh writer per call: it opens the root tag, writes the body through toXMLInner, then
		// closes up before returning the text.
		XMLWriter xw = new XMLWriter();
		xw.openTag(tagName);
		toXMLInner(xw);
		xw.closeup();
		return xw.toString();
	}
	
	public void toXMLInner(XMLWriter xw) {
		// The id attribute must be written while the tag just opened is current, before any child
		// elements. A null id is written as an empty attribute value.
		xw.attr("id", id != null ? id.toString() : "")
			.entag("no", no)
			.entag("title", title)
			.entag("description", description);
		// Each related object gets its wrapper element even when null, so the element is present
		// but empty rather than absent.
		xw.openTag("supplier");
		if (supplier != null) {
			supplier.toXMLInner(xw);
		}
		xw.closeTag();
		xw.openTag("author");
		if (author != null) {
			author.toXMLInner(xw);
		}
		xw.closeTag();
		xw.openTag("owner");
		if (owner != null) {
			owner.toXMLInner(xw);
		}
		xw.closeTag();
		xw.openTag("category");
		if (category != null) {
			category.toXMLInner(xw);
		}
		xw.closeTag();
		xw.openTag("status");
		if (status != null) {
			status.toXMLInner(xw);
		}
		xw.closeTag();
		// Scalar fields are written after the nested objects, ending with the derived
		// commitmentPercentage.
		xw.entag("votesCount", votesCount)
			.entag("timestamp", timestamp)
			.entag("private", priv)
			.entag("updateTimestamp", updateTimestamp)
			.entag("internalSupRefId", internalSupRefId)
			.entag("focused", focused)
			.entag("paymentTerms", paymentTerms)
			.entag("startDate", startDate)
			.entag("reviewEndDate", reviewEndDate)
			.entag("completionDate", completionDate)
			.entag("reviewersCount", reviewersCount)
			.entag("commitReq", commitReq)
			.entag("commitRec", commitRec)
			.entag("commitMin", commitMin)
			.entag("commitmentConfirmRequired", commitmentConfirmRequired)
			.entag("allowCommitToActive", allowCommitToActive)
			.entag("reqReviewersCount", reqReviewersCount)
			.entag("acceptedReviewersCount", acceptedReviewersCount)
			.entag("manualReviewersCount", manualReviewersCount)
			.entag("chosenReviewersCount", chosenReviewersCount)
			.entag("reqReviewersNolimit", reqReviewersNolimit)
			.entag("manualReviewersNolimit", manualReviewersNolimit)
			.entag("commitmentPercentage", commitmentPercentage);			
	}

	/**
	 * Sets the derived percentage to its starting value; it is recomputed whenever commitReq or
	 * commitRec is set.
	 */
	private final void initDefaults()
	{
		this.commitmentPercentage = 0;
	}
	
	/**
	 * Hibernate creates persistent instances through this no-argument constructor.
	 */
	public Proposal() {
		initDefaults();
	}

}
