/*
 * Persists the link between one User and one ClientOrganisation, together with three permission
 * flags, and offers two static lookups that run on Hibernate. getById loads one row by identifier,
 * with its client organisation and that organisation's org and supplier fetched in the same query.
 * countAll counts every row through the current session. Equality and hashing rest on the
 * identifier alone, so instances compare by database identity once saved.
 */
package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ClientUser implements Serializable {

    /**
     * Sort keys are property paths relative to a ClientUser; those starting with "user." reach
     * into the associated User rather than this row.
     */
    public static final String SORT_BY_ID = "id";
    public static final String SORT_BY_NAME = "user.login";
    public static final String SORT_BY_PHONE = "user.phone";
    public static final String SORT_BY_EMAIL = "user.email";
    public static final String SORT_BY_GMT = "user.gmt";
    public static final String SORT_BY_ENTER_REQS = "enterReqs";
    public static final String SORT_BY_APPROVE_REQS = "approveReqs";
    public static final String SORT_BY_COMMIT_PROPS = "commitProps";
    public static final String SORT_BY_CREATE_USERS = "user.createUsers";

    /** identifier field */
    private Integer id;

    /** persistent field */
    private boolean commitProps;

    /** persistent field */
    private boolean approveReqs;

    private boolean enterReqs;
    /** persistent field */
    private User user;

    /** persistent field */
    private ClientOrganisation clientOrg;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isCommitProps() {
        return this.commitProps;
    }

    public void setCommitProps(boolean commitProps) {
        this.commitProps = commitProps;
    }

    public boolean isApproveReqs() {
        return this.approveReqs;
    }

    public void setApproveReqs(boolean approveReqs) {
        this.approveReqs = approveReqs;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ClientOrganisation getClientOrg() {
        return this.clientOrg;
    }

    public void setClientOrg(ClientOrganisation clientOrg) {
        this.clientOrg = clientOrg;
    }

    public String toString() {
        return new ToStringBuilder(this).append("id", getId()).toString();
    }

    /**
     * Two instances whose identifiers are both null compare equal, because EqualsBuilder treats
     * two null values as equal; hashCode follows the same identifier, so the two stay consistent.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof ClientUser) ) return false;
        ClientUser castOther = (ClientUser) other;
        return new EqualsBuilder().append(this.getId(), castOther.getId())
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getId()).toHashCode();
    }

    /**
     * The join fetch clauses load the client organisation and its org and supplier together with
     * the row, so they can be read after loading without separate fetches; the id argument is
     * bound to the single placeholder.
     */
    public static ClientUser getById(int id) throws HibernateException{
		String query = "select cu from com.selsarel.da.ClientUser cu join fetch " +
				" cu.clientOrg co  join fetch co.org  join fetch co.supplier " +
				" where id=?";
		return (ClientUser) HibernateGet.getOne(query, id);
	}

    public boolean isEnterReqs() {
        return enterReqs;
    }

    public void setEnterReqs(boolean createRequests) {
        this.enterReqs = createRequests;
    }

	public static int countAll() throws HibernateException {
		// Uses the session bound to the current context and the Hibernate 2 iterate call; a count
		// query yields one row whose value arrives as an Integer, so the first next() is the whole
		// result.
		Session s = HibernateUtil.currentSession();
		Iterator it = s.iterate(
				"select count(*) from com.selsarel.da.ClientUser cu");
		return ((Integer) it.next()).intValue();
	}

    /**
     * Sets only the two associations; the three permission flags keep their default false and the
     * identifier stays null.
     */
    public ClientUser(ClientOrganisation clientOrg, User user) {
        this.clientOrg = clientOrg;
        this.user = user;
    }

	public ClientUser() {
	}
}
