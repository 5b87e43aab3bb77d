package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.da.User;

import java.util.Date;

import net.sf.hibernate.HibernateException;

/**
 * Presentation view of a User: text getters return the raw values, while the *HTML variants are
 * escaped and show &nbsp; in place of null.
 */
public class UserWrapper extends ViewObjectWrapper {

	protected User user;

	/**
	 * Getter for property email.
	 * 
	 * @return Value of property email.
	 */
	public String getEmail() {
		return user.getEmail();
	}

	/* Ritorna l'email in HTML senza formtto */
	public String getEmailHTML() throws HibernateException {
		return htmlEscape(getEmail());
	}

	/**
	 * Getter for property fullName.
	 * 
	 * @return Value of property fullName.
	 */
	public String getFullName() {
		return user.getFullName();
	}

	public String getFullNameHTML() throws HibernateException {
		return htmlEscape(getFullName());
	}

	/**
	 * Getter for property id.
	 * 
	 * @return Value of property id.
	 */
	public Integer getId() {
		return user.getId();
	}

	/**
	 * Getter for property lastLogin.
	 * 
	 * @return Value of property lastLogin.
	 */
	public Date getLastLogin() {
		return user.getLastLogin();
	}

	/**
	 * Formats with the date-time format of the role's host organisation, so the same login time
	 * can read differently under different roles.
	 */
	public String getLastLoginLong() {
		return formatDateLong(getLastLogin());
	}

	/**
	 * Same as getLastLoginLong, but uses the host organisation's date-only format.
	 */
	public String getLastLoginShort() {
		return formatDateShort(getLastLogin());
	}

	/**
	 * Getter for property login.
	 * 
	 * @return Value of property login.
	 */
	public String getLogin() {
		return user.getLogin();
	}

	/**
	 * Returns &nbsp; rather than an empty string when the login is null.
	 */
	public String getLoginHTML() {
		return getUserLoginHTML(user);
	}

	public String getLoginAndOrgNameHTML(String separator) {
		return getUserLoginAndOrgNameHTML(user, separator);
	}

	/*
	 * restituisce l'utente nella forma "login/orgname" se c'è l'organizzazione
	 * oppure nella forma "login" se l'organizzazione non esiste
	 */
	public String getLoginAndOrgNameHTML() {
		return getUserLoginAndOrgNameHTML(user);
	}

	/**
	 * Returns null, not a wrapper, when the user has no organisation; the new wrapper shares this
	 * wrapper's role.
	 */
	public OrganisationWrapper getOrg() {
		if (user.getOrg() != null) {
			return new OrganisationWrapper(user.getOrg(), role);
		} else
			return null;
	}

	/**
	 * Getter for property phone.
	 * 
	 * @return Value of property phone.
	 */
	public String getPhone() {
		return user.getPhone();
	}

	public String getPhoneHTML() throws HibernateException {
		return htmlEscape(getPhone());
	}

	public String toString() {
		return user.toString();
	}

	/**
	 * Costruttore
	 * 
	 * @param user
	 * @param role
	 */
	public UserWrapper(User user, Role role) {
		super(role);
		this.user = user;
	}
}
