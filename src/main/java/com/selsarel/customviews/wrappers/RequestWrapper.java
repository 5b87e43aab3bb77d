/*
 * Presents one Request to views for a role. Plain fields come straight from the request, text
 * fields come back escaped or run through prepareHTML, and dates are given in long and short
 * formats through the ViewObjectWrapper helpers. Each user relation follows one pattern: a
 * protected _native getter returns the domain User, a public getter wraps it in a UserWrapper or
 * returns null, and the HTML getters pass the raw User to the base-class login helpers. Priority
 * and type stay protected and reach views only as HTML built by the priority and request-type
 * Utils classes.
 */
package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.da.Priority;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;

import java.util.Date;

import net.sf.hibernate.HibernateException;

public class RequestWrapper extends ViewObjectWrapper {

    /**
     * Each getter reads this request on every call; nothing is cached in the wrapper.
     */
    protected Request request;

    public String getDescription() {
        return request.getDescription();
    }

    public String getDescriptionHTML() throws HibernateException {
        // The description and resolution go through prepareHTML, while the title in getTitleHTML
        // is only escaped.
        return prepareHTML(getDescription());
    }

    public String getResolution() {
        return request.getResolution();
    }

    public String getResolutionHTML() throws HibernateException {
        return prepareHTML(getResolution());
    }

    public String getTitle() {
        return request.getTitle();
    }

    public String getTitleHTML() throws HibernateException {
        return htmlEscape(getTitle());
    }

    /**
     * Raw author for the login helpers; getAuthor gives the wrapped form.
     */
    protected User getAuthor_native() {
        return request.getAuthor();
    }

    public UserWrapper getAuthor() {
        // Null when the request has no author.
        if (getAuthor_native() != null) {
            return new UserWrapper(getAuthor_native(), role);
        }
        else {
            return null;
        }
    }

    public String getAuthorLoginHTML() {
        return getUserLoginHTML(getAuthor_native());
    }
    
    public String getAuthorLoginAndOrgNameHTML(String separator) {
        return getUserLoginAndOrgNameHTML(getAuthor_native(), separator);
    }
    
    public String getAuthorLoginAndOrgNameHTML() {
        return getUserLoginAndOrgNameHTML(getAuthor_native());
    }

    public CategoryWrapper getCategory() {
        // Always builds a new CategoryWrapper with this role; the category is not checked for null
        // here.
        return new CategoryWrapper(request.getCategory(), role);
    }

    public Date getClosedDate() {
        return request.getClosedDate();
    }

    public String getClosedDateLong() {
        return formatDateLong(getClosedDate());
    }

    public String getClosedDateShort() {
        return formatDateShort(getClosedDate());
    }
    
    protected User getEnteredBy_native() {
        return request.getEnteredBy();
    }

    /**
     * enteredBy follows the author pattern: the raw user for the HTML helpers, a wrapped user or
     * null for views.
     */
    public UserWrapper getEnteredBy() {
        if (getEnteredBy_native() != null) {
            return new UserWrapper(getEnteredBy_native(), role);
        }
        else {
            return null;
        }
    }

    public String getEnteredByLoginHTML() {
        return getUserLoginHTML(getEnteredBy_native());
    }
    
    public String getEnteredByLoginAndOrgNameHTML(String separator) {
        return getUserLoginAndOrgNameHTML(getEnteredBy_native(), separator);
    }

    public String getEnteredByLoginAndOrgNameHTML() {
        return getUserLoginAndOrgNameHTML(getEnteredBy_native());
    }

    /**
     * Passed on as the request's Double, unformatted.
     */
    public Double getEstimateCost() {
        return request.getEstimateCost();
    }

    public Integer getId() {
        return request.getId();
    }

    public String getInternalSupRefId() {
        return request.getInternalSupRefId();
    }

    public String getInternalSupRefIdHTML() {
        return htmlEscape(getInternalSupRefId());
    }

    /**
     * The request's int number, separate from the Integer returned by getId.
     */
    public int getNo() {
        return request.getNo();
    }

    public Date getNotifyDeadlineDate() {
        return request.getNotifyDeadlineDate();
    }

    /**
     * Passed through as the request's Integer; it is not combined with the deadline date here.
     */
    public Integer getNotifyDeadlineOffset() {
        return request.getNotifyDeadlineOffset();
    }

    public Double getPerceivedValue() {
        return request.getPerceivedValue();
    }

    /**
     * Protected, so templates see the priority only through the HTML helpers below.
     */
    protected Priority getPriority() {
        return request.getPriority();
    }

    /**
     * Gets name of priority
     * @return name of priority
     */
    public String getPriorityNameHTML() {
        // Named in full because this class also uses another class called Utils, from the
        // request-type package, and Java cannot import both by their simple name.
        return com.selsarel.web.priority.Utils.showLabelHTML(getPriority());
    }

    /**
     * Gets icon of priority
     * @return icon of priority
     */
    public String getPriorityIconHTML() {
        return com.selsarel.web.priority.Utils.showIconHTML(getPriority());
    }

    /**
     * Gets name and icon of priority
     * @return name and icon of priority
     */
    public String getPriorityNameAndIconHTML() {
        return com.selsarel.web.priority.Utils.showIconWithLabelHTML(getPriority());
    }

    /**
     * gets type
     * @return type of request
     */
    protected RequestType getType() {
        return request.getType();
    }

