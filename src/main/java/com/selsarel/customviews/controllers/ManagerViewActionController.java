/*
 * Applies one management action to a named theme for supplier users who may manage users; other
 * users get 403. The theme name comes from the view parameter, and the action is picked by which
 * action word the path info contains. A true result from the ThemeManager redirects to
 * redirectURL. A false result, a missing parameter or path info, or no matching word renders
 * unknownThemeView, with the name under view when one was given.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.ThemeManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/*
 * depending on request pathInfo can disable, enable, 
 * 		reload, remove a view. 
 * if the action succeeds redirects to the redirect URL,
 * 		otherwise shows the unknown theme view
 */
public class ManagerViewActionController extends org.springframework.web.servlet.mvc.AbstractController {

	public static final String DISABLE_ACTION = "disable";
	public static final String ENABLE_ACTION = "enable";
	public static final String REMOVE_ACTION = "remove";
	public static final String RELOAD_ACTION = "reload";
	
	private String redirectURL;
	private ThemeManager themeManager;
	private String unknownThemeView;
	
	public String getUnknownThemeView() {
		return unknownThemeView;
	}
	public void setUnknownThemeView(String unknownThemeView) {
		this.unknownThemeView = unknownThemeView;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public ThemeManager getThemeManager() {
		return themeManager;
	}

	public void setThemeManager(ThemeManager themeManager) {
		this.themeManager = themeManager;
	}
	
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map model = new HashMap();
		Role role = Utils.getRole(request, response, model);
		if (role!=null && role.isSupplierUser() && role.getManageUsers()) {
			String pi = request.getPathInfo();
			String themeName = request.getParameter("view");
			boolean result = false;
			if (pi != null && themeName != null) {
				// Matching is by substring, checked in the order disable, enable, reload, remove,
				// so the first listed word found decides; a path info such as /remove/disable runs
				// disable.
				if (pi.indexOf(DISABLE_ACTION) != -1)
				{
					result = getThemeManager().disableTheme(themeName);
				}
				else if (pi.indexOf(ENABLE_ACTION) != -1)
				{
					result = getThemeManager().enableTheme(themeName);
				}
				else if (pi.indexOf(RELOAD_ACTION) != -1)
				{
					result = getThemeManager().reloadTheme(themeName);
				}
				else if (pi.indexOf(REMOVE_ACTION) != -1)
				{
					result = getThemeManager().removeTheme(themeName);
				}
			}
			// result stays false when nothing ran, so an unrecognised action is shown the same way
			// as a theme the manager refused.
			if (!result) {
				if (themeName!=null) {
					model.put("view", themeName);
				}
				return new ModelAndView(getUnknownThemeView(), model);
			} else {
				response.sendRedirect(getRedirectURL());
			}
		} else {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
		// null is returned after both the redirect and the 403, since the response has already
		// been written.
		return null;
	}

}
