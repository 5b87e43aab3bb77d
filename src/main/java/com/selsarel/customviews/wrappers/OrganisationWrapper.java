/*
 * Exposes an Organisation to views for a role, returning raw fields and escaped HTML variants of
 * the address, email, name and phone.
 */
package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.da.Organisation;

import net.sf.hibernate.HibernateException;

public class OrganisationWrapper extends ViewObjectWrapper {

    /**
     * Protected so RequestWrapper, in the same package, can read the domain object directly in
     * isFromOrg.
     */
    protected Organisation organisation;

    public String getAddress() {
        return organisation.getAddress();
    }

    public String getAddressHTML() throws HibernateException {
        return htmlEscape(getAddress());
    }

    public String getEmail() {
        return organisation.getEmail();
    }

    public String getEmailHTML() throws HibernateException {
        return htmlEscape(getEmail());
    }

    /**
     * Returned as stored, with no escaped variant.
     */
    public String getHomeURL() {
        return organisation.getHomeURL();
    }

    public Integer getId() {
        return organisation.getId();
    }

    public String getName() {
        return organisation.getName();
    }

    public String getNameHTML() throws HibernateException {
        return htmlEscape(getName());
    }

    public String getPhone() {
        return organisation.getPhone();
    }

    public String getPhoneHTML() throws HibernateException {
        return htmlEscape(getPhone());
    }

    /**
     * Delegates, so a template that prints the wrapper shows the organisation's own text.
     */
    public String toString() {
        return organisation.toString();
    }

    public OrganisationWrapper(Organisation organisation, Role role) {
        super(role);
        this.organisation = organisation;
    }
}
