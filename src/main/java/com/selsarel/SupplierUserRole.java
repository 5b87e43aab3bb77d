/*
 * Decides what a user of a supplier organisation may see and do. That user's own organisation is
 * both org and host, so every setting comes from its supplier data. Rights are broader than a
 * client's. Comments and confidential comments need only a non-null item, editing an item equals
 * seeing it, and the user's create-categories flag decides category editing in place of tree
 * membership. Visibility switches enable a section for any value except 0. User management covers
 * the host's own users and, with the client-management right, client users too.
 */
package com.selsarel;

import com.selsarel.da.Category;
import com.selsarel.da.ClientUser;
import com.selsarel.da.CustomField;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.news.News;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.request.Request;
import com.selsarel.tree.CategoryTree;

import net.sf.hibernate.HibernateException;

/**
 * This Role corresponds to a user of a supplier organisation. The user can
 * editing things that 'belong' to that organisation.
 */
public class SupplierUserRole extends Role {

    private User user;

    /**
     * Leaves the user field null; only the constructor taking a User sets it.
     */
    public SupplierUserRole() {
    }

    public Organisation getOrg() {
        return user.getOrg();
    }

    /**
     * Same value as getOrg, so supplier settings and user lookups both come from the user's own
     * organisation.
     */
    public Organisation getHostOrg() {
        return user.getOrg();
    }

    public User getUser() {
        return user;
    }

    public boolean isSupplierUser() {
        return true;
    }

    public CategoryTree getCategoryTree() {
        try {
            // Any exception from the organisation's tree is rethrown as an Error.
            return getOrg().getCategoryTree();
        } catch (Exception e) {
            // This shouldn't happen, so we just re-throw it
            throw new Error("Unrecoverable exception while getting the category tree: " + e);
        }
    }

    /**
     * The host's own users are searched first. After that come the users of its client
     * organisations, so a supplier user manager who may also manage clients can reach client users too.
     */
    public User getUserForModification(String userId) throws HibernateException {
        // This local variable shadows the field of the same name, so the role's own user is never
        // changed here.
        User user = null;
        if (getManageUsers()) {
            user = getHostOrg().getUser(userId);
            // Example: an id that is not a host user, looked up by someone with both flags, is
            // searched among client users and returns that ClientUser's User; without the
            // create-clients flag, or when nothing matches, the result stays null.
            if (user == null && getManageClients()) {
                ClientUser cu = getHostOrg().getClientUser(userId);
                if (cu != null) user = cu.getUser();
            }
        }
        return user;
    }

    public boolean canAddComment(Proposal prop) {
        boolean result = false;
        // Unlike canSee, this ignores visibility settings and status; any non-null proposal may be
        // commented on.
        if (prop != null) result = true;
        return result;
    }

    public boolean canAddComment(Request req) {
        boolean result = false;
        if (req != null) result = true;
        return result;
    }

    public boolean canAddComment(News news) {
        boolean result = false;
        if (news != null) result = true;
        return result;
    }

    public boolean canAddConfidentialComment(Proposal prop) {
        boolean result = false;
        if (prop != null) result = true;
        return result;
    }
    
    public boolean canAddConfidentialComment(Request req) {
        boolean result = false;
        if (req != null) result = true;
        return result;
    }
    
    public boolean canAddNews() {
        return true;
    }

    public boolean canAddNews(Category cat) {
        return canAddNews();
    }

    public boolean canAddProposal(Category cat) {
        return canAddProposals();
    }

    public boolean canAddProposals() {
        return getUser().isCreateProposals();
    }

    public boolean canAddQuestionnaire(Category cat) {
        return canAddQuestionnaires();
    }

    public boolean canAddQuestionnaires() {
        return true;
    }

    public boolean canAddRequest(Category cat) {
        boolean result = false;
        // The category is not checked against the category tree; any non-null category is
        // accepted.
        if ((cat != null) && canAddRequests()) {
            result = true;
        }
        return result;
    }

    public boolean canAddRequests() {
        return true;
    }

    public boolean canCommitToProposals() {
        return true;
    }

    public boolean canCommit(Proposal prop) {
        boolean result = false;
        // canSee returns false for null, so short-circuiting keeps prop.isCommitmentAllowed from
        // running on null.
        if (canSee(prop) && prop.isCommitmentAllowed() && canCommitToProposals())
            result = true;
        return result;
    }

    public boolean canEdit(Category cat) {
        // Overrides Role's tree-membership test, so the flag allows every category or none.
        return getUser().isCreateCategories();
    }

