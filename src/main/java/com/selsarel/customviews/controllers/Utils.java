/*
 * Prepares per-request view data: getRole finds the caller's Role in the session or falls back to
 * an anonymous role, getConfig pulls a Configuration bean from a BeanFactory stored as a request
 * attribute, and populateReferenceData uses both to add the host organisation, its logo and, when
 * enabled, the category tree and selected category to the model map. The Configuration class is
 * resolved once and cached.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;
import com.selsarel.customviews.wrappers.CategoryWrapper;
import com.selsarel.customviews.wrappers.UserWrapper;
import com.selsarel.da.Category;
import com.selsarel.da.CategorySummary;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.categoryTree.CategoryTreeRenderer;
import com.selsarel.web.categoryTree.SelectListRenderer;
import com.selsarel.web.supplier.SupplierUtils;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;

import org.springframework.beans.factory.BeanFactory;

/**
 * Holds some common operations used on controllers and views.
 */
public class Utils
{
	/**
	 * Required type for getBean; null until the first getConfig call that finds a BeanFactory.
	 */
	static Class configurationClass;

	public static Role getRole(HttpServletRequest request, HttpServletResponse response, Map model) throws HibernateException, UnsupportedEncodingException {
		Role role = SessionUtils.getRole(request.getSession());
		// Only a session role fills the model; the anonymous fallback leaves the model untouched,
		// and null is returned if neither role exists.
		if (role != null) {
    		model.put("role", role);
    		model.put("user", new UserWrapper(role.getUser(), role));

    		model.put("canConfigure", new Boolean(role.getManageUsers()));
		} else {
		    role = SessionUtils.getAnonymousRole(request);
		    if (role != null) {
	            // Stores the anonymous role's host organisation id in a cookie through
	            // SessionUtils.
	            SessionUtils.setCookieSupplierId(response, role.getHostOrg().getId().toString());
	        }
		}
		return role;
	}

    public static Configuration getConfig(HttpServletRequest request, String factoryAttName, String configAttName) {
        Object o = request.getAttribute(factoryAttName);
        // Returns null when the attribute is missing or is not a BeanFactory.
        if (o instanceof BeanFactory) {
            Class c = configurationClass;
            if (c == null) {
                c = configurationClass = loadClass("[Lcom.selsarel.customviews.Configuration;", false);
            }
            // Spring checks the named bean against the required type, so a bean of another type
            // fails inside getBean rather than at the cast.
            return (Configuration) ((BeanFactory) o).getBean(configAttName, c);
        }
        return null;
    }

    /**
     * Needs a non-null role and config; with the tree turned off only organisation and logoHTML
     * are added.
     */
    public static void populateReferenceData(HttpServletRequest request, Configuration config, Role role, Map model) throws Exception {
        model.put("organisation", role.getHostOrg());
        model.put("logoHTML", SupplierUtils.getSupplierLogoHTML(role.getHostOrg().getSupplierData()));

        if (config.isShowCategoriesTree()) {
            String catId = request.getParameter("categoryId");
            Category cat = role.getHostOrg().getCategory(catId);
            // No parameter, an unknown id, or a category the role cannot edit all fall back to the
            // supplier's root category.
            if (cat == null || !role.canEdit(cat)) {
                cat = role.getHostOrg().getSupplierData().getRootCategory();
            }

            Configuration.SupplierSettings ss =
                config.getSupplierSettings(role.getHostOrg());

            // Runs after the fallback, so even the supplier root is replaced when it lies outside
            // the configured subtree; a category outside ss's root ends up as ss's root.
            if (!cat.isDescendantOrSelfOf(ss.getRootCategory())) {
                cat = ss.getRootCategory();
            }

            List cats = CategorySummary.getCategoryDeepSummaries(cat,
                role, null, config.isNewReqDiscussion(), config.isNewReqFAQ());

            CategoryTreeRenderer categoryTree = new CategoryTreeRenderer(role);
            SelectListRenderer selectRenderer = new SelectListRenderer();
            categoryTree.setLineRenderer(selectRenderer);
       
            StringWriter stringer = new StringWriter();
            categoryTree.renderTree(stringer);

            model.put("categorySelects", stringer.toString());

            model.put("categories", cats);

            model.put("category",
                    new CategoryWrapper(cat, role));
            model.put("category_internal", cat);
        }
    }

    public static boolean checkCategory(Category cat, Configuration.SupplierSettings ss) {
        // Same subtree test that populateReferenceData uses to clamp the category.
        return (cat.isDescendantOrSelfOf(ss.getRootCategory()));
    }

    // Resolves the class by name; with x1 false the component type of the named array class is returned
    static Class loadClass(String x0, boolean x1) {
        try {
            Class clazz=Class.forName(x0);
            return x1?clazz:clazz.getComponentType();
        } catch (ClassNotFoundException ex) {
            // A missing class becomes an unchecked error that keeps the ClassNotFoundException as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
