/*
 * Persists one notification event per row and offers the queries that feed and report on event
 * processing. The constructors give each event a creation time, a supplier and a user, and setType
 * keeps eventClass in step as the first character of the type. Rows whose processedTimestamp is
 * null count as pending; getPendingEvents reads them in id order. The count methods,
 * selectFiltered and getEvent search the same rows by supplier, type, user and time. getDOMData
 * wraps the actor's XML and the stored xmlData into one dom4j document and caches it until
 * setXmlData replaces the data.
 */
package com.selsarel.notify;

import com.selsarel.Role;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;
import com.selsarel.web.log.LogSearchCriteria;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * Captures data required for a specific event.
 * 
 */
public class NotificationEvent implements Serializable {
	
	private Integer id;
	private Date timestamp;
	/**
	 * Null means pending for getPendingEvents; any non-null value takes the event out of those
	 * queries.
	 */
	private Date processedTimestamp;
	private String type;
	/**
	 * Derived from type by setType as its first character, and matched by the class filters in
	 * selectFiltered.
	 */
	private String eventClass;
	private Organisation supplier;
	private User user;
	private Integer itemId;	// proposal no, etc.
	private Integer extraId; // e.g. comment id
	/**
	 * ProposalEvent stores the proposal status code here as a string.
	 */
	private String extra;
	/**
	 * May hold several XML fragments in a row, since getDOMData places it inside an enclosing
	 * event element.
	 */
	private String xmlData; // XML data for this event
	private boolean notifyActor; // notify the event's originator
	
	// - -  local
	private Document DOMData;
	
	/**
	 * Returns pending events of every supplier, ordered by id; the list is empty when none are
	 * pending.
	 */
	public static List getPendingEvents(net.sf.hibernate.Session sess) throws HibernateException {
		net.sf.hibernate.Query q = sess.createQuery("select n"
				+ " from com.selsarel.notify.NotificationEvent n "
				+ " where n.processedTimestamp is null "
				+ " order by id");
		return q.list();
	}
	
	/**
	 * Supplier and its id must be non-null, because the id is unboxed to bind the supplier
	 * parameter.
	 */
	public static List getPendingEvents(Organisation supplier, net.sf.hibernate.Session sess) throws HibernateException {
		net.sf.hibernate.Query q = sess.createQuery("select n"
				+ " from com.selsarel.notify.NotificationEvent n "
				+ " where n.processedTimestamp is null and n.supplier.id=:supplier "
				+ " order by id");
		q.setInteger("supplier", supplier.getId().intValue());
		return q.list();
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	public Date getProcessedTimestamp() {
		return processedTimestamp;
	}
	public void setProcessedTimestamp(Date processedTimestamp) {
		this.processedTimestamp = processedTimestamp;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
		// A null type leaves eventClass as it was, and an empty type gives an empty class; for
		// example type "ab" gives class "a".
		if (type == null)
			return;
		this.eventClass = type.length() > 0 ? type.substring(0, 1) : "";
	}
	public Integer getItemId() {
		return itemId;
	}
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}
	public Integer getExtraId() {
		return extraId;
	}
	public void setExtraId(Integer code) {
		this.extraId = code;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public String getXmlData() {
		return xmlData;
	}
	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
		// Drops the cached document so the next getDOMData call rebuilds it from the new XML.
		this.DOMData = null;
	}
	public boolean isNotifyActor() {
		return notifyActor;
	}
	public void setNotifyActor(boolean notifyOriginator) {
		this.notifyActor = notifyOriginator;
	}
	
	public String toString() {
		// The creation timestamp is formatted unconditionally and so must be set, while a null
		// processed time prints as null.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		return new StringBuffer("{type:").append(type)
			.append(", supplier:").append(supplier)
			.append(", user:").append(user)
			.append(", itemId:").append(itemId)
			.append(", extraId:").append(this.extraId)
			.append(", extra:").append(extra)
			.append(", xml_data is ").append(xmlData == null ? "NULL" : "non-NULL")
			.append(", notifyActor:").append(notifyActor)
			.append(", created:").append(df.format(getTimestamp()))
			.append(", processed:").append(getProcessedTimestamp() != null ? df.format(getProcessedTimestamp()) : "null")
			.append('}')
			.toString();
	}
	
