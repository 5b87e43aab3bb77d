/*
 * Persistent vote of one user for a proposal, with comment, priority, interest and time. get finds
 * a given user's vote on a given proposal, and toXML renders a vote as XML.
 */
package com.selsarel.da.proposal;

import com.selsarel.da.Priority;
import com.selsarel.da.User;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.Date;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

/**
 * A user's vote for a proposal, with the interest shown.
 */
public class ProposalSupport implements Serializable
{

	/** identifier field */
	private Integer id;

	private String comment;

	private Proposal proposal;

	private User author;

	private Priority priority;

	/**
	 * An Integer object, so unlike a primitive int it may be null.
	 */
	private Integer interest;

	private Date timestamp;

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

	public Proposal getProposal()
	{
		return this.proposal;
	}

	public void setProposal(Proposal proposal)
	{
		this.proposal = proposal;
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

	public Integer getInterest()
	{
		return this.interest;
	}

	public void setInterest(Integer interest)
	{
		this.interest = interest;
	}

	public Date getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	static public ProposalSupport get(Proposal prop, User user) throws HibernateException
	{
		// The two ids are bound in order, proposal then author, both as INTEGER, matching the two
		// placeholders. prop and user must be non-null, since getId is called on each.
		return (ProposalSupport) HibernateGet.getOne(
				"select ps from com.selsarel.da.proposal.ProposalSupport ps "
						+ " where ps.proposal.id=? and ps.author.id=?", new Object[] { prop.getId(),
						user.getId() }, new Type[] { Hibernate.INTEGER, Hibernate.INTEGER });
	}

	public String toXML()
	{
		XMLWriter xw = new XMLWriter();
		xw.openTag("vote");
		// An unsaved vote has a null id and gets an empty id attribute.
		xw.attr("id", id != null ? id.toString() : "")
			.entag("comment", comment)
			.entag("interest", interest)
			.entag("timestamp",timestamp);
		// The author and priority elements are always written, empty when their object is null, so
		// the XML keeps the same shape.
		xw.openTag("author");
		if (author != null) author.toXMLInner(xw);
		xw.closeTag();
		xw.openTag("priority");
		// The priority writes its own content inside the open priority tag.
		if (priority != null) priority.toXMLInner(xw);
		xw.closeTag();
		xw.closeup();
		return xw.toString();
	}
}