    public boolean canEdit(News news) {
        // Edit rights equal visibility for news, proposals and requests alike.
        return canSee(news);
    }

    public boolean canEdit(Proposal prop) {
        return canSee(prop);
    }

    public boolean canEdit(Request req) {
        return canSee(req);
    }

    public boolean canDelete(Proposal prop) {
        boolean result = false;
        // canEdit runs canSee first, so a null proposal is rejected before isDeletionAllowed is
        // called.
        if (canEdit(prop) && prop.isDeletionAllowed())
            result = true;
        return result;
    }

    public boolean canManageLinks(Proposal prop) {
        return canSee(prop);
    }

    public boolean canManageLinks(Request req) {
        return canSee(req);
    }

    public boolean canSeeRequestCost() {
        return getHostOrg().getSupplierData().isUseCost();
    }

    /**
     * Check to see if this organisation uses request values
     * 
     * @return if it request values should be displayed
     */
    public boolean canSeeRequestValue() {
        return getHostOrg().getSupplierData().isUseValue();
    }

    public boolean canVoteFor(Proposal prop) {
        boolean result = false;
        // Users may not vote for a proposal they own or wrote.
        if (canSee(prop) && !prop.isOwnerOrAuthor(getUser()) && prop.isSupportAllowed())
            result = true;
        return result;
    }

    public boolean canVoteFor(Request req) {
        boolean result = false;
        // Votes must be enabled by the host's settings, and authors cannot vote for their own
        // requests.
        if (canUseRequestVotes() && canSee(req) && !getUser().equals(req.getAuthor())
                && req.isSupportAllowed())
            result = true;
        return result;
    }

    public boolean getManageCategories() {
        return getUser().isCreateCategories();
    }

    /**
     * Check to see if user from supplier is allowed to manage organisations.
     * 
     * @return if the user can manage organisations
     */
    public boolean getManageClients() {
        return getUser().isCreateClients();
    }

    public boolean getManageUsers() {
        return getUser().isCreateUsers();
    }

    public boolean getManageUsers(Organisation o) {
        // Example: for the host organisation, the create-users flag decides; for any other
        // organisation, null included, the create-clients flag decides.
        if (getHostOrg().equals(o)) { return getManageUsers(); }
        return getManageClients();
    }

    public void refresh() throws net.sf.hibernate.HibernateException {
        HibernateUtil.refresh(user);
    }

    public boolean canSee(Proposal prop) {
        boolean result = false;
        if (canSeeProposals())
            if (prop != null)
                result = true;
        return result;
    }

    public boolean canSee(Request req) {
        boolean result = false;
        // Requests with status code 10 are hidden from supplier users.
        if (canSeeRequests())
            if ((req != null) && (req.getStatus().getCode() != 10))
                result = true;
        return result;
    }

    public boolean canSee(News news) {
        boolean result = false;
        if (canSeeNews()) {
            if (news != null) {
                result = true;
            }
        }
        return result;
    }

    public boolean canOverrideRequestDefaults() {
        return getHostOrg().getSupplierData().isSupplierCanOverride();
    }

    public boolean canApproveRequests() {
        return true;
    }

    public boolean canSeeNews() {
        boolean result = false;
        // Any visibility value except 0 lets supplier users see news; the client role tests the
        // same settings against 2.
        if (getHostOrg().getSupplierData().getVisibilityNews()!= 0)
        {
            result = true;
        }
        return result;
    }

    public boolean canSeeOppMap() {
        boolean result = false;
        if (getHostOrg().getSupplierData().getVisibilityOppMap() != 0)
        {
            result = true;
        }
        return result;
    }

    public boolean canSeeProposals() {        
        boolean result = false;
        if (getHostOrg().getSupplierData().getVisibilityProposals() != 0)
        {
            result = true;
        }
        return result;
    }

    public boolean canSeeRequests() {
        boolean result = false;
        if (getHostOrg().getSupplierData().getVisibilityRequests() != 0)
        {
            result = true;
        }
        return result;
    }

    /**
     * Check to see if this organisation uses request reference ids
     * 
     * @return if it request reference ids should be displayed
     */
    public boolean canSeeReferenceId() {
        return getHostOrg().getSupplierData().isUseReferenceId();
    }

    public boolean canSeeCustomField(CustomField cf) {
        boolean result = false;
        // No hidden-from-client test applies here; any non-null field is visible.
        if (cf != null) result = true;
        return result;
    }

    public SupplierUserRole(User user) {
        this.user = user;
    }

}
