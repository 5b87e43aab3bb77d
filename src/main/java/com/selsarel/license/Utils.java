/*
 * Login checks for the licensing pages. getValidRole records a global error and returns null when
 * the session has no role, or when a client user lacks user-management rights. isValidLogin also
 * requires the session "password" attribute set by the licensing password step.
 */
package com.selsarel.license;

import com.selsarel.Role;
import com.selsarel.web.SessionUtils;

import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

import org.springframework.validation.BindException;

public class Utils {

	public static boolean isValidLogin(HttpSession session, BindException errors) throws HibernateException {
		boolean valid = false;

		if((getValidRole(session,errors) != null) && (session.getAttribute("password") != null))
			valid = true;

		return valid;
	}
	
	public static Role getValidRole(HttpSession session, BindException errors) throws HibernateException {
		Role role = SessionUtils.getRole(session);
		
		if(role == null) {
			errors.reject("notLoggedIn", "Previously you need to login here");
			return null;
		}
		
		//reject client users without user management rights
		if(role.isClientUser() && !role.getManageUsers()) {
			errors.reject("notAllowed", "You are not allowed to access this page");
			return null;
		}
	
		return role;

	}
	
}
