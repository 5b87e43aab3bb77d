/*
 * Logs a user in against the supplier resolved from the request. On success it records the last
 * login with the client address and moves every attribute of any existing session into a freshly
 * created session. It then stores the role under role and redirects to the configured URL. On
 * failure it rejects the form with a global error and shows the form again.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.actions.UserActions;
import com.selsarel.customviews.commands.LoginCommand;
import com.selsarel.da.Organisation;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.supplier.SupplierUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class LoginController extends SimpleFormController {

  private String redirectURL;

  /**
   * @see org.springframework.web.servlet.mvc.AbstractFormController#onSubmit(HttpServletRequest, HttpServletResponse, Object,
   *      BindException)
   */
  protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors)
      throws Exception {
    Organisation supplier = SupplierUtils.getSupplier(request).getSupplier();
    LoginCommand loginCom = (LoginCommand) command;
    Role role = SessionUtils.login(loginCom.getUserName(), loginCom.getPassword(), supplier);
    if (role != null) {
      UserActions.updateLastLogin(role, request.getRemoteAddr());
      // getSession(false) avoids creating a session just to copy from it when none exists.
      HttpSession oldSession = request.getSession(false);
      Map attrs = new HashMap();
      if (oldSession != null) {
        for (Enumeration e = oldSession.getAttributeNames(); e.hasMoreElements();) {
          String name = (String) e.nextElement();
          attrs.put(name, oldSession.getAttribute(name));
        }
        // Attributes are copied before invalidation, since an invalidated session can no longer be
        // read; the new session gets a new id but keeps the old values.
        oldSession.invalidate();
      }
      HttpSession session = request.getSession(true);
      for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        session.setAttribute((String) entry.getKey(), entry.getValue());
      }
      session.setAttribute("role", role);
      response.sendRedirect(redirectURL);
    } else {
      errors.reject("204", "Login credentials rejected");
      return showForm(request, errors, getFormView());
    }

    // After a redirect the response is complete, so null tells Spring there is no view to render.
    return null;
  }

  public String getRedirectURL() {
    return redirectURL;
  }

  public void setRedirectURL(String redirectURL) {
    this.redirectURL = redirectURL;
  }
}
