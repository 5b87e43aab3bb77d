/*
 * Supplies the news-specific pieces of the base navigator: the page and parameter names used in
 * links, the item label, the item list for a category, and the id, number and title of the
 * neighbouring items read from the inherited prevNextMap under the inherited previous and next
 * keys.
 */
package com.selsarel.web.news;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.news.News;
import com.selsarel.util.SelectionRange;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Navigator extends com.selsarel.web.Navigator {

    public static final String DEFAULT_SEARCH_PAGE = "view_news.jsp";
    public static final String DEFAULT_SR_START_PARAM = "news_start";
    public static final String DEFAULT_DETAILS_PAGE_PARAM = "news_details";
    public static final String DEFAULT_ITEM_ID_PARAM = "news_id";

    /**
     * Initialized by this_ to the DEFAULT_ constants and replaceable through the setters.
     */
    protected String searchActionPage;
    protected String srStartParam;
    protected String detailsPageParam;
    protected String itemIdParam;

    public String getSearchActionPage() {
        return searchActionPage;
    }

    public void setSearchActionPage(String newValue) {
        searchActionPage = newValue;
    }

    public String getSRStartParam() {
        return srStartParam;
    }

    public void setSRStartParam(String newValue) {
        srStartParam = newValue;
    }

    public String getDetailsPageParam() {
        return detailsPageParam;
    }

    public void setDetailsPageParam(String newValue) {
        detailsPageParam = newValue;
    }

    public String getItemIdParam() {
        return itemIdParam;
    }

    public void setItemIdParam(String newValue) {
        itemIdParam = newValue;
    }

    public String getShortJSName() {
        return "news";
    }

    public String getItemLabel() {
        return supplier.getSupplierData().getNewsLabel();
    }

    public List getItemList(HttpServletRequest request, HttpSession session, Role role, String category_id,
                            SelectionRange sr) throws Exception {
        Category category = null;
        try {
            // A missing or non-numeric category_id makes parseInt throw NumberFormatException, so
            // the host organisation's root category is used instead; for example "abc" lists
            // root-category news.
            category = role.getHostOrg().getCategory(Integer.parseInt(category_id));
        } catch (NumberFormatException nfe) {
            category = role.getHostOrg().getSupplierData().getRootCategory();
        }
        // An empty page URL is passed because only the items are used here, and the given
        // selection range is used in place of one built from the request.
        Utils.Context ctx = Utils.getNews(request, session, role, category, "", sr);
        if (ctx != null) {
            return ctx.items;
        } else {
            return null;
        }
    }

    public String getItemId(Object item) {
        // Null fails the instanceof test too, so any non-News value, null included, yields the
        // "invalid_item" marker.
        return item != null && item instanceof News ? String.valueOf(((News) item).getId()) : "invalid_item";
    }

    public boolean isPrevItemExists() {
        boolean exists = false;
        // True only when the map exists and holds a non-null entry under the previous-item key.
        if (prevNextMap != null && prevNextMap.get(prevItemKey()) != null) {
            exists = true;
        }
        return exists;
    }

    public boolean isNextItemExists() {
        boolean exists = false;
        if (prevNextMap != null && prevNextMap.get(nextItemKey()) != null) {
            exists = true;
        }
        return exists;
    }

    public String getPrevItemId() {
        // Only a missing map gives "does_not_exist"; otherwise the entry under the key is cast to
        // News and its id is formatted. The other neighbour getters below follow the same pattern.
        return prevNextMap != null ? String.valueOf(((News) prevNextMap.get(prevItemKey())).getId()) : "does_not_exist";
    }

    public String getPrevItemNo() {
        return prevNextMap != null ? String.valueOf(((News) prevNextMap.get(prevItemKey())).getNo()) : "does_not_exist";
    }

    public String getNextItemId() {
        return prevNextMap != null ? String.valueOf(((News) prevNextMap.get(nextItemKey())).getId()) : "does_not_exist";
    }

    public String getNextItemNo() {
        return prevNextMap != null ? String.valueOf(((News) prevNextMap.get(nextItemKey())).getNo()) : "does_not_exist";
    }

    public String getPrevItemTitle() {
        return prevNextMap != null ? ((News) prevNextMap.get(prevItemKey())).getTitle() : "does_not_exist";
    }

    public String getNextItemTitle() {
        return prevNextMap != null ? ((News) prevNextMap.get(nextItemKey())).getTitle() : "does_not_exist";
    }

    private final void this_() {
    	searchActionPage = DEFAULT_SEARCH_PAGE;
	    srStartParam = DEFAULT_SR_START_PARAM;
	    detailsPageParam = DEFAULT_DETAILS_PAGE_PARAM;
	    itemIdParam = DEFAULT_ITEM_ID_PARAM;
    }

    public Navigator(Organisation supplierValue) {
        super(supplierValue);
        // Runs after the base constructor, so every new instance starts with the default page and
        // parameter names.
        this_();
    }

}
