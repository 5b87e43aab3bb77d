/*
 * Navigator for request views. It gives the base navigator request-specific page and parameter
 * names, the item label and list loading, and previous and next lookups. getItemList resolves a
 * category from its id, with the supplier's root category as the fallback, and returns the
 * requests that Utils.getRequests finds for it. The prev and next getters read the inherited
 * prevNextMap by the keys from prevItemKey and nextItemKey, and return "does_not_exist" when no
 * map is set.
 */
package com.selsarel.web.request;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.da.request.Request;
import com.selsarel.util.SelectionRange;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Request view navigator
 */
public class Navigator extends com.selsarel.web.Navigator {

// -- Constants --

    public static final String DEFAULT_SEARCH_PAGE = "view_requests.jsp";

    public static final String DEFAULT_SR_START_PARAM = "req_start";
    public static final String DEFAULT_DETAILS_PAGE_PARAM = "req_details";
    public static final String DEFAULT_ITEM_ID_PARAM = "req_id";

// -- Fields --

    protected String searchActionPage, srStartParam, detailsPageParam, itemIdParam;

// -- Properties --

    public String getSearchActionPage() { return searchActionPage; }

    public void setSearchActionPage(String searchActionPage) {
        this.searchActionPage = searchActionPage;
    }

    public String getSRStartParam() { return srStartParam; }

    public void setSRStartParam(String srStartParam) {
        this.srStartParam = srStartParam;
    }

    public String getDetailsPageParam() { return detailsPageParam; }

    public void setDetailsPageParam(String detailsPageParam) {
        this.detailsPageParam = detailsPageParam;
    }

    public String getItemIdParam() { return itemIdParam; }

    public void setItemIdParam(String itemIdParam) {
        this.itemIdParam = itemIdParam;
    }

// -- Overrides --

    public String getShortJSName() { return "req"; }

// -- Internationalization Support --

    public String getItemLabel() {
        // Uses the inherited supplier field, so the label follows that supplier's settings.
        SupplierData supplierData = supplier.getSupplierData();
        return supplierData.getRequestLabel();
    }

// -- Functions --

    public List getItemList(HttpServletRequest request, HttpSession session, Role role, String category_id, SelectionRange sr)
            throws Exception {
        Category category = null;
        try {
            // A null or non-numeric id throws NumberFormatException, which selects the root
            // category instead.
            category = role.getHostOrg().getCategory(Integer.parseInt(category_id));
        } catch (NumberFormatException nfe) {
            category = role.getHostOrg().getSupplierData().getRootCategory();
        }
        Utils.Context ctx = Utils.getRequests(request, session, role, category, "", false, sr);

        // Returns null when Utils.getRequests gives no context.
        return ctx != null ? ctx.requests : null;
    }

    public String getItemId(Object item) {
        // Any object that is not a Request, including null, gives "invalid_item".
        return (item != null && item instanceof Request) ? new StringBuffer().append(((Request)item).getId()).toString() : "invalid_item";
    }

    public String getPrevItemNo() {
        // The sentinel is returned only when no map is set. With a map, the looked-up request is
        // used directly, so an entry is expected under prevItemKey().
        String itemNo = "does_not_exist";
        if (prevNextMap != null) {
            Request prevReq = (Request)prevNextMap.get(prevItemKey());
            itemNo = new StringBuffer().append(prevReq.getNo()).toString();
        }
        return itemNo;
    }

    public String getNextItemNo() {
        String itemNo = "does_not_exist";
        if (prevNextMap != null) {
            Request nextReq = (Request)prevNextMap.get(nextItemKey());
            itemNo = new StringBuffer().append(nextReq.getNo()).toString();
        }

        return itemNo;
    }

    /**
     * True only when a map is set and it holds an entry under prevItemKey().
     */
    public boolean isPrevItemExists() {
        boolean found = false;
        if (prevNextMap != null) {
            Request prevReq = (Request)prevNextMap.get(prevItemKey());
            if (prevReq != null) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Same test as isPrevItemExists, done with nextItemKey().
     */
    public boolean isNextItemExists() {
        boolean found = false;
        if (prevNextMap != null) {
            Request nextReq = (Request)prevNextMap.get(nextItemKey());
            if (nextReq != null) {
                found = true;
            }
        }

        return found;
    }

    public String getPrevItemId() {
        // As with getPrevItemNo, the sentinel applies only when no map is set.
        String id = "does_not_exist";
        if (prevNextMap != null) {
            Request prevReq = (Request)prevNextMap.get(prevItemKey());
            id = new StringBuffer().append(prevReq.getId()).toString();
        }
        return id;
    }

    public String getNextItemId() {
        String id = "does_not_exist";
        if (prevNextMap != null) {
            Request nextReq = (Request)prevNextMap.get(nextItemKey());
            id = new StringBuffer().append(nextReq.getId()).toString();
        }

        return id;
    }

    public String getPrevItemTitle() {
        String title = "does_not_exist";
        if (prevNextMap != null) {
            Request prevReq = (Request)prevNextMap.get(prevItemKey());
            title = prevReq.getTitle();
        }

        return title;
    }

    public String getNextItemTitle() {
        String title = "does_not_exist";
        if (prevNextMap != null) {
            Request nextReq = (Request)prevNextMap.get(nextItemKey());
            title = nextReq.getTitle();
        }

        return title;
    }

// -- Private Functions --

    private final void initFields() {
        // Applies the DEFAULT_ names, so a new navigator links to view_requests.jsp and uses the
        // req_ parameters until the setters change them.
        searchActionPage = DEFAULT_SEARCH_PAGE;
        srStartParam = DEFAULT_SR_START_PARAM;
        detailsPageParam = DEFAULT_DETAILS_PAGE_PARAM;
        itemIdParam = DEFAULT_ITEM_ID_PARAM;
    }

// -- Constructors --

    public Navigator(Organisation supplier) {
        // Hands the supplier to the base class, which getItemLabel then reads through the
        // inherited supplier field.
        super(supplier);

        initFields();
    }

} // End of Navigator
