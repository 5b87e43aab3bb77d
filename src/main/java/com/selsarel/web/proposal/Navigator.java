/*
 * Supplies proposal-specific data to the generic item navigator: the list of proposals for a
 * category, item ids, and the id, number and title of the neighbours of the current item. The item
 * list comes from Utils.getProposals, so it follows the same request and session search, filter
 * and sort state as the proposal list page. Neighbours are read from prevNextMap, keyed by
 * prevItemKey() and nextItemKey(), and cast to Proposal.
 */
package com.selsarel.web.proposal;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.util.SelectionRange;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Navigator extends com.selsarel.web.Navigator {

    /**
     * Defaults copied into the mutable fields by init; each can be replaced through its setter
     * afterwards.
     */
    public static final String DEFAULT_SEARCH_PAGE = "view_proposals.jsp";
    public static final String DEFAULT_SR_START_PARAM = "prop_start";
    public static final String DEFAULT_DETAILS_PAGE_PARAM = "prop_details";
    public static final String DEFAULT_ITEM_ID_PARAM = "prop_id";

    public String getSearchActionPage() {
        return searchActionPage;
    }

    public void setSearchActionPage(String searchActionPage) {
        this.searchActionPage = searchActionPage;
    }

    public String getSRStartParam() {
        return srStartParam;
    }

    public void setSRStartParam(String srStartParam) {
        this.srStartParam = srStartParam;
    }

    public String getDetailsPageParam() {
        return detailsPageParam;
    }

    public void setDetailsPageParam(String detailsPageParam) {
        this.detailsPageParam = detailsPageParam;
    }

    public String getItemIdParam() {
        return itemIdParam;
    }

    public void setItemIdParam(String itemIdParam) {
        this.itemIdParam = itemIdParam;
    }

    @Override
    public String getShortJSName() {
        return "prop";
    }

    @Override
    public String getItemLabel() {
        // The label is taken from the supplier passed to the constructor, not from the request's
        // role.
        return supplier.getSupplierData().getProposalLabel();
    }

    @Override
    public List getItemList(HttpServletRequest request, HttpSession session, Role role, String category_id, SelectionRange sr) throws Exception {

        // Fall back to the root category when no valid id is given
        Category category = null;
        try {
            // A null id also ends here, since Integer.parseInt(null) throws NumberFormatException;
            // any other failure, such as a missing category, propagates.
            category = role.getHostOrg().getCategory(Integer.parseInt(category_id));
        } catch (NumberFormatException nfe) {
            category = role.getHostOrg().getSupplierData().getRootCategory();
        }

        // An empty page URL is passed, so the URLs built into the context start with "?"; only the
        // items are used here.
        Utils.Context ctx =
                Utils.getProposals(request, session, role, category, "", sr);

        if (ctx != null) {
            return ctx.items;
        }
        return null;
    }

    @Override
    public String getItemId(Object item) {

        // Anything that is not a Proposal, null included, yields "invalid_item".
        if (item != null && item instanceof Proposal) {
            return ""+((Proposal) item).getId();
        }
        return "invalid_item";
    }

    /*
     * Check if previous item exists
     */
    @Override
    public boolean isPrevItemExists() {

        boolean linksExists = false;

        if ((prevNextMap != null)
                && (prevNextMap.get(prevItemKey()) != null)) {
            linksExists = true;
        }

        return linksExists;
    }

    /*
     * Check if next item exists
     */
    @Override
    public boolean isNextItemExists() {

        boolean linksExists = false;

        if ((prevNextMap != null)
                && (prevNextMap.get(nextItemKey()) != null)) {
            linksExists = true;
        }

        return linksExists;
    }

    /*
     * Previous item id
     */
    @Override
    public String getPrevItemId() {
        String itemId = "does_not_exist";

        // Only the map itself is checked, so callers should check isPrevItemExists first; a map
        // without the key makes the cast yield null and getId throw NullPointerException. The
        // getters below share this rule.
        if (prevNextMap != null) {
            itemId = "" + ((Proposal) prevNextMap.get(prevItemKey())).getId();
        }
        return itemId;
    }

    /*
     * Previous item No
     */
    @Override
    public String getPrevItemNo() {
        String itemNo = "does_not_exist";

        if (prevNextMap != null) {
            itemNo = "" + ((Proposal) prevNextMap.get(prevItemKey())).getNo();
        }
        return itemNo;
    }

    /*
     * Next item id
     */
    @Override
    public String getNextItemId() {
        String itemId = "does_not_exist";

        if (prevNextMap != null) {
            itemId = "" + ((Proposal) prevNextMap.get(nextItemKey())).getId();
        }
        return itemId;
    }

    /*
     * Next item No
     */
    @Override
    public String getNextItemNo() {
        String itemNo = "does_not_exist";

        if (prevNextMap != null) {
            itemNo = "" + ((Proposal) prevNextMap.get(nextItemKey())).getNo();
        }
        return itemNo;
    }

    @Override
    public String getPrevItemTitle() {
        String itemTitle = "does_not_exist";

        if (prevNextMap != null) {
            // Unlike the id and number getters the title is not prefixed with "", so a null title
            // is returned as null.
            itemTitle = ((Proposal) prevNextMap.get(prevItemKey())).getTitle();
        }
        return itemTitle;
    }

    @Override
    public String getNextItemTitle() {

        String itemTitle = "does_not_exist";

        if (prevNextMap != null) {
            itemTitle = ((Proposal) prevNextMap.get(nextItemKey())).getTitle();
        }
        return itemTitle;
    }
    
    protected String searchActionPage;
    protected String srStartParam;
    protected String detailsPageParam;
    protected String itemIdParam;

    /**
     * Called from the constructor after super(supplier) returns, so the defaults are set once the
     * base class is built.
     */
    private final void init() {
        this.searchActionPage = Navigator.DEFAULT_SEARCH_PAGE;
        this.srStartParam = Navigator.DEFAULT_SR_START_PARAM;
        this.detailsPageParam = Navigator.DEFAULT_DETAILS_PAGE_PARAM;
        this.itemIdParam = Navigator.DEFAULT_ITEM_ID_PARAM;
    }

    public Navigator(Organisation supplier) {
        super(supplier);
        init();
    }
}
