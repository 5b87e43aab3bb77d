/*
 * Records that a user watches a proposal, together with a watch mode, as a persistent row
 * identified by a database id. get looks up the single row for one proposal and user pair.
 * getAllTrackings starts from the query in getDefaultQF and narrows it to one proposal. equals and
 * hashCode use only the id, so unsaved rows with null ids compare equal.
 */
package com.selsarel.da.proposal;

import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ProposalTracking implements Serializable {

    /** identifier field */
    private Integer id;

    /** nullable persistent field */
    private WatchMode watchMode;

    /** nullable persistent field */
    private User user;

    /** nullable persistent field */
    private Proposal proposal;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public WatchMode getWatchMode() {
        return watchMode;
    }

    public void setWatchMode(WatchMode watchMode) {
        this.watchMode = watchMode;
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

    public String toString() {
        return new ToStringBuilder(this)
                .append("id", getId())
                .toString();
    }

    public boolean equals(Object other) {
        if ( !(other instanceof ProposalTracking) ) return false;
        ProposalTracking castOther = (ProposalTracking) other;
        return new EqualsBuilder()
                .append(this.getId(), castOther.getId())
                .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
                .append(getId())
                .toHashCode();
    }

    /**
     * Binds the proposal id and then the user id as integers, matching the two placeholders in
     * that order; both arguments must be non-null.
     */
    public static ProposalTracking get(Proposal proposal, User user) throws HibernateException {
        return (ProposalTracking) HibernateGet.getOne(
        "select pt from com.selsarel.da.proposal.ProposalTracking pt " +
        " where pt.proposal.id=? and pt.user.id=?",
          new Object[] {proposal.getId(), user.getId()},
          new Type[] {Hibernate.INTEGER, Hibernate.INTEGER});
    }

    /**
     * Selects trackings joined to their user under the alias u. Because this is an inner join,
     * every query built from this fragment leaves out a tracking with no user. Callers add their
     * own where conditions.
     */
    public static QueryFragment getDefaultQF() {

        return new QueryFragment()
        .select("pt")
        .from(ProposalTracking.class, "pt")
          .innerJoin("pt", "user", "u");
    }

    /**
     * Builds a fresh fragment on each call, so adding the proposal condition alters no other
     * query. The proposal must have a non-null id, because intValue is called on it.
     */
    public static List getAllTrackings(Proposal prop) throws HibernateException {

        QueryFragment qf = getDefaultQF();
        qf.getWhereClause()
          .eq("pt.proposal.id", prop.getId().intValue());

        return HibernateGet.getMany(qf);
    }

    public ProposalTracking() {
    }
	
	/**
	 * Sets all three references and leaves the id null.
	 */
	public ProposalTracking(WatchMode watchMode, User user, Proposal prop) {
		this.watchMode = watchMode;
		this.user = user;
		this.proposal = prop;
	}
}
