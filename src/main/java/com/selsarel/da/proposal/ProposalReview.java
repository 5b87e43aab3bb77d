/*
 * Persists one user's review of a proposal: a vote status, how the reviewer came to be selected,
 * and a timestamp. Status and SelectionType are fixed sets of MappedString constants with integer
 * ids. The count queries compare the stored columns against those same integers, so the STATUS_
 * ints and the constant ids must agree. The static finders count one proposal's reviews in several
 * ways, or fetch a single review by proposal and user or by id.
 */
package com.selsarel.da.proposal;

import com.selsarel.da.User;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.MappedString;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents a review of a proposal by a user.
 */
public class ProposalReview implements Serializable {
   
    // status values
    public static final int STATUS_NOT_VOTED = 0;
    /**
     * These ints repeat the ids of Status.NOT_VOTED, ACCEPTED and REJECTED. getAcceptedReviewCount
     * and getVotedReviewCount bind them as query parameters, so changing one side alone breaks the
     * counts.
     */
    public static final int STATUS_ACCEPTED = 10;
    public static final int STATUS_REJECTED = 20;

    /** identifier field */
    private Integer id;

    /** nullable persistent field */
    private Status status;

    /** how was the user selected to vote? */
    private SelectionType selectionType;
    
    /** nullable persistent field */
    private Date timestamp;    

    /** nullable persistent field */
    private User user;

    /** nullable persistent field */
    private Proposal proposal;
    
    /**
     * fromInt returns these shared instances rather than new ones, so statuses obtained through it
     * can be compared by reference.
     */
    public static class Status extends MappedString {
        public static final Status NOT_VOTED = new Status(0, "Not Reviewed");
        public static final Status ACCEPTED = new Status(10, "Accepted");
        public static final Status REJECTED = new Status(20, "Rejected");
        
        public static Status fromId(int id) {
            return fromInt(id);
        }

        /**
         * 0 gives NOT_VOTED and 10 gives ACCEPTED; every other id, whether 20 or an unknown value
         * such as 99, gives REJECTED.
         */
        public static Status fromInt(int statusId) {
            if (statusId == 0) {
                return NOT_VOTED;
            } else if (statusId == 10) {
                return ACCEPTED;
            } else {
                return REJECTED;
            }
        }
        
        private Status(int id, String name) {
            super(id, name);
        }
        
        private Status() {
            super(0, "");
        }
    }

    /**
     * Each constant pairs a three-letter name with an id, and the ids 0, 1 and 2 are the values
     * compared in getReviewCount.
     */
    public static class SelectionType extends MappedString {
        public static final SelectionType MANUAL = new SelectionType(0, "MAN");
        /** user requested the review */
        public static final SelectionType REQUESTED = new SelectionType(1, "REQ");
        /** user was selected at random */
        public static final SelectionType RANDOM = new SelectionType(2, "RND");
        
        public static SelectionType fromId(int id) {
            return fromInt(id);
        }
        /**
         * 2 gives RANDOM and 1 gives REQUESTED; 0 and any unknown id, such as 7, fall back to
         * MANUAL.
         */
        public static SelectionType fromInt(int typeId) {
            if (typeId == RANDOM.getId()) {
                return RANDOM;
            } else if (typeId == REQUESTED.getId()) {
                return REQUESTED;
            } else {
                return MANUAL;
            }
        }
        
        private SelectionType(int id, String name) {
            super(id, name);
        }
        
        private SelectionType() {
            super(0, "");
        }
    }

