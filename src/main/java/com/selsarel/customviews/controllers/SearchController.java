/*
 * Runs a full-text search over request titles, descriptions and comments for the current Role and
 * renders one page of wrapped results. Whether discussions and FAQs are included follows the
 * Configuration. Results are limited to one category filter: the supplier's root, unless the
 * categories tree is shown and the chosen category lies under that root.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;
import com.selsarel.customviews.wrappers.ListWrapper;
import com.selsarel.da.Category;
import com.selsarel.index.GlobalSearcher;
import com.selsarel.index.SearchCriteria;
import com.selsarel.util.SelectionRange;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SearchController extends BaseViewController {
	
	protected ModelAndView handleRequestSpecific(
		HttpServletRequest request,
		HttpServletResponse response,
		Configuration config,
		Role role,
		Map model) throws Exception {

			int start = 0;
			// Missing or malformed start values fall back to 0, because parseInt(null) also throws
			// NumberFormatException.
			try {
				start = Integer.parseInt(request.getParameter("start"));
			} catch (NumberFormatException e) {}
				
			SearchCriteria sc = new SearchCriteria();
	
			sc.setRole(role);
			String searchExpr = request.getParameter("searchExpr");
			sc.setQuery(searchExpr);
	
			sc.reqTitle = true;
			sc.reqDescr = true;
			sc.reqComments = true;
			
			sc.setSearchDiscussion(config.isNewReqDiscussion());
			sc.setSearchFaq(config.isNewReqFAQ());
			
			Configuration.SupplierSettings ss = config.getSupplierSettings(role.getHostOrg());
			
			Category cat = (Category)model.get("category_internal");
			
			if (!config.isShowCategoriesTree()) {
				cat = ss.getRootCategory();
			} else if (!cat.isDescendantOrSelfOf(ss.getRootCategory())){
				cat = ss.getRootCategory();
			}
	
			// The category id is passed as a string and applied as a filter, not as a container.
			sc.categoryId = cat.getId().toString();
			sc.setCategoryAsFilter(true);
			
	
			SelectionRange sr = new SelectionRange(start, pageSize);
			
			List reqs = GlobalSearcher.search(sc, sr);
			model.put("requests", ListWrapper.wrapSearchResults(reqs, role));
			model.put("searchExpr", searchExpr);
			model.put("sr", sr);
			
			model.remove("category_internal");
			
			return new ModelAndView(getFormView(), model);
				
	
}
	
	/**
	 * Results per page: 20 unless the setter overrides it after construction.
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

	public SearchController() {
		init();
	}
}
