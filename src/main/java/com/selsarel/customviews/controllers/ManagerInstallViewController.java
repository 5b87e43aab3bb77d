/*
 * Lets a supplier user who may manage users upload a zipped theme and install it. showForm and
 * processFormSubmission both resolve the Role through Utils.getRole and answer 403 to anyone else.
 * A submission saves the first uploaded file in the upload directory and opens it as a
 * ThemeArchive. It checks the archive's structure and that its theme name is not taken, extracts
 * it under the themes base directory, registers it with the ThemeManager and redirects to
 * successURL. Any rejection shows the form again with a global error, and the saved upload is
 * deleted afterwards.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.ThemeArchive;
import com.selsarel.customviews.ThemeManager;
import com.selsarel.util.Params;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.springframework.validation.BindException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;

public class ManagerInstallViewController extends org.springframework.web.servlet.mvc.AbstractFormController {
	
	private String formView;
	private String successURL;
	/**
	 * Supplies the name check, the themes base directory and the registration used by
	 * processFormSubmission.
	 */
	private ThemeManager themeManager;
	
	
	public ThemeManager getThemeManager() {
		return themeManager;
	}
	public void setThemeManager(ThemeManager themeManager) {
		this.themeManager = themeManager;
	}

	private final Category getLog() {
		return Category.getInstance(ManagerInstallViewController.class);
	}

	public String getSuccessURL() {
		return successURL;
	}
	public void setSuccessURL(String successURL) {
		this.successURL = successURL;
	}
	public String getFormView() {
		return formView;
	}
	public void setFormView(String formView) {
		this.formView = formView;
	}

	protected ModelAndView showForm(
		HttpServletRequest request,
		HttpServletResponse response,
		BindException errors)	throws Exception {

		Map model = new HashMap();
		Role role = Utils.getRole(request, response, model);
		if (role!=null && role.isSupplierUser() && role.getManageUsers()) {
			return new ModelAndView(getFormView(), model);
		} else {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}
	}
	
	/**
	 * Builds the stored file name from the user id, the login and a yyyyMMddhhmmss stamp, joined
	 * by underscores; user 42 with login ann gives 42_ann_ followed by 14 digits. hh is the
	 * 12-hour field, and no AM/PM marker is added.
	 */
	protected String composeFileName(Role role)
	{
		return new StringBuffer().
			append(role.getUser().getId()).
			append('_').
			append(role.getUser().getLogin()).
			append('_').
			append(new SimpleDateFormat("yyyyMMddhhmmss").format(new Date())).
			toString();
	}

	protected ModelAndView processFormSubmission(
		HttpServletRequest request,
		HttpServletResponse response,
		Object command,
		BindException errors) throws Exception {
		
		Map model = new HashMap();
		Role role = Utils.getRole(request, response, model);
		if (role!=null && role.isSupplierUser() && role.getManageUsers()) {

			MultipartHttpServletRequest mp_request = (MultipartHttpServletRequest)request;
			// Only the first file part of the multipart request is read; its field name is used to
			// fetch the MultipartFile.
			String fileName = (String)mp_request.getFileNames().next();
			MultipartFile mf = mp_request.getFile(fileName);
			File uploadedFile = new File(Params.getInstance().getUploadDirPath(), composeFileName(role));
			
			// The upload is written to disk before the try, so the outer finally can delete it on
			// every install path, including the early returns.
			mf.transferTo(uploadedFile);
			try
			{
				ThemeArchive themeArchive = new ThemeArchive(uploadedFile);
				try
				{
					String archiveStructureError = themeArchive.validateStructure();
					if (archiveStructureError != null) {
						errors.reject("invalidStructure", archiveStructureError);
						// Returning here still runs the inner finally, which closes the archive,
						// and then the outer finally, which deletes the upload.
						return showForm(request, errors, getFormView());
					}
					if (!getThemeManager().isUniqueThemeName(themeArchive.getThemeName())) {
						errors.reject("notUniqueThemeName", themeArchive.getThemeName());
						return showForm(request, errors, getFormView());
					}
					ThemeManager manager = getThemeManager();
					// The base directory is resolved as an application-context resource to find
					// the real folder to extract into. addTheme instead receives the config path
					// joined to the unresolved base directory string.
					themeArchive.extractTo(getApplicationContext().getResource(manager.getThemesBaseDir()).getFile());
					manager.addTheme(themeArchive.getThemeName(), new File(manager.getThemesBaseDir(), themeArchive.getThemeConfig()).getPath());
					response.sendRedirect(getSuccessURL());
				}
				finally
				{
					if (themeArchive!=null) {
						themeArchive.close();
					}
				}
			} 
			catch(ZipException ze)
			{
				// ZipException has to be caught before the general Exception handler, which would
				// otherwise also match it; a non-zip upload is reported as the notZip error.
				this.getLog().error("Can't open zip archive, got exception: ", ze);
				errors.reject("notZip", "true");
				return showForm(request, errors, getFormView());
			}
			catch(Exception e)
			{
				this.getLog().error("Can't install custom view, got exception: ", e);
				errors.reject("installViewError", e.getMessage());
				return showForm(request, errors, getFormView());
			}
			finally
			{
				this.getLog().debug(new StringBuffer("deleting file: ").append(uploadedFile.getAbsolutePath()).append(" : ").append(uploadedFile.delete()).toString());
			}
			// Reached only after the redirect; null tells Spring the response is already complete.
			return null;
		} else {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}
	}

}
