/*
 * Shows supplier users who may manage users the list of installed themes, giving each ThemeInfo a
 * browsable URL before rendering formView; other users get 403. The URL is built from the current
 * request, so it follows whatever path this controller is mapped under.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.ThemeInfo;
import com.selsarel.customviews.ThemeManager;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class ManagerListViewsController extends org.springframework.web.servlet.mvc.AbstractController {
	
	private ThemeManager themeManager;
	private String formView;
	
	

	public ThemeManager getThemeManager() {
		return themeManager;
	}

	public void setThemeManager(ThemeManager themeManager) {
		this.themeManager = themeManager;
	}

	public String getFormView() {
		return formView;
	}

	public void setFormView(String formView) {
		this.formView = formView;
	}
	
	/**
	 * Replaces the path info part of the request URL with /themeName/. For a request URL ending in
	 * /app/views/list, path info /list and theme blue, the result ends in /app/views/blue/. With
	 * no path info, the theme path is appended to the whole URL. indexOf uses the first occurrence
	 * of the path info in the URL.
	 */
	protected String composeThemeURL(HttpServletRequest request, String themeName) throws UnknownHostException
	{
		String pathInfo = request.getPathInfo();
		String url = request.getRequestURL().toString();
		
		StringBuffer sb = new StringBuffer();
		sb.append("/").append(themeName).append('/');
		String themePath = sb.toString();
		sb = null;
		
		if (pathInfo!=null) {
			sb = new StringBuffer();
			sb.append(url.substring(0,url.indexOf(pathInfo))).append(themePath);
		} else {
			sb = new StringBuffer();
			sb.append(url).append(themePath);
			
		}
		
		return sb.toString();
	}

	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		Map model = new HashMap();
		Role role = Utils.getRole(request, response, model);
		if (role!=null && role.isSupplierUser() && role.getManageUsers()) {
			Collection values = themeManager.getThemes();
			// When the manager returns null, no themes entry is put into the model.
			if (values != null) {
				Iterator it = values.iterator();
				while (it.hasNext())
				{
					ThemeInfo ti = (ThemeInfo)it.next();
					ti.setUrl(composeThemeURL(request, ti.getName()));
				}
				model.put("themes", values);
			}
			return new ModelAndView(getFormView(), model);
		} else {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}
	}

}
