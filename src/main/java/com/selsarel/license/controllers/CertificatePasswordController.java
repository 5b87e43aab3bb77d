/*
 * Password gate in front of the licensing pages. showForm shows the password form, with the login
 * URL, to anyone without a valid role. It sends supplier users who manage clients straight to
 * redirectURL after setting the session attributes. processFormSubmission compares the entered
 * password with the configured licensing password and redirects only on a match with a valid role.
 * setSessionParams stores the "password" and "loginURL" attributes that Utils.isValidLogin and
 * CertificateManagerController read.
 */
package com.selsarel.license.controllers;

import com.selsarel.Role;
import com.selsarel.license.Utils;
import com.selsarel.license.commands.CertificatePasswordCommand;
import com.selsarel.util.Params;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;

public class CertificatePasswordController extends AbstractFormController {

	private String loginURL;
	private String formView;
	private String redirectURL;
	
	protected void setSessionParams(HttpSession session) {
		// The configured password is stored, not what the user typed; isValidLogin only checks
		// that the attribute is present.
		session.setAttribute("password", Params.getInstance().getLicensingPassword());
		session.setAttribute("loginURL", getLoginURL());
	}
	
	protected ModelAndView showForm(HttpServletRequest request, HttpServletResponse response, BindException errors)
			throws Exception {

		Role role = Utils.getValidRole(request.getSession(), errors);
		if(role == null){ 
			Map model = new HashMap();
			model.put("loginURL", getLoginURL());
			return showForm(request,errors,getFormView(),model);
		}
		
		//supplier users managing clients skip the password form
		if(role.isSupplierUser() && role.getManageClients()) {
			setSessionParams(request.getSession());
			response.sendRedirect( getRedirectURL() );
			return null;
		}
		else return showForm(request,errors,getFormView());
		
	}

	protected ModelAndView processFormSubmission(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		CertificatePasswordCommand c = (CertificatePasswordCommand)command;
		String licensingPassword = Params.getInstance().getLicensingPassword();
		//verify password and validate
		if(licensingPassword == null || !licensingPassword.equals(c.getPassword()))
			errors.reject("invalidPassword","Invalid password");
		// getValidRole may add its own rejection; either error falls through to redisplaying the
		// form with the login URL.
		if(!errors.hasErrors() && Utils.getValidRole(request.getSession(), errors) != null) {
			//Redirect to the appropriate place if the password was ok
			setSessionParams(request.getSession());
			response.sendRedirect( getRedirectURL() );
			return null;
		}
		Map model = new HashMap();
		model.put("loginURL", getLoginURL());
		return showForm( request, errors, getFormView(),model);
		
	}

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	public String getFormView() {
		return formView;
	}

	public void setFormView(String formView) {
		this.formView = formView;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}
	
	

}
