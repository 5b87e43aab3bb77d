/*
 * Persists one user's commitment to a proposal, recording an interest amount, a timestamp, whether
 * it is confirmed and whether the user asks for a review, and provides the static queries over
 * commitments. The counting and summing finders turn a null aggregate into zero or true, so
 * callers always get a usable value. The role-based getCommitments is the paged listing. It scopes
 * rows by role, accepts a sort property only from the SORT_BY constants, turns the optional
 * startFrom text into a typed bound, and orders by that property with the id as a tie-breaker.
 * toXML and toXMLInner render a commitment the same way comments are rendered.
 */
package com.selsarel.da.proposal;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Organisation;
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

public class ProposalCommitment implements Serializable {
    /**
     * Each SORT_BY value is a property path relative to the commitment alias; getCommitments
     * prefixes it with "pc.", and isSortProperty accepts only these six values.
     */
    public static final String SORT_BY_ORGANIZATION = "author.org.name";
    public static final String SORT_BY_USER = "author.login";
    public static final String SORT_BY_INTEREST = "interest";
    public static final String SORT_BY_TIMESTAMP = "timestamp";
    public static final String SORT_BY_CONFIRMED = "confirmed";
    public static final String SORT_BY_REVIEW_REQ = "requestReview";
    
    /** identifier field */
    private Integer id;

    /** persistent field */
    private boolean confirmed;

    /** persistent field */
    private boolean requestReview;

    /** nullable persistent field */
    private Date timestamp;

    /** nullable persistent field */
    private Integer interest;

    /** nullable persistent field */
    private User author;

    /** nullable persistent field */
    private Proposal proposal;

    /**
     * Sets every field except id, which stays null until assigned.
     */
    public ProposalCommitment(boolean confirmed, boolean requestReview, Date timestamp, Integer interest,
            User author, Proposal proposal) {
        super();
        this.confirmed = confirmed;
        this.requestReview = requestReview;
        this.timestamp = timestamp;
        this.interest = interest;
        this.author = author;
        this.proposal = proposal;
    }

    public ProposalCommitment() {
        super();
    }