	/**
	 * Builds the document once as an event element holding an actor element with the user's inner
	 * XML, followed by the raw xmlData. It needs a user, and malformed XML makes parseText throw
	 * DocumentException with nothing cached.
	 */
	public Document getDOMData() throws DocumentException {
		if (DOMData == null) {
			XMLWriter xw = new XMLWriter();
			xw.openTag("event")
				.openTag("actor");
			this.getUser().toXMLInner(xw);
			xw.closeTag();
			// Inserted as raw text, so sibling fragments such as the ones ProposalEvent
			// concatenates become children of the single event root.
			xw.rawText(this.getXmlData());
			xw.closeTag();
			DOMData = DocumentHelper.parseText(xw.toString());
		}
		return DOMData;
	}
	
	/**
	 * Counts distinct users with events of the given type for the supplier at or after fromDate;
	 * the inner join leaves out events with no user.
	 */
	public static long countDistinctUsers(Organisation supplier, java.util.Date fromDate, String eventType, net.sf.hibernate.Session sess) throws net.sf.hibernate.HibernateException {
		net.sf.hibernate.Query q = sess.createQuery("select count(distinct u.id) "
				+ " from com.selsarel.notify.NotificationEvent n inner join n.user u "
				+ " where n.supplier.id=:supplier and n.type=:type "
				+ "   and n.timestamp>=:date");
		q.setInteger("supplier", supplier.getId().intValue());
		q.setString("type", eventType);
		q.setDate("date", fromDate);
		
		// The aggregate yields exactly one row, and Hibernate returns the count as an Integer,
		// which is then widened to the long result.
		return ((Integer)q.iterate().next()).intValue();
	}
	
	/**
	 * Same filter as countDistinctUsers, but counts every matching event, including any without a
	 * user.
	 */
	public static long countEvents(Organisation supplier, java.util.Date fromDate, String eventType, net.sf.hibernate.Session sess) throws net.sf.hibernate.HibernateException {
		net.sf.hibernate.Query q = sess.createQuery("select count(*) from com.selsarel.notify.NotificationEvent n "
				+ " where n.supplier.id=:supplier and n.type=:type "
				+ "   and n.timestamp>=:date");
		q.setInteger("supplier", supplier.getId().intValue());
		q.setString("type", eventType);
		q.setDate("date", fromDate);
		
		return ((Integer)q.iterate().next()).intValue();
	}
	
	/**
	 * @return Returns the supplier.
	 */
	public Organisation getSupplier() {
		return supplier;
	}
	/**
	 * @return Returns the user.
	 */
	public User getUser() {
		return user;
	}
	/**
	 * @param organisation The supplier to set.
	 */
	public void setSupplier(Organisation organisation) {
		this.supplier = organisation;
	}
	/**
	 * @param user The user to set.
	 */
	public void setUser(User user) {
		this.user = user;
	}
	public String getEventClass() {
		return eventClass;
	}
	/**
	 * Sets eventClass directly, without the derivation from type that setType performs.
	 */
	protected void setEventClass(String eventClass) {
		this.eventClass = eventClass;
	}
	
