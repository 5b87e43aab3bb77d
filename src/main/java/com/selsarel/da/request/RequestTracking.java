/*
 * Records that a user watches a request in a given watch mode. getDefaultQF supplies the base
 * query (trackings joined to their user), and the list methods add a filter on the request, an
 * optional start value and a validated sort key, then page the result through a SelectionRange.
 * getTrackers returns the trackings of an organisation's users of type 10; getNotTrackers lists
 * that organisation's type-10 users who do not track the request, by calling getTrackers first and
 * excluding those user ids. Single trackings are fetched by request and user or by id, and
 * equality uses the id only.
 */
package com.selsarel.da.request;

import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class RequestTracking implements Serializable
{

	/** identifier field */
	private Integer id;

	private WatchMode watchMode;

	private Request request;

	private User user;

	/**
	 * Sort paths relative to the "rt" alias; getTrackings accepts only these two.
	 */
	public static final String SORT_BY_ORGANIZATION = "user.org.name";
	
	public static final String SORT_BY_USER = "user.login";

	public Integer getId()
	{
		return this.id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public WatchMode getWatchMode()
	{
		return this.watchMode;
	}

	public void setWatchMode(WatchMode watchMode)
	{
		this.watchMode = watchMode;
	}

	public Request getRequest()
	{
		return this.request;
	}

	public void setRequest(Request request)
	{
		this.request = request;
	}

	public User getUser()
	{
		return this.user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public String toString()
	{
		return new ToStringBuilder(this).append("id", getId()).toString();
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof RequestTracking)) return false;
		RequestTracking castOther = (RequestTracking) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
	}

	public int hashCode()
	{
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	static public RequestTracking get(Request request, User user) throws HibernateException
	{
		return (RequestTracking) HibernateGet.getOne(
				"select rt from com.selsarel.da.request.RequestTracking rt "
						+ " where rt.request.id=? and rt.user.id=?", new Object[] { request.getId(),
						user.getId() }, new Type[] { Hibernate.INTEGER, Hibernate.INTEGER });
	}

	/**
	 * Builds a new fragment on each call, so callers can add joins and where clauses without
	 * affecting one another.
	 */
	static public QueryFragment getDefaultQF()
	{
		return new QueryFragment()
		.select("rt")
		.from(RequestTracking.class,"rt")
		.innerJoin("rt","user","u")
		;
	}
	
	static public List getAllTrackings(Request req) throws HibernateException
	{
		QueryFragment qf = getDefaultQF();
		qf.getWhereClause().eq("rt.request.id", req.getId().intValue());
		return HibernateGet.getMany(qf);
	}

	static public List getTrackings(Request req, String startFrom, String orderBy, boolean ascending,
			SelectionRange sr) throws HibernateException
	{
		if (orderBy != null && !SORT_BY_ORGANIZATION.equals(orderBy) && !SORT_BY_USER.equals(orderBy))
		{
			orderBy = null;
		}
		// The extra join to the user's organisation makes the "user.org.name" sort path usable.
		QueryFragment qf = getDefaultQF().innerJoin("u","org","o");
		qf.getWhereClause().eq("rt.request.id", req.getId().intValue());
		if (startFrom != null && startFrom.length() > 0 && orderBy != null)
		{
			qf.getWhereClause().startFrom("rt." + orderBy, startFrom, ascending);
		}
		if (orderBy != null)
		{
			qf.orderBy("rt." + orderBy, ascending);
		}
		//add default ordering
		qf.orderBy("rt.id", ascending);
		// The trailing id ordering keeps rows with equal sort values in a fixed order between
		// pages.
		return HibernateGet.getMany(qf,sr);
	}

	/**
	 * Here orderBy is any well-formed property path of the user, for example "login", which
	 * becomes "rt.user.login"; without a sort key no ordering clause is added.
	 */
	static public List getTrackers(Request req, Organisation org, String startFrom, String orderBy,
			boolean ascending, SelectionRange sr) throws HibernateException
	{
		if (orderBy != null && !isPropertyPath(orderBy))
		{
			orderBy = null;
		}
		QueryFragment qf = getDefaultQF();
		qf.getWhereClause().eq("rt.request.id", req.getId().intValue())
							.eq("rt.user.type", 10)
							.eq("rt.user.org.id", org.getId().intValue())
							;
		if (startFrom != null && startFrom.length() > 0 && orderBy != null)
		{
			qf.getWhereClause().startFrom("rt.user." + orderBy, startFrom, ascending);
		}
		if (orderBy != null)
		{
			qf.orderBy("rt.user." + orderBy, ascending);
			qf.orderBy("rt.user.id", ascending);
		}
		return HibernateGet.getMany(qf,sr);
	}

	static public List getNotTrackers(Request req, Organisation org, String startFrom,
			String orderBy, boolean ascending, SelectionRange sr) throws HibernateException
	{
		if (orderBy != null && !isPropertyPath(orderBy))
		{
			orderBy = null;
		}
		QueryFragment qf = new QueryFragment();
		qf.from("com.selsarel.da.User","u");

		qf.getWhereClause()		.eq("u.org.id", org.getId().intValue())
								.eq("u.type", 10);

		if (startFrom != null && startFrom.length() > 0 && orderBy != null)
		{
			qf.getWhereClause().startFrom("u." + orderBy, startFrom, ascending);
		}
		//we have to create a list of trackers
		List trackings = getTrackers(req, org, null, null, true, null);

		// The exclusion is added only when trackers exist; with none, every type-10 user of the
		// organisation is returned.
		if (trackings != null && trackings.size() > 0)
		{
			List trackersIds = new ArrayList(trackings.size());
			for (Iterator it = trackings.iterator(); it.hasNext();)
			{
				RequestTracking rt = (RequestTracking) it.next();
				trackersIds.add(rt.getUser().getId());
			}
			qf.getWhereClause().notIn("u.id",trackersIds, Hibernate.INTEGER);
		}

		if (orderBy != null)
		{
			qf.orderBy("u." + orderBy, ascending);
			qf.orderBy("u.id", ascending);
		}
		return HibernateGet.getMany(qf,sr);
	}

	/**
	 * Accepts dot-separated Java identifiers only: "org.name" passes, while "org..name" fails at
	 * the second dot, ".x" fails at the first character, "x." fails because it ends just after a
	 * dot, "" fails, and "a b" fails at the space. This keeps arbitrary text out of the query
	 * paths that are built by concatenation.
	 */
	private static boolean isPropertyPath(String path)
	{
		boolean atStart = true;
		for (int i = 0; i < path.length(); i++)
		{
			char c = path.charAt(i);
			if (c == '.')
			{
				if (atStart) return false;
				atStart = true;
			}
			else if (atStart ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c))
			{
				atStart = false;
			}
			else
			{
				return false;
			}
		}
		return !atStart;
	}

	static public RequestTracking get(int id) throws HibernateException
	{
		return (RequestTracking) HibernateGet.getOne(
				"select rt from com.selsarel.da.request.RequestTracking rt "
						+ " where rt.id=?", id);
	}

	/**
	 * A non-numeric id returns null instead of throwing.
	 */
	static public RequestTracking get(String id) throws HibernateException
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

	public RequestTracking(Request request, User user, WatchMode watchMode)
	{
		this.watchMode = watchMode;
		this.user = user;
		this.request = request;
	}

	public RequestTracking()
	{
	}

}
