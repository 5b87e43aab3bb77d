/*
 * Decides what a user acting for a client organisation may see and do. Every answer comes from the
 * wrapped ClientUser: its user and that user's organisation, its client organisation, and the
 * supplier that hosts it. Checks run in a fixed order: first a per-kind visibility switch in the
 * supplier's settings, then category membership through the inherited canEdit(Category), which
 * searches the tree built from the supplier and client ids, then the item's status and privacy.
 * Voting, committing, commenting and editing all start from canSee, so they share its null check.
 */
package com.selsarel;

import com.selsarel.da.Category;
import com.selsarel.da.ClientOrganisation;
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
 * This Role corresponds to a user of a particular client organisation. The user
 * can editing things that 'belong' to that organisation.
 */
public class ClientUserRole extends Role {

    /**
     * Source of every right and setting below; only the constructor sets it, and it does not check
     * for null.
     */
    private ClientUser cuser;

    public Organisation getOrg() {
        return cuser.getUser().getOrg();
    }

    public Organisation getHostOrg() {
        // The host is the supplier of the client organisation, not the user's own organisation
        // that getOrg returns; every supplier setting read in this class comes from here.
        return cuser.getClientOrg().getSupplier();
    }

    public User getUser() {
        return cuser.getUser();
    }

    public boolean isClientUser() {
        return true;
    }

    public CategoryTree getCategoryTree() {
        try {
            // Any exception, checked or not, is rethrown as an Error, so callers that catch
            // Exception will not see it.
            return CategoryTree.getTreeForClient(getHostOrg().getId(), cuser.getClientOrg().getId());
        } catch (Exception e) {
            // This shouldn't happen, so we just re-throw it
            throw new Error("Unrecoverable exception while getting the category tree: " + e);
        }
    }

    public User getUserForModification(String userId) throws HibernateException {
        // Returns null when the user lacks the create-users flag; otherwise the lookup searches
        // only the user's own organisation.
        return getManageUsers() ? getOrg().getUser(userId) : null;
    }

    public void refresh() throws net.sf.hibernate.HibernateException {
        HibernateUtil.refresh(cuser);
    }

    public boolean canSee(Proposal prop) {
        boolean result = false;
        // The null test comes before any use of prop, and the && chain stops at the first failing
        // test; a private proposal, or one with status code 10 or 99, stays hidden even in an
        // allowed category.
        if (canSeeProposals())
            if ((prop != null)
                    && canEdit(prop.getCategory())
                    && (prop.getStatus().getCode() != 10)
                    && (prop.getStatus().getCode() != 99)
                    && !prop.isPriv())
                result = true;
        return result;
    }

    public boolean canSee(Request req) {
        boolean result = false;
        // Groups as isFromOrg || (!isPriv && code != 10 && code != 20): a request from the user's
        // own organisation is visible whatever its privacy or status, while another organisation's
        // request must be public and have a status code other than 10 and 20.
        if (canSeeRequests())
            if ((req != null)
                    && canEdit(req.getCategory())
                    && (req.isFromOrg(getUser().getOrg()) || 
                            !req.isPriv() && (req.getStatus().getCode() != 10)
                    && (req.getStatus().getCode() != 20)))
                result = true;
        return result;
    }

    public boolean canSee(News news) {
        boolean result = false;
        if (canSeeNews()) {
            // Only news with status code 1, in an allowed category, is visible.
            if ((news != null) && canEdit(news.getCategory()) &&
                    (news.getStatus().getCode() == 1)) {
                result = true;
            }
        }
        return result;
    }

    public boolean canVoteFor(Proposal prop) {
        boolean result = false;
        // canSee returns false for null, so short-circuiting keeps prop.isSupportAllowed from
        // running on null.
        if (canSee(prop) && prop.isSupportAllowed())
            result = true;
        return result;
    }

    public boolean canVoteFor(Request req) {
        boolean result = false;
        if (canUseRequestVotes() && canSee(req) && req.isSupportAllowed())
            result = true;
        return result;
    }

    public boolean canCommitToProposals() {
        return cuser.isCommitProps();
    }

    public boolean canCommit(Proposal prop) {
        boolean result = false;
        if (canSee(prop) && prop.isCommitmentAllowed() &&
                canCommitToProposals())
            result = true;
        return result;
    }

    public boolean canAddComment(Proposal prop) {
        return canSee(prop);
    }

    public boolean canAddComment(News news) {
        return canSee(news);
    }

    public boolean canAddComment(Request req) {
        return canSee(req);
    }

    public boolean canOverrideRequestDefaults() {
        return getHostOrg().getSupplierData().isClientCanOverride();
    }

    public boolean canAddRequest(Category cat) {
        boolean result = false;
        if (canEdit(cat) && canAddRequests()) {
            result = true;
        }
        return result;
    }

    public boolean canAddRequests() {
        return cuser.isEnterReqs();
    }

    public boolean canApproveRequests() {
        return cuser.isApproveReqs();
    }

    /**
     * Returns the ClientOrganisation that this role is valid for
     * 
     * @return the relevent ClientOrganisation
     */
    public ClientOrganisation getClientOrg() {
        return cuser.getClientOrg();
    }

    public ClientUser getClientUser() {
        return this.cuser;
    }

    public boolean canEdit(Request req) {
        boolean result = false;
        // Example: a status 10 request from the user's own organisation passes canSee, so its
        // author or any approver may edit it; a status 10 request from another organisation fails
        // canSee, so neither path applies.
        if (canSee(req))
            if (getUser().equals(req.getAuthor()) ||
                    (canApproveRequests() && (req.getStatus().getCode() == 10)))
                result = true;
        return result;
    }

    public boolean getManageUsers() {
        return getUser().isCreateUsers();
    }

    public boolean getManageUsers(Organisation org) {
        // Any other organisation, null included, gives false; for the own organisation the user's
        // create-users flag decides.
        if (getOrg().equals(org)) { return getUser().isCreateUsers(); }
        return false;
    }

    public boolean canSeeNews() {
        boolean result = false;
        // Any visibility value except 2 lets client users see news; the supplier role compares the
        // same settings with 0 instead.
        if (getHostOrg().getSupplierData().getVisibilityNews()!= 2)
        {
            result = true;
        }
        return result;
    }

    public boolean canSeeOppMap() {
        boolean result = false;
        if (getHostOrg().getSupplierData().getVisibilityOppMap() != 2)
        {
            result = true;
        }
        return result;
    }

    public boolean canSeeProposals() {        
        boolean result = false;
        if (getHostOrg().getSupplierData().getVisibilityProposals() != 2)
        {
            result = true;
        }
        return result;
    }

    public boolean canSeeRequests() {
        boolean result = false;
        if (getHostOrg().getSupplierData().getVisibilityRequests() != 2)
        {
            result = true;
        }
        return result;
    }

    public boolean canSeeCustomField(CustomField cf) {
        boolean result = false;
        // Null gives false; otherwise the field is visible unless it is flagged hidden from
        // clients.
        if ((cf != null) && (!cf.isHiddenFromClient())) result = true;
        return result;
    }

    public ClientUserRole(ClientUser cuser) {
        this.cuser = cuser;
    }
}