    /**
     * Leaves timestamp and interest null; the sums in getTotalCommitment skip a null interest, as
     * SQL sum does.
     */
    public ProposalCommitment(boolean confirmed, boolean requestReview, User author, Proposal proposal) {
        this(confirmed, requestReview, null, null, author, proposal);
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isRequestReview() {
        return this.requestReview;
    }

    public void setRequestReview(boolean requestReview) {
        this.requestReview = requestReview;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getInterest() {
        return this.interest;
    }

    public void setInterest(Integer interest) {
        this.interest = interest;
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
     * Identity rests on the id alone; two commitments that both have a null id are equal.
     */
    public boolean equals(Object other) {
        if (!(other instanceof ProposalCommitment))
            return false;
        ProposalCommitment castOther = (ProposalCommitment) other;
        return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getId()).toHashCode();
    }

    /**
     * Matches on both proposal id and author id, so it finds this user's commitment on this
     * proposal.
     */
    public static ProposalCommitment get(Proposal prop, User user) throws HibernateException {
        return (ProposalCommitment) HibernateGet.getOne(
                "select pc from com.selsarel.da.proposal.ProposalCommitment pc "
                        + " where pc.proposal.id=? and pc.author.id=?", new Object[] { prop.getId(),
                        user.getId() }, new Type[] { Hibernate.INTEGER, Hibernate.INTEGER });
    }

    /**
     * A null result is mapped to 0 so callers always get a number.
     */
    public static int getCommitmentCount(Proposal prop) throws HibernateException {
        Integer ret = (Integer) HibernateGet
                .getOne("select count(pc) from com.selsarel.da.proposal.ProposalCommitment pc "
                                + " where pc.proposal.id=?",
                        prop.getId().intValue());
        return ret == null ? 0 : ret.intValue();
    }

    /**
     * Returns every commitment on the proposal, with no role filter and no ordering.
     */
    public static List getCommitments(Proposal prop) throws HibernateException {
        return HibernateGet.getMany(
                "select pc from com.selsarel.da.proposal.ProposalCommitment pc "
                        + " where pc.proposal.id=?", prop.getId().intValue());
    }
    
    /**
     * Gets some of the commitments made to the supplied proposal.
     * 
     * @param role Role which controls which commitments are seen.
     * @param prop Proposal in question.
     * @param startFrom value of specified property to start selection from (exclusive).
     * @param orderBy property to be sorted. Maybe null.
     * @param ascending true if ascending order, false otherwise.
     * @param sr range of matching records to get.
     * @return collection of ProposalCommitments.
     * @throws HibernateException if the database spits the dummy.
     */
    public static List getCommitments(Role role, Proposal prop, String startFrom,
            String orderBy, boolean ascending, SelectionRange sr) throws HibernateException {
        // The inner joins on author and the author's organisation exclude commitments that lack
        // either. The query is then built in steps: scope by proposal and role, validate the sort
        // property, add the startFrom bound, and add the ordering.
        QueryFragment qf = new QueryFragment()
           .from(ProposalCommitment.class, "pc")
           .innerJoin("pc", "author", "a")
           .innerJoin("a", "org", "o");
        
        qf.getWhereClause().eq("pc.proposal.id", prop.getId());
        
        // Only client users are narrowed: first to their own organisation, and further to
        // themselves unless they can manage users. Other roles see every commitment on the
        // proposal.
        if (role.isClientUser()) {
            // for a client user, only get commitments from their org
            qf.getWhereClause().eq("pc.author.org.id", role.getUser().getOrg().getId());
            
            if (!role.getManageUsers())
                // without user management rights, only get their own commitments
                qf.getWhereClause().eq("pc.author.id", role.getUser().getId());
        }
        
        // An unrecognised sort property is discarded rather than rejected, which also disables the
        // startFrom bound below. Validating here matters because the value is later appended to
        // the query text.
        if (orderBy != null && !isSortProperty(orderBy)) {
            orderBy = null;
        }
        
        // A startFrom bound needs both a non-empty value and a valid sort property, and the value
        // is converted to the property's type so the comparison is not textual. Example: orderBy
        // "interest", startFrom "5" and ascending true give an exclusive bound on pc.interest
        // against the integer 5.
        if (startFrom != null && startFrom.length() > 0 && orderBy != null) {
            // if timestamp, we've got to parse it
            if (SORT_BY_TIMESTAMP.equals(orderBy)) {
                // Dates are parsed with the host organisation's input date format; text that does
                // not match leaves the query without a bound instead of failing.
                DateFormat df = role.getHostOrg().getSupplierData().getInputDateFormat();
                try {
                    qf.getWhereClause().startFrom(new StringBuffer("pc.").append(orderBy).toString(),
                                        df.parse(startFrom), ascending);
                } catch (ParseException pe) {
                    // don't  care. Cannot filter the dates, then
                }
            } else if (SORT_BY_INTEREST.equals(orderBy)) {
                // if interests, we want integer comparison
                try {
                    // A non-numeric value such as "abc" throws NumberFormatException, and the
                    // bound is skipped.
                    qf.getWhereClause().startFrom(new StringBuffer("pc.").append(orderBy).toString(),
                                          new Integer(startFrom), ascending);
                } catch (NumberFormatException nfe) {
                    // again, nothing to filter by.
                }
            } else {
                // The remaining sort properties receive the startFrom text unchanged.
                qf.getWhereClause().startFrom(new StringBuffer("pc.").append(orderBy).toString(),
                        startFrom, ascending);
            }
        }
        // Without a valid sort property no ordering is added at all.
        if (orderBy != null) {
            qf.orderBy(new StringBuffer("pc.").append(orderBy).toString(), ascending);
            // Ordering by id in the same direction breaks ties between equal sort values, giving a
            // fixed order from which startFrom can resume.
            qf.orderBy("pc.id", ascending);
        }

        return Utils.select(qf, sr);
    }

    /**
     * Accepts only the six SORT_BY constants, compared case-sensitively; null returns false.
     */
    private static boolean isSortProperty(String property) {
        return SORT_BY_ORGANIZATION.equals(property) || SORT_BY_USER.equals(property)
                || SORT_BY_INTEREST.equals(property) || SORT_BY_TIMESTAMP.equals(property)
                || SORT_BY_CONFIRMED.equals(property) || SORT_BY_REVIEW_REQ.equals(property);
    }

    /**
     * Counts unconfirmed commitments and reports true when there are none, which includes a
     * proposal with no commitments at all. Example: three commitments with one unconfirmed give a
     * count of 1 and return false.
     */
    public static boolean areAllCommitmentsConfirmed(Proposal prop) throws HibernateException {
        Integer ret = (Integer) HibernateGet
                .getOne("select count(pc) from com.selsarel.da.proposal.ProposalCommitment pc "
                                + " where pc.proposal.id=? and pc.confirmed=?",
                        new Object[] { prop.getId(), new Boolean(false) }, new Type[] {
                                Hibernate.INTEGER, Hibernate.BOOLEAN });
        return ret == null || ret.intValue() == 0;
    }

    /**
     * Sums the interest of one user's commitments on the proposal. A sum over no rows is null,
     * which is returned as 0, and commitments with a null interest add nothing.
     */
    public static int getTotalCommitment(Proposal prop, User user) throws HibernateException {
        Integer res = (Integer) HibernateGet
                .getOne("select sum(pc.interest) from com.selsarel.da.proposal.ProposalCommitment pc "
                                + " where pc.proposal.id=? and pc.author.id=?",
                        new Object[] { prop.getId(), user.getId() }, new Type[] { Hibernate.INTEGER,
                                Hibernate.INTEGER });
        return res == null ? 0 : res.intValue();
    }

    /**
     * Performs the same sum across every author whose organisation is org, covering all its users'
     * commitments on the proposal.
     */
    public static int getTotalCommitment(Proposal prop, Organisation org) throws HibernateException {
        Integer res = (Integer) HibernateGet
                .getOne("select sum(pc.interest) from com.selsarel.da.proposal.ProposalCommitment pc "
                                + " where pc.proposal.id=? and pc.author.org.id=?",
                        new Object[] { prop.getId(), org.getId() }, new Type[] { Hibernate.INTEGER,
                                Hibernate.INTEGER });
        return res == null ? 0 : res.intValue();
    }	
    
    /**
     * Finds a commitment by id only inside the given supplier's proposal numbered propNo; an id
     * from another supplier's proposal does not match.
     */
    public static ProposalCommitment get(Organisation supplier, Integer propNo, Integer id) throws HibernateException {
        String query = "select pc from com.selsarel.da.proposal.ProposalCommitment pc " +
                       " inner join pc.proposal p " +             
                       " where p.supplier.id=? and p.no=? and pc.id=?";

        return (ProposalCommitment) HibernateGet.getOne(query, 
                            new Object[]{supplier.getId(), propNo, id}, 
                            new Type[]{Hibernate.INTEGER, Hibernate.INTEGER, Hibernate.INTEGER});
    }

    public static ProposalCommitment get(int id) throws HibernateException {
        return (ProposalCommitment) HibernateGet.getOne("select pc from com.selsarel.da.proposal.ProposalCommitment pc "
                     + " where pc.id=?",
                        id );
    }

    /**
     * Non-numeric text such as "12a", and null, both make parseInt throw NumberFormatException,
     * and the lookup then returns null instead of propagating it.
     */
    public static ProposalCommitment get(String id) throws HibernateException {
        // it is not valid to have an ID that isn't numeric
        try {
            return get(Integer.parseInt(id));
        } catch (NumberFormatException nfe) {
            return null;
        }
    }
    
    /**
     * Returns an XML representation of this object.
     * 
     * @return an XML representation of this object.
     */
    public String toXML() {
        return toXML("commitment");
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
        // A null id becomes an empty attribute; null interest or timestamp values are handed to
        // entag as they are.
        xw.attr("id", id != null ? id.toString() : "").entag("confirmed", confirmed).
                entag("requestReview", requestReview).entag("interest", interest).
                entag("timestamp", timestamp);
        
        // The author element is always present and stays empty when no author is set.
        xw.openTag("author");
	    if (author != null)
			author.toXMLInner(xw);
		xw.closeTag();
    }
}
