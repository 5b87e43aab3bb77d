/*
 * Lists one page of requests for the user's host organisation in a chosen order. The page start
 * comes from the start parameter and its size from pageSize. The order comes from orderBy, falling
 * back to the configured default sort and then to the first built-in option. Category, discussion,
 * FAQ and organisation filters are derived from the Configuration and the supplier's settings
 * before Request.getRequestsFiltered is called, and the results are wrapped for the Role.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;
import com.selsarel.customviews.wrappers.ListWrapper;
import com.selsarel.da.Category;
import com.selsarel.da.request.Request;
import com.selsarel.util.SelectionRange;
import com.selsarel.web.request.SearchCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class RequestListController extends BaseViewController {
	
	public static final String ORDER_TS_DESC_STRING = "timestamp_desc";
	public static final String ORDER_TS_ASC_STRING = "timestamp_asc";
	public static final String ORDER_TITLE_STRING = "title";
	
	/**
	 * One selectable sort order: key is the value sent as orderBy, name is the label, and sortId
	 * and ascending are passed to the request query.
	 */
	public static class OrderOption {

		private String name;
		private String key;
		private String sortId;
		private boolean ascending;
		
		public OrderOption(String key, String name, String sortId, boolean ascending) {
			super();
			this.key = key;
			this.name = name;
			this.sortId = sortId;
			this.ascending = ascending;
		}

		public String getKey() {
			return key;
		}

		public String getName() {
			return name;
		}

		public boolean isAscending() {
			return ascending;
		}

		public String getSortId() {
			return sortId;
		}
		
	}	
	
	/**
	 * Builds a fresh list on each call; index 0, timestamp descending, is the last fallback in
	 * getCurrentOrder.
	 */
	protected static List getOrderOptions()
	{
		List l = new ArrayList();
		l.add(new OrderOption(ORDER_TS_DESC_STRING, "Timestamp descending", "timestamp", false));
		l.add(new OrderOption(ORDER_TS_ASC_STRING, "Timestamp ascending", "timestamp", true));
		l.add(new OrderOption(ORDER_TITLE_STRING, "Title", "title", true));
		return l;
	}
	
	protected static OrderOption getOrderByKey(String key)
	{
		List l = getOrderOptions();
		for (Iterator iter = l.iterator(); iter.hasNext();) {
			OrderOption so = (OrderOption)iter.next();
			// A null or unknown key matches nothing, since every option key is non-null, so null
			// is returned.
			if (so.getKey().equals(key))
			{
				return so;
			}
		}
		return null;
	}
	
	/**
	 * Falls back from key to defaultSort to the first option. For example, orderBy foo with
	 * default title gives Title, and both unknown or null gives Timestamp descending.
	 */
	protected static OrderOption getCurrentOrder(String key, String defaultSort)
	{
		
		OrderOption oo = getOrderByKey(key);
		if (oo==null)
		{
			oo = getOrderByKey(defaultSort);
		}
		if (oo==null)
		{
			oo = (OrderOption)getOrderOptions().get(0);
		}
	
		return oo; 
		
	}

	
	protected ModelAndView handleRequestSpecific(
		HttpServletRequest request,
		HttpServletResponse response,
		Configuration config,
		Role role,
		Map model) throws Exception {
	
			int start = 0;
			try {
				// A missing start makes parseInt throw NumberFormatException as well, so absent or
				// malformed values leave the first row at 0.
				start = Integer.parseInt(request.getParameter("start"));
			} catch (NumberFormatException e) {}
			
			SearchCriteria sc = new SearchCriteria();
			sc.discussion = config.isNewReqDiscussion();
			sc.faq = config.isNewReqFAQ();
			if (config.isShowCategoriesTree()) {
				boolean z = false;
				if (config.getCategoryType() == Configuration.CATEGORY_AS_CONTAINER) {
					z = true; 
				}
				// categoryAsContainer is set only when the categories tree is shown; otherwise it
				// keeps the SearchCriteria default.
				sc.categoryAsContainer = new Boolean(z);
			}
			
			Configuration.SupplierSettings ss = config.getSupplierSettings(role.getHostOrg());
			
			// category_internal must already be in the model when the tree is shown, since it is
			// dereferenced. A category outside the supplier's root is replaced by that root, and
			// so is any category when the tree is hidden.
			Category cat = (Category)model.get("category_internal");
			if (!config.isShowCategoriesTree()) {
				cat = ss.getRootCategory();
			} else if (!cat.isDescendantOrSelfOf(ss.getRootCategory())){
				cat = ss.getRootCategory();
			}
			
			// Removed so the internal category is not passed on to the view.
			model.remove("category_internal");

			com.selsarel.da.request.Request.Filter filter;
			if (config.isShowOrgRequestsOnly()) {
				filter = com.selsarel.da.request.Request.Filter.fromId(3, role.getHostOrg());
			} else {
				filter = com.selsarel.da.request.Request.Filter.fromId(0, role.getHostOrg());
			}
	
			// get request collection
			SelectionRange sr = new SelectionRange(start, pageSize);
			
			model.put("orderOptions", RequestListController.getOrderOptions());
			String orderBy = request.getParameter("orderBy");
			OrderOption so = RequestListController.getCurrentOrder(orderBy, config.getDefaultSort());
			model.put("orderBy", so.getKey());
	
			List reqs = Request.getRequestsFiltered(role, filter, cat, so.getSortId(), so.isAscending(), sc, false, sr);
			model.put("requests", ListWrapper.wrapRequests(reqs, role));
			model.put("sr", sr);
			
			// The model map is put into itself so the view can reach all entries through model.
			model.put("model", model);
			model.put("config", config);
			
			return new ModelAndView(getFormView(), model);
		
	}
	
	/**
	 * Rows per page: 20 unless the setter overrides it after construction.
	 */
	private int pageSize;

	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	


	private final void init()
	{
		this.pageSize = 20;
	}

	public RequestListController() {
		init();
	}
}
