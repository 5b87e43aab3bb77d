/*
 * Records one user's support (vote) for a request, with a comment, a priority and a timestamp.
 * getSupports builds a QueryFragment over the supports of one request, narrows it by the caller's
 * role, applies an optional start value and a sort key taken from the whitelist, always adds id as
 * a final ordering, and pages the result through Utils.select. The other static methods fetch a
 * single support by request and author or by id, or count the distinct organisations that voted.
 * Equality uses the id only, and toXML nests the author and the priority.
 */
package com.selsarel.da.request;

import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.Utils;
import com.selsarel.da.Priority;
import com.selsarel.da.User;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class RequestSupport implements Serializable
{

	/** identifier field */
	private Integer id;

	private String comment;

	private Request request;

	private User author;

	private Priority priority;

	private Date timestamp;
	
	/**
	 * Sort keys are property paths relative to the "rs" alias; getSupports accepts only these five
	 * and prefixes them with "rs.".
	 */
	public static final String SORT_BY_ORGANIZATION = "author.org.name";
	
	public static final String SORT_BY_USER = "author.login";
	
	public static final String SORT_BY_TIMESTAMP = "timestamp";
	
	public static final String SORT_BY_PRIORITY = "priority.listPos";
	
	public static final String SORT_BY_COMMENT = "comment";

	public Integer getId()
	{
		return this.id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getComment()
	{
		return this.comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public Request getRequest()
	{
		return this.request;
	}

	public void setRequest(Request request)
	{
		this.request = request;
	}

	public User getAuthor()
	{
		return this.author;
	}

	public void setAuthor(User author)
	{
		this.author = author;
	}

	public Priority getPriority()
	{
		return this.priority;
	}

	public void setPriority(Priority priority)
	{
		this.priority = priority;
	}

	public String toString()
	{
		return new ToStringBuilder(this).append("id", getId()).toString();
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof RequestSupport)) return false;
		RequestSupport castOther = (RequestSupport) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
	}

	public int hashCode()
	{
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	public Date getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	static public List getSupports(Request req) throws HibernateException
	{
		// Passes no start value, sort key or selection range, so the rows come back ordered by id
		// ascending only.
		return getSupports(new SupplierUserRole(), req, null, null, true, null);
	}

	static public List getSupports(Role role, Request req, String startFrom, String orderBy,
			boolean ascending, SelectionRange sr) throws HibernateException
	{
		// An unknown key is dropped instead of rejected, because the key is concatenated into the
		// query path; for example "foo" leaves the ordering by id alone.
		if (orderBy != null && !isSortProperty(orderBy))
		{
			orderBy = null;
		}
		// Joins the author, the author's organisation and the priority, so that the whitelisted
		// sort paths through them can be ordered on.
		QueryFragment qf = new QueryFragment()
				.from(RequestSupport.class,"rs")
				.outerJoin("left","rs","author","a")
				.innerJoin("a","org","o")
				.innerJoin("rs","priority","priority");
		
		qf.getWhereClause().eq("rs.request.id", req.getId());
		// Client users see only supports from their own organisation, and without the manage-users
		// right only the supports they wrote themselves.
		if ( role.isClientUser() )
		{
			qf.getWhereClause().eq("rs.author.org.id", role.getUser().getOrg().getId() );
			if ( !role.getManageUsers())
				qf.getWhereClause().eq("rs.author.id", role.getUser().getId() );
		}
		// A start value only applies together with a valid sort key; for timestamps it is parsed
		// with the host supplier's input date format before being compared.
		if (startFrom != null && startFrom.length() > 0 && orderBy != null)
		{
			if (SORT_BY_TIMESTAMP.equals(orderBy))
			{
				DateFormat df = role.getHostOrg().getSupplierData().getInputDateFormat();
				try
				{
					qf.getWhereClause().startFrom("rs." + orderBy, df.parse(startFrom), ascending);
				}
				catch (ParseException e)
				{
					// unparsable date: no start filter
				}
			}
			else
			{
				qf.getWhereClause().startFrom("rs." + orderBy, startFrom, ascending);
			}
		}

		if (orderBy != null)
		{
			qf.orderBy("rs." + orderBy, ascending);
		}

		//add default ordering
		qf.orderBy("rs.id", ascending);

		return Utils.select(qf, sr);
	}

	private static boolean isSortProperty(String orderBy)
	{
		return SORT_BY_ORGANIZATION.equals(orderBy) || SORT_BY_USER.equals(orderBy)
				|| SORT_BY_TIMESTAMP.equals(orderBy) || SORT_BY_PRIORITY.equals(orderBy)
				|| SORT_BY_COMMENT.equals(orderBy);
	}

	static public RequestSupport get(Request req, User user) throws HibernateException
	{
		return (RequestSupport) HibernateGet.getOne(
				"select rs from com.selsarel.da.request.RequestSupport rs "
						+ " where rs.request.id=? and rs.author.id=?", new Object[] { req.getId(),
						user.getId() }, new Type[] { Hibernate.INTEGER, Hibernate.INTEGER });
	}

	/**
	 * Counts each organisation once however many of its users voted, and treats a null count
	 * result as 0.
	 */
	static public int getVotesOrgCount(Request req) throws HibernateException
	{
		Integer votesOrgCount = (Integer) HibernateGet.getOne(
				"select count(distinct rs.author.org.id) from com.selsarel.da.request.RequestSupport rs "
						+ " where rs.request.id=?", req.getId().intValue());
		int i = 0;
		if (votesOrgCount != null) i = votesOrgCount.intValue();
		return i;
	}

	static public RequestSupport get(int id) throws HibernateException
	{
		return (RequestSupport) HibernateGet.getOne(
				"select rs from com.selsarel.da.request.RequestSupport rs "
						+ " where rs.id=?", id);
	}

	/**
	 * A non-numeric id such as "12a" returns null instead of throwing.
	 */
	static public RequestSupport get(String id) throws HibernateException
	{
		try
		{
			return get(Integer.parseInt(id));
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}

	public String toXML()
	{
		return toXML("vote");
	}

	public String toXML(String tagName)
	{
		XMLWriter xw = new XMLWriter();
		xw.openTag(tagName);
		toXMLInner(xw);
		xw.closeup();
		return xw.toString();
	}

	public void toXMLInner(XMLWriter xw)
	{
		xw.attr("id", id != null ? id.toString() : "")
			.entag("comment", comment)
			.entag("timestamp",timestamp);
		// The author and priority elements are always emitted, and each is empty when its value is
		// null.
		xw.openTag("author");
		if (author != null) author.toXMLInner(xw);
		xw.closeTag();
		xw.openTag("priority");
		if (priority != null) priority.toXMLInner(xw);
		xw.closeTag();
	}

	public RequestSupport()
	{
	}

	public RequestSupport(Request request, User author, Priority priority)
	{
		this.request = request;
		this.author = author;
		this.priority = priority;
	}

}
