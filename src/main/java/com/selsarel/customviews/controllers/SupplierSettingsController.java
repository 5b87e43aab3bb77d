/*
 * Shows and saves a supplier's Configuration settings: the root and default category, and the
 * default priority, type and status for new requests. Both the form and the submission are limited
 * to supplier users who may manage users; others get accessDeniedView. The form lists the
 * supplier's categories, flattened from the category tree with indentation, along with priorities,
 * types and statuses. A submission looks up each chosen item on the organisation, keeps the
 * default category under the root, saves the settings and redirects back to the same URI.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;
import com.selsarel.customviews.commands.SupplierSettingsCommand;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;
import com.selsarel.tree.CategoryTree;
import com.selsarel.tree.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

public class SupplierSettingsController extends BaseFormController {
	
	/**
	 * Holds a category's id and display name for the form; the name later gets an indentation
	 * prefix without changing the Category. As an inner class, each instance also holds a
	 * reference to its controller.
	 */
	public class CategoryStub {
		private String name;
		private Integer id;
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public CategoryStub(Category cat)
		{
			this.id = cat.getId();
			this.name = cat.getName();
		}
			
	}


	/**
	 * Depth-first, pre-order walk that adds each node before its children, with two more
	 * non-breaking spaces per level; a root's grandchild is listed with four before its name.
	 * Non-breaking spaces keep the indentation where HTML collapses ordinary whitespace.
	 */
	private final void collect(TreeNode tn, List l, String prefix)
	{
		CategoryStub cat = new CategoryStub((Category)tn.getData());
		cat.setName(new StringBuffer().append(prefix).append(cat.getName()).toString());
		l.add(cat);
		prefix = new StringBuffer().append(prefix).append("\u00a0\u00a0").toString(); 
		if (tn.hasChildren())
		{
			for (Iterator iter = tn.getChildren().iterator(); iter.hasNext();) {
				TreeNode childNode = (TreeNode) iter.next();
				collect(childNode, l, prefix);
			}
		}
	}
	
	private String accessDeniedView;

	public String getAccessDeniedView() {
		return accessDeniedView;
	}
	public void setAccessDeniedView(String accessDeniedView) {
		this.accessDeniedView = accessDeniedView;
	}
	

	protected ModelAndView showFormSpecific(
		HttpServletRequest request,
		HttpServletResponse response,
		Configuration config,
		Role role,
		Map model) throws Exception {

		if (role.isSupplierUser() && role.getManageUsers()) {
				Organisation supplier = role.getHostOrg();
				Configuration.SupplierSettings ss = config.getSupplierSettings(supplier);
				model.put("useCategoryTree", new Boolean(config.isShowCategoriesTree()));
				model.put("priorities", Priority.getPriorities(supplier));
				model.put("requestTypes", RequestType.getTypes(supplier));
				model.put("requestStatuses", RequestStatus.getStatusList(supplier));
				

				CategoryTree ct = supplier.getCategoryTree();
				List categories = new ArrayList();
				collect(ct.getRoot(), categories, "");
				model.put("categories", categories);
				
				model.put("settings", ss);
				return new ModelAndView(getFormView(), model);
			} else {
				return new ModelAndView(getAccessDeniedView(), model);
			}
	}

	protected ModelAndView onSubmitSpecific(
		HttpServletRequest request,
		HttpServletResponse response,
		Object command,
		BindException errors,
		Configuration config,
		Role role,
		Map model) throws Exception {

		if (!(role.isSupplierUser() && role.getManageUsers())) {
			return new ModelAndView(getAccessDeniedView(), model);
		}
		SupplierSettingsCommand cmd = (SupplierSettingsCommand)command;
		
		Organisation supplier = role.getHostOrg();
		Configuration.SupplierSettings ss = config.getSupplierSettings(supplier);
		
		// Ids from the command are resolved against the supplier's own lists.
		ss.setRootCategory(supplier.getCategory(cmd.getRootCategoryId()));
		ss.setDefaultCategory(supplier.getCategory(cmd.getDefaultCategoryId()));
		
		// When the categories tree is shown, or the chosen default is not the root or below it,
		// the default is reset to the root.
		if (config.isShowCategoriesTree() || !ss.getDefaultCategory().isDescendantOrSelfOf(ss.getRootCategory())) {
				ss.setDefaultCategory(ss.getRootCategory());
		} 
		
		ss.setDefaultRequestPriority((supplier.getPriority(cmd.getRequestPriorityId())));
		ss.setDefaultRequestType(supplier.getRequestType(cmd.getRequestTypeId()));
		ss.setDefaultRequestStatus(supplier.getRequestStatusByCode(cmd.getRequestStatusCode()));
		
		config.saveSupplierSettings(ss);
	
		// Redirects to the same URI after saving, so the settings form is loaded again with a GET.
		response.sendRedirect(request.getRequestURI());
		return null;
	}


}