	/**
	 * Joins each event to its user and that user's organisation, so events lacking either are
	 * never returned.
	 */
	public static List selectFiltered(LogSearchCriteria filter, SelectionRange range) throws net.sf.hibernate.HibernateException {
		QueryFragment qf = new QueryFragment();
		qf.select("evt").from(NotificationEvent.class, "evt")
			.innerJoin("evt", "user", "u", true).innerJoin("u", "org", "o", true);
		ConditionSet where = qf.getWhereClause();
		
		// With no filter, both orderings are ascending; ordering by id after timestamp fixes the
		// order of events with equal timestamps.
		qf.orderBy("evt.timestamp", (filter == null) || filter.isSortAscending());
		qf.orderBy("evt.id", (filter == null) || filter.isSortAscending());
		
		// - - apply filters if any
		if (filter != null) {
			// Each non-null criterion adds one condition, and null criteria leave that column
			// unfiltered; the from and to dates are inclusive bounds.
			if (filter.getSupplier() != null)
				where.eq("evt.supplier.id", filter.getSupplier().getId());
			if (filter.getOrg() != null)
				where.eq("u.org.id", filter.getOrg().getId());
			if (filter.getUser() != null)
				where.eq("u.id", filter.getUser().getId());
			
			if (filter.getEventClass() != null)
				where.eq("evt.eventClass", filter.getEventClass());
			if (filter.getExcludeEventClass() != null)
				where.neq("evt.eventClass", filter.getExcludeEventClass());
			if (filter.getEventType() != null)
				where.eq("evt.type", filter.getEventType());
			if (filter.getExcludeEventType() != null)
				where.neq("evt.type", filter.getExcludeEventType());
			
			if (filter.getFromDate() != null)
				where.gt_eq("evt.timestamp", filter.getFromDate());
			if (filter.getToDate() != null)
				where.lt_eq("evt.timestamp", filter.getToDate());
				
			if (filter.getItemId() != null)
				where.eq("evt.itemId", filter.getItemId());
		}
		
		// - - execute
		return HibernateGet.getMany(qf, range);
	}
	
	/**
	 * Finds the event of this type, supplier, item and user stamped at or after the given time.
	 * Supplier and user must be non-null because their ids are read, and the five types line up in
	 * order with the five positional parameters.
	 */
	public static NotificationEvent getEvent(String eventType, Organisation supplier, Integer itemId, User user, Date timestampNotEarlierThan) throws HibernateException {
		return (NotificationEvent) HibernateGet.getOne("select ne"
				+ " from com.selsarel.notify.NotificationEvent ne "
				+ " where ne.supplier.id=? and ne.type=? and ne.itemId=?"
				+ " and ne.user.id=? and ne.timestamp>=?",
			new Object[] {supplier.getId(), eventType, itemId, user.getId(), timestampNotEarlierThan},
			new Type[] {Hibernate.INTEGER, Hibernate.STRING, Hibernate.INTEGER, Hibernate.INTEGER, Hibernate.DATE});
	}
	
	public NotificationEvent() {
		super();
	}
	
	/**
	 * Create an event of the provided type with the provided actor details for supplier, user etc.
	 */
	public NotificationEvent(String eventType, Role actor) {
		// The supplier comes from the actor's host organisation, the user from the actor, and the
		// creation time is now.
		setType(eventType);
		this.supplier = actor.getHostOrg();
		this.user = actor.getUser();
		this.timestamp = new Date();
	}
	
	public NotificationEvent(String eventType, Organisation supplier, User user) {
		super();
		
		setType(eventType);
		this.supplier = supplier;
		this.user = user;
		this.timestamp = new Date();
	}
	
	public NotificationEvent(String eventType, Organisation supplier, User user, Integer itemId, Integer extraId, String xmlData,
			boolean notifyActor) {
		this(eventType, supplier, user);
		
		this.timestamp = new Date();
		this.itemId = itemId;
		this.extraId = extraId;
		this.xmlData = xmlData;
		this.notifyActor = notifyActor;
	}
	
	/**
	 * Boxes a primitive item number and delegates to the Integer form, so itemId 7 becomes Integer
	 * 7.
	 */
	public NotificationEvent(String eventType, Organisation supplier, User user, int itemId, Integer extraId, String xmlData,
			boolean notifyActor) {
		this(eventType, supplier, user, new Integer(itemId), extraId, xmlData, notifyActor);
	}
}