    /**
     * Gets name of request type
     * @return name of type of request
     */
    public String getTypeNameHTML() {
        return com.selsarel.web.requestType.Utils.showLabelHTML(getType());
    }

    /**
     * Gets icon of request type
     * @return icon of type of request
     */
    public String getTypeIconHTML() {
        return com.selsarel.web.requestType.Utils.showIconHTML(getType());
    }

    /**
     * Gets name and icon of request type
     * @return name and icon of type of request
     */
    public String getTypeNameAndIconHTML() {
        return com.selsarel.web.requestType.Utils.showIconWithLabelHTML(getType());
    }

    /**
     * Gets short name of type of request
     * @return short name of type of request
     */
    public String getTypeShortNameHTML() {
        return com.selsarel.web.requestType.Utils.showShortNameHTML(getType());
    }


    /**
     * Protected like priority and type; views get only the escaped status name.
     */
    protected RequestStatus getStatus() {
        return request.getStatus();
    }

    /**
     * Gets name of status of request
     * @return  name of status of request
     */
    public String getStatusNameHTML() {
        // Reads the status name directly, so the request must have a status when this is called.
        return htmlEscape(getStatus().getName());
    }

    public Date getRequiredByDate() {
        return request.getRequiredByDate();
    }

    public Date getResolutionDate() {
        return request.getResolutionDate();
    }

    public String getResolutionDateLong() {
        return formatDateLong(getResolutionDate());
    }

    public String getResolutionDateShort() {
        return formatDateShort(getResolutionDate());
    }

    protected User getResolutionUser_native() {
        return request.getResolutionUser();
    }

    public UserWrapper getResolutionUser() {
        // Null when no resolution user is set.
        if (getResolutionUser_native()!= null) {
            return new UserWrapper(getResolutionUser_native(), role);
        }
        else {
            return null;
        }
    }

    public String getResolutionUserHTML() {
        // Same login HTML helper as for the author, applied to the resolution user.
        return getUserLoginHTML(getResolutionUser_native());
    }
    
    public String getResolutionUserLoginAndOrgNameHTML(String separator) {
        return getUserLoginAndOrgNameHTML(getResolutionUser_native(), separator);
    }
   
    public String getResolutionUserLoginAndOrgNameHTML() {
        return getUserLoginAndOrgNameHTML(getResolutionUser_native());
    }
    
    protected User getResponsibleUser_native() {
        return request.getResponsibleUser();
    }

    public UserWrapper getResponsibleUser() {
        if (getResponsibleUser_native() != null) {
            return new UserWrapper(getResponsibleUser_native(), role);
        }
        else {
            return null;
        }
    }

    public String getResponsibleUserLoginHTML() {
        return getUserLoginHTML(getResponsibleUser_native());
    }
    
    public String getResponsibleUserLoginAndOrgNameHTML(String separator) {
        return getUserLoginAndOrgNameHTML(getResponsibleUser_native(), separator);
    }
    
    public String getResponsibleUserLoginAndOrgNameHTML() {
        return getUserLoginAndOrgNameHTML(getResponsibleUser_native());
    }

    public OrganisationWrapper getSupplier() {
        // Null when the request has no supplier; otherwise an OrganisationWrapper sharing this
        // role.
        if (request.getSupplier() != null) {
            return new OrganisationWrapper(request.getSupplier(), role);
        }
        else {
            return null;
        }
    }

    public Date getSupplierReviewDate() {
        return request.getSupplierReviewDate();
    }

    public String getSupplierReviewDateLong() {
        return formatDateLong(getSupplierReviewDate());
    }

    public String getSupplierReviewDateShort() {
        return formatDateShort(getSupplierReviewDate());
    }

    public Date getTimestamp() {
        return request.getTimestamp();
    }
    
    public String getTimestampLong() {
        return formatDateLong(getTimestamp());
    }

    public String getTimestampShort() {
        return formatDateShort(getTimestamp());
    }
    
    /**
     * The update timestamp is a separate value from getTimestamp, and each has its own long and
     * short forms.
     */
    public Date getUpdateTimestamp() {
        return request.getUpdateTimestamp();
    }

    public String getUpdateTimestampLong() {
        return formatDateLong(getUpdateTimestamp());
    }
    
    public String getUpdateTimestampShort() {
        return formatDateShort(getUpdateTimestamp());
    }

    public int getVotesCount() {
        return request.getVotesCount();
    }

    public boolean isDiscussion() {
        return request.isDiscussion();
    }

    public boolean isFaq() {
        return request.isFaq();
    }

    public boolean isFromOrg(OrganisationWrapper org) {
        // Compares against the domain Organisation read from the wrapper's field, so org must not
        // be null.
        return request.isFromOrg(org.organisation);
    }

    public boolean isPostedOnbehalf() {
        return request.isPostedOnbehalf();
    }

    public boolean isPriv() {
        return request.isPriv();
    }

    public boolean isSupportAllowed() {
        return request.isSupportAllowed();
    }

    public boolean isSupportedBy(UserWrapper user) throws HibernateException {
        // Unwraps the UserWrapper's domain user for the check, and passes on any
        // HibernateException from the request.
        return request.isSupportedBy(user.user);
    }
    
    public RequestWrapper(Request request, Role role) {
        super(role);
        this.request = request;
    }
}
