/*
 * Holds, per client organisation, the permission flags given by default, and finds these records
 * either for one client or for all clients of a supplier through HibernateGet. Equality and
 * hashing use the identifier only.
 */
package com.selsarel.da;

import com.selsarel.util.HibernateGet;

import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DefaultClientUser {

	public DefaultClientUser() {
	}

	/**
	 * All four flags are set false explicitly, which matches the values a new instance has anyway;
	 * the identifier is left null.
	 */
	public DefaultClientUser(ClientOrganisation client) {
		this.client = client;
		this.enterReqs = false;
		this.commitProps = false;
		this.createUsers = false;
		this.approveReqs = false;

	}

	private Integer id;
	private ClientOrganisation client;
	private boolean enterReqs;
	private boolean commitProps;
	private boolean createUsers;
	private boolean approveReqs;
	/** mapped for the delete cascade only */
	private List categoryOptions;

	public String toString() {
		return new ToStringBuilder(this).append("id", getId()).toString();
	}

	public boolean equals(Object other) {
		if ((! (other instanceof DefaultClientUser)))
			return false;
		DefaultClientUser castOther = (DefaultClientUser) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	/**
	 * Joins each record to its client and keeps those whose client's supplier has the given id; a
	 * supplier whose id is null throws NullPointerException at intValue before any query runs.
	 */
	public static List getDefaultUsers(Organisation supplier)
			throws HibernateException {
		return HibernateGet
				.getMany(
						"select du from com.selsarel.da.DefaultClientUser du "
								+ " inner join du.client c where c.supplier.id=?",
						supplier.getId().intValue());
	}

	/**
	 * Looks up the record by its client's id; an unsaved client whose id is null fails with
	 * NullPointerException when the id is unboxed.
	 */
	public static DefaultClientUser get(ClientOrganisation client) throws HibernateException {
		return (DefaultClientUser) HibernateGet
				.getOne(
						"select du from com.selsarel.da.DefaultClientUser du where du.client.id=?",						
						client.getId().intValue());
	}

	public boolean getEnterReqs() {
		return enterReqs;
	}

	public void setEnterReqs(boolean enterReqs) {
		this.enterReqs = enterReqs;
	}

	public boolean getCommitProps() {
		return commitProps;
	}

	public void setCommitProps(boolean commitProps) {
		this.commitProps = commitProps;
	}

	public boolean getCreateUsers() {
		return createUsers;
	}

	public void setCreateUsers(boolean createUsers) {
		this.createUsers = createUsers;
	}

	public boolean getApproveReqs() {
		return approveReqs;
	}

	public void setApproveReqs(boolean approveReqs) {
		this.approveReqs = approveReqs;
	}

	public ClientOrganisation getClient() {
		return client;
	}

	public Integer getId() {
		return id;
	}

	public void setClient(ClientOrganisation organisation) {
		client = organisation;
	}

	public void setId(Integer integer) {
		id = integer;
	}

}