    /** default constructor */
    public ProposalReview() {
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Status getStatus() {
        return this.status;
    }
    /**
     * Requires a status to be set; a null status throws a NullPointerException here.
     */
    public int getStatusId() {
        return this.status.getId();
    }
    public void setStatus(Status status) {
        this.status = status;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }
    public void setSelectionType(SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String toString() {
        return new ToStringBuilder(this).append("id", getId()).toString();
    }

    /**
     * Identity rests on the id alone, so unsaved reviews with a null id are all equal to each
     * other.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof ProposalReview) ) return false;
        ProposalReview castOther = (ProposalReview) other;
        return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getId()).toHashCode();
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Proposal getProposal() {
        return this.proposal;
    }

    public void setProposal(Proposal proposal) {
        this.proposal = proposal;
    }

    /**
     * Matches on both proposal id and user id, finding the review that this user holds on this
     * proposal.
     */
    public static ProposalReview get(Proposal prop, User user) throws HibernateException {        
        String query = "select pr from com.selsarel.da.proposal.ProposalReview pr " +
                            " where pr.proposal.id=? and pr.user.id=?";
        return (ProposalReview) HibernateGet.getOne(query, new Object[]{prop.getId(), user.getId()}, 
                                     new Type[]{Hibernate.INTEGER, Hibernate.INTEGER});
    }

    /**
     * Counts one proposal's reviews selected in the given way, binding the selection type by its
     * integer id.
     */
    public static int getReviewCount(Proposal prop, SelectionType sel) throws HibernateException {
        Integer ret = (Integer) HibernateGet.getOne(
                        "select count(pr) from com.selsarel.da.proposal.ProposalReview pr "
                        + " where pr.proposal.id=? and pr.selectionType=?",
                        new Object[] {prop.getId(), new Integer(sel.getId())},
                        new Type[] { Hibernate.INTEGER, Hibernate.INTEGER });
        return ret == null ? 0 : ret.intValue();
    }

    /**
     * Fetches the collection of ProposalReview objects for a PROP record.
     * 
     * @param prop Proposal in question.
     * @return the collection of ProposalReview objects for a PROP record.
     * @throws HibernateException if the database kicks up a fuss.
     */
    public static List getReviews(Proposal prop) throws HibernateException {
        // Results are ordered by the name of each reviewer's organisation.
        return HibernateGet.getMany(
                                "select pr from com.selsarel.da.proposal.ProposalReview pr "
                                + " where pr.proposal.id=?" 
                                + " order by pr.user.org.name",
                                prop.getId().intValue() );

    }
    
    /**
     * Counts only reviews whose status equals the accepted id, 10.
     */
    public static int getAcceptedReviewCount(Proposal prop) throws HibernateException {
        Integer ret = (Integer) HibernateGet.getOne("select count(pr) from com.selsarel.da.proposal.ProposalReview pr " +
                        " where pr.proposal.id=? and pr.status=?",
                        new Object[] {prop.getId(), new Integer(STATUS_ACCEPTED)}, 
                        new Type[] {Hibernate.INTEGER, Hibernate.INTEGER});
        return ret == null ? 0 : ret.intValue();
    }	

    public static int getTotalReviewCount(Proposal prop) throws HibernateException {
        Integer ret = (Integer) HibernateGet.getOne("select count(pr) from com.selsarel.da.proposal.ProposalReview pr " +
                        " where pr.proposal.id=?", prop.getId().intValue());
        return ret == null ? 0 : ret.intValue();
    }	

    /**
     * Counts reviews with any status other than not voted, so accepted and rejected reviews both
     * count. Example: five reviews with two accepted, one rejected and two not voted give 3 here,
     * 2 from getAcceptedReviewCount and 5 from getTotalReviewCount.
     */
    public static int getVotedReviewCount(Proposal prop) throws HibernateException {
        Integer ret = (Integer) HibernateGet.getOne("select count(pr) from com.selsarel.da.proposal.ProposalReview pr " +
                        " where pr.proposal.id=? and pr.status<>?",
                        new Object[] {prop.getId(), new Integer(STATUS_NOT_VOTED)}, 
                        new Type[] {Hibernate.INTEGER, Hibernate.INTEGER});
        return ret == null ? 0 : ret.intValue();
    }	
    
    public static ProposalReview get(int id) throws HibernateException {
        return (ProposalReview) HibernateGet.getOne("select pr from com.selsarel.da.proposal.ProposalReview pr "
            + " where pr.id=?",
                       id);
    }
    
    /**
     * Non-numeric or null text makes parseInt throw NumberFormatException, and the method then
     * returns null instead.
     */
    public static ProposalReview get(String id) throws HibernateException {
       // this entry cannot be found if we have an non-numeric ID
       try {
           return get(Integer.parseInt(id));
       } catch (NumberFormatException nfe) {
           return null;
       }
    }
}
