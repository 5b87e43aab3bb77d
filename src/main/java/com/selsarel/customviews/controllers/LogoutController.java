/*
 * Logs the current user out through SessionUtils.logout and redirects to the configured URL,
 * returning null because the redirect has already committed the response. It runs only after
 * BaseViewController has found a configuration and a role; without a role the no-anonymous-access
 * view is shown instead.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;
import com.selsarel.web.SessionUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class LogoutController extends BaseViewController {

  private String redirectURL;

  /**
   * @see BaseViewController#handleRequestSpecific(HttpServletRequest,
   *      HttpServletResponse, Configuration, Role, Map)
   */
  protected ModelAndView handleRequestSpecific(HttpServletRequest request, HttpServletResponse response, Configuration config, Role role,
      Map model) throws Exception {
    SessionUtils.logout(request, response);
    model.remove("user");
    response.sendRedirect(redirectURL);
    return null;
  }

  public String getRedirectURL() {
    return redirectURL;
  }

  public void setRedirectURL(String redirectURL) {
    this.redirectURL = redirectURL;
  }
}
