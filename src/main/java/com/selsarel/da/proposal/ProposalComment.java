/*
 * Persists a comment on a proposal, with its author, timestamp and confidential flag, and supplies
 * the static queries that fetch comments and the XML that renders one. Every finder builds its
 * query and hands it to HibernateGet. Client-user roles get extra filters that hide confidential
 * comments and, in the latest-comments list, whole groups of proposals. toXML opens a root element
 * and delegates to toXMLInner, which other writers can also call to embed a comment inside their
 * own element.
 */
package com.selsarel.da.proposal;

import com.selsarel.Role;
import com.selsarel.da.Comment;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ProposalComment implements Serializable, Comment {

    /** identifier field */
    private Integer id;

    /** nullable persistent field */
    private String comment;

    /** nullable persistent field */
    private Date timestamp;

    /** persistent field */
    private boolean confidential;

    /** nullable persistent field */
    private User author;

    /** nullable persistent field */
    private Proposal proposal;

    /** default constructor */
    public ProposalComment() {
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isConfidential() {
        return this.confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public User getAuthor() {
        return this.author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Proposal getProposal() {
        return this.proposal;
    }

    public void setProposal(Proposal proposal) {
        this.proposal = proposal;
    }

    public String toString() {
        return new ToStringBuilder(this).append("id", getId()).toString();
    }

    /**
     * Equality and the hash code rest only on the id, so two instances that both still have a null
     * id compare equal and share a hash code.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof ProposalComment) ) return false;
        ProposalComment castOther = (ProposalComment) other;
        return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getId()).toHashCode();
    }
    
    /**
     * Requires a proposal to be set; with none, the dereference throws a NullPointerException.
     */
    public String getItemTitle() {
        return getProposal().getTitle();
    }

    /**
     * Returns one proposal's comments newest first; a role that is not a client user also receives
     * confidential comments.
     */
    public static List getComments(Proposal prop, Role role) throws HibernateException {
        
        // The inner join on author drops any comment whose author is null, so such comments never
        // appear in this list.
        QueryFragment qf = new QueryFragment().select("pc").from(ProposalComment.class, "pc").innerJoin("pc", "author", "pca");
        qf.getWhereClause().eq("pc.proposal.id", prop.getId());
        if (role.isClientUser()) {
            // client can only see non-private comments
            qf.getWhereClause().eq("pc.confidential", false);
        }
        // false sorts descending by timestamp, putting the most recent comment first.
        qf.orderBy("pc.timestamp", false);
        
        return HibernateGet.getMany(qf);
    }

    /**
     * Looks up a comment by id only within the given supplier's proposal numbered propNo, so a
     * comment id belonging to another supplier or another proposal does not match.
     */
    public static ProposalComment get(Organisation supplier, Integer propNo, Integer id) throws HibernateException {
        String query = "select pc from com.selsarel.da.proposal.ProposalComment pc " +
                       " inner join pc.proposal p " +             
                       " where p.supplier.id=? and p.no=? and pc.id=?";

        return (ProposalComment) HibernateGet.getOne(query, 
                            new Object[]{supplier.getId(), propNo, id}, 
                            new Type[]{Hibernate.INTEGER, Hibernate.INTEGER, Hibernate.INTEGER});
    }

    
    /**
     * Lists comments across all proposals whose supplier is the role's host organisation, newest
     * first, limited to the rows that sr selects.
     */
    public static List getLatestComments(Role role, SelectionRange sr) throws HibernateException {
        if (role.isClientUser()) {
            // skip comments on proposals whose status code is 10 or 20
            List statuses = new ArrayList();
            statuses.add(new Integer(10));
            statuses.add(new Integer(20));

            QueryFragment qf = new QueryFragment();
            // The inner join on p.status also drops proposals that have no status, before the
            // status code filter is applied.
            qf.select("pc").from(ProposalComment.class, "pc")
                    .innerJoin("pc", "proposal", "p", true).innerJoin("p", "status", "status");
	        // Client users see a comment only when all of these hold: the proposal is in one of
	        // their allowed categories, the proposal is not private, the comment is not
	        // confidential, and the proposal's status code is outside the list.
	        qf.getWhereClause().eq("p.supplier.id", role.getHostOrg().getId()).
                       in("p.category", role.getAllowedCategoryIds(), Hibernate.INTEGER).
                       eq("p.priv", false).
                       eq("pc.confidential", false).
                       notIn("status.code", statuses, Hibernate.INTEGER);
	        qf.orderBy("pc.timestamp", false);
        
	        return HibernateGet.getMany(qf, sr);            
            
        } else {
	        // Other roles get every comment on the host organisation's proposals, confidential
	        // ones included, with no category, privacy or status filter.
	        QueryFragment qf = new QueryFragment();
	        qf.select("pc").from(ProposalComment.class, "pc")
                                              .innerJoin("pc", "proposal", "p", true);
	        qf.getWhereClause().eq("p.supplier.id", role.getHostOrg().getId());
	        qf.orderBy("pc.timestamp", false);
        
	        return HibernateGet.getMany(qf, sr);
	    }
    }
    
    /**
     * Returns an XML representation of this object.
     * 
     * @return an XML representation of this object.
     */
    public String toXML() {
        return toXML("comment");
    }

    /**
     * Returns an XML representation of this object with the supplied root tag name.
     * 
     * @return an XML representation of this object with the supplied root tag name.
     */
    public String toXML(String tagName) {
        XMLWriter xw = new XMLWriter();
        xw.openTag(tagName);        
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }
    
    /**
     * Add attributes and subelements to the supplied XMLWriter, which should have an open
     * element on it already.
     * 
     * @param xw Partially-compelted XML element.
     */
    public void toXMLInner(XMLWriter xw) {
        // A null id, as on an unsaved comment, becomes an empty id attribute rather than being
        // omitted.
        xw.attr("id", id != null ? id.toString() : ""). 
           entag("comment", comment).
           entag("timestamp", timestamp).
           entag("confidential", confidential);
        
        // The author element is written even when there is no author, so the output always carries
        // it, left empty in that case; otherwise the author's own toXMLInner fills it.
        xw.openTag("author");
	    if (author != null) {
			author.toXMLInner(xw);
		}
		xw.closeTag();
    }    
}
