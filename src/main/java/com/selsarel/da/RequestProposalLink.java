package com.selsarel.da;

import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.request.Request;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * POJO to represent and manipulate info about one link AMONG:
 * Request, Proposal and User.
 *
 */
public class RequestProposalLink implements Serializable
{
	//-----------------------------------------------------------------------
	//	DOMAIN PROPERTIES
	//-----------------------------------------------------------------------
    private Integer id;
    private Date timestamp;						// date_time of the link
    private Request request;					// link of the request
	private Proposal proposal;					// link of the proposal
	private User user;							// link of the user
    //
    //	END DOMAIN PROPERTIES
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	//	ACCESSORS
	//-----------------------------------------------------------------------
    public Integer getId() { return this.id; }
    public void setId(Integer id) { this.id = id; }

    public Date getTimestamp() { return this.timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

    public Request getRequest() { return this.request; }
    public void setRequest(Request request) { this.request = request; }

	public Proposal getProposal() { return this.proposal; }
	public void setProposal(Proposal proposal) { this.proposal = proposal; }

    public User getUser() { return this.user; }
    public void setUser(User user) { this.user = user; }
	//
    //	END ACCESSORS
    //-----------------------------------------------------------------------

    public String toString()
	{
        return new ToStringBuilder(this).append("id", getId()).toString();
    }

    public boolean equals(Object other)
	{
		if ( !(other instanceof RequestProposalLink) ) return false;
		RequestProposalLink castOther = (RequestProposalLink) other;
        return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
    }

    public int hashCode()
	{
        return new HashCodeBuilder().append(getId()).toHashCode();
    }

	/**
	 * Build the default query fragment shared by the lookup methods.
	 * 
	 * @return QueryFragment - a QueryFragment representing the default (select, from, joins
	 * and order by) query.
	*/
	protected static QueryFragment getDefaultQF()
	{
		// All three joins are inner joins, so a link with a null request, proposal or user is
		// never returned by the lookups built on this query. Results are ordered by link id.
		QueryFragment qF=new QueryFragment()
			.select("rpl")
			.from(RequestProposalLink.class, "rpl")
	  			.innerJoin("rpl", "request", "r")
                .innerJoin("rpl", "proposal", "p")
				.innerJoin("rpl", "user", "u")
			.orderBy("rpl.id")
		;
		return qF;
	}
	
 	/**
	 * Look up RequestProposalLinks for Proposal.
	 *
	 * @param proposal Proposal - the Proposal whose links are needed.
	 *
	 * @return List - list of all RequestProposalLinks for Proposal.
	 * 
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static List getLinksFor( Proposal proposal ) throws HibernateException
	{
		QueryFragment qf=getDefaultQF();
		// Each call gets its own fragment from getDefaultQF, so adding this where clause does not
		// affect other lookups.
		qf.getWhereClause()
			.eq("p.id", proposal.getId())
		;
		// Needs a non-null proposal. A proposal with no links gives an empty result.
		return HibernateGet.getMany(qf);
	}
	
 	/**
	 * Look up RequestProposalLinks for Request.
	 *
	 * @param request Request - the Request whose links are needed.
	 *
	 * @return List - list of all RequestProposalLinks for Request.
	 * 
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static List getLinksFor( Request request ) throws HibernateException
	{
		QueryFragment qf=getDefaultQF();
		qf.getWhereClause()
			.eq("r.id",request.getId())
		;
		return HibernateGet.getMany(qf);
	}
	
	/**
	 * Look up RequestProposalLink by PK.
	 *
	 * @param id int - the PK of the RequestProposalLink to be returned.
	 *
	 * @return RequestProposalLink - the found RequestProposalLink.
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static RequestProposalLink get( int id ) throws HibernateException
	{
		QueryFragment qf=getDefaultQF();
		qf.getWhereClause()
			.eq("rpl.id", id)
		;
		// Finds the link by primary key through the shared query, so a link missing any of its
		// three ends is not found here either.
		return (RequestProposalLink) HibernateGet.getOne(qf);
	}
	
	/**
	 * Look up RequestProposalLink by String-ified PK.
	 *
	 * @param id String - the String-ified PK of the RequestProposalLink to be returned.
	 *
	 * @return RequestProposalLink - the found RequestProposalLink (null if PK is not valid).
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static RequestProposalLink get( String id ) throws HibernateException
	{
		// we don't wanna deal with data layer if input PK is not correct number format...
		try {
			// A string that is not a valid int gives null without any query being run.
			return RequestProposalLink.get(Integer.parseInt(id));
		}
		catch ( NumberFormatException nfe ) {
			return null;
		}
	}

    //-----------------------------------------------------------------------
	//	CONSTRUCTORS
	//-----------------------------------------------------------------------
    public RequestProposalLink
		(
			Date timestamp,
			Request request,
			Proposal proposal,
			User user
		)
	{
		this.timestamp = timestamp;
		this.request = request;
		this.proposal = proposal;
		this.user = user;
    }

    /**
     * Leaves every field null, so the link must be filled in before it will be found by the
     * inner-joined lookups.
     */
    public RequestProposalLink()
	{
    }

	/**
	 * Leaves timestamp null; the constructor taking a Date is the one that sets it.
	 */
	public RequestProposalLink( Request request, Proposal proposal, User user )
	{
		this.request = request;
		this.proposal = proposal;
		this.user = user;
	}
}
