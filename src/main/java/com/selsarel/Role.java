package com.selsarel;

import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.CustomField;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.news.News;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.request.Request;
import com.selsarel.i18n.Translator;
import com.selsarel.tree.CategoryTree;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.sf.hibernate.HibernateException;

/**
 * A role defines a set of rights for a user. Users have different roles,
 * depending on the organization they belong to. i.e. client users, supplier
 * users.
 */
public abstract class Role {

    public abstract Organisation getOrg();

    public abstract Organisation getHostOrg();

    public abstract User getUser();

    public boolean isSupplierUser() {
        return false;
    }

    public boolean isClientUser() {
        return false;
    }

    public boolean isManagerUser() {
        return false;
    }

    /**
     * Turns server time into the user's time zone. It takes off the server's raw offset, then adds
     * the user's GMT offset in minutes. For example, a server at UTC+1 and a user at +120 minutes
     * moves the time forward 1 hour. Raw offsets ignore daylight saving time.
     */
    public final Date getUserDate(Date date) {
        return new Date(date.getTime() - TimeZone.getDefault().getRawOffset() + getUser().getGmt().toInt() * 60 * 1000);
    }

    /**
     * The exact inverse of getUserDate, so a value taken from user input and passed back through
     * getUserDate comes out unchanged.
     */
    public final Date getDateFromUser(Date date) {
        return new Date(date.getTime() + TimeZone.getDefault().getRawOffset() - getUser().getGmt().toInt() * 60 * 1000);
    }

    public List getAllowedCategories() {
        return getCategoryTree().asList();
    }

    public final Collection getAllowedCategoryIds() {
        return getCategoryTree().getIds();
    }

    /**
     * A linear contains over the whole category tree list, built again on each call. It depends on
     * Category.equals.
     */
    public boolean canEdit(Category cat) {
        return getAllowedCategories().contains(cat);
    }

    public abstract CategoryTree getCategoryTree();

    public boolean getManageCategories() {
        return false;
    }

    /**
     * Check to see if user is allowed to manage clients.
     * 
     * @return if the user can manage clients
     */
    public boolean getManageClients() {
        return false;
    }

    public boolean getManageUsers() {
        return false;
    }

    public boolean getManageUsers(Organisation org) {
        return false;
    }

    public boolean canAddRequests() {
        return false;
    }

    public boolean canAddRequest(Category cat) {
        return false;
    }

    /**
     * Should user be able to override the request defaults
     * 
     * @return true if the user can override the request defaults
     */
    public boolean canOverrideRequestDefaults() {
        return false;
    }

    public boolean canAddProposals() {
        return false;
    }

    public boolean canAddProposal(Category cat) {
        return false;
    }

    public boolean canAddNews() {
        return false;
    }

    public boolean canAddNews(Category cat) {
        return false;
    }

    public boolean canAddQuestionnaires() {
        return false;
    }

    public boolean canAddQuestionnaire(Category cat) {
        return false;
    }

    public boolean canEdit(Request req) {
        return false;
    }
    public boolean canVoteFor(Request req) {
        return false;
    }

    public boolean canAddComment(Request req) {
        return false;
    }

    public boolean canManageLinks(Request req) {
        return false;
    }

    public boolean canAddConfidentialComment(Request req) {
        return false;
    }

    public boolean canEdit(News news) {
        return false;
    }

    public boolean canEdit(Proposal prop) {
        return false;
    }

    public boolean canDelete(Proposal prop) {
        return false;
    }

    public boolean canVoteFor(Proposal prop) {
        return false;
    }

    public boolean canCommit(Proposal prop) {
        return false;
    }

    public boolean canManageLinks(Proposal prop) {
        return false;
    }

    public boolean canAddComment(Proposal prop) {
        return false;
    }

    public boolean canAddComment(News news) {
        return false;
    }
    
    public boolean canAddConfidentialComment(Proposal prop) {
        return false;
    }

    /**
     * Should the cost field for request be shown to this user
     * 
     * @return true if it should be shown
     */
    public boolean canSeeRequestCost() {
        return false;
    }

    /**
     * Check to see if this organisation uses request values
     * @return if it request values should be displayed
     */
    public boolean canSeeRequestValue() {
        return false;
    }

    /**
     * Check to see if this organisation uses request votes
     * @return if request votes can be used
     */
    public boolean canUseRequestVotes() {
        // Depends on getHostOrg not being null, so it fails for roles with no host organisation.
        return getHostOrg().getSupplierData().isUseVotes();
    }

    /**
     * Get wheter to display the requite by drop down menu or not
     * 
     * @return true the requite by drop down menu is shown
     */
    public boolean canSeeRequiredBy() {
        return getHostOrg().getSupplierData().isUseRequiredBy();
    }

    /**
     * Check to see if this organisation uses request reference ids
     * @return if request reference ids should be displayed
     */
    public boolean canSeeReferenceId() {
        return false;
    }

    public Translator getTranslator() {
        return getHostOrg().getSupplierData().getTranslator();
    }

    public abstract User getUserForModification(String userId) throws HibernateException;

    public abstract void refresh() throws net.sf.hibernate.HibernateException;

    public boolean canSee(Proposal prop) {
        return false;
    }
    
    public boolean canSee(Request req) {
        return false;
    }
    
    public boolean canSee(News news) {
        return false;
    }

    public boolean canCommitToProposals() {
        return false;
    }

    /**
     * Get a list of all the categories that fom a tree that a user is allowed to
     * see/use
     * 
     * @return all the categories a user can use
     * @throws HibernateException If there is a problem using the database
     */
    public List getCategoryOptions() throws HibernateException {
        // The host organisation may be null for a manager role.
        return CategoryOptions.getOptions(getUser(), getHostOrg());
    }

    public boolean canApproveRequests() {
        return false;
    }

    public boolean canSeeNews() {
        return false;
    }

    public boolean canSeeOppMap() {
        return false;
    }

    public boolean canSeeProposals() {        
        return false;
    }

    public boolean canSeeRequests() {
        return false;
    }

    public boolean canSeeCustomField(CustomField cf) {
        return false;
    }

}
