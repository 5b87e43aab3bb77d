/*
 * Keeps one string setting across requests. A value from the request parameter wins and is copied
 * into the session. Otherwise the session value is used. When neither exists, the default is used.
 * getValue returns whatever the last load chose.
 */
package com.selsarel.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionVariable {
  protected String requestAttrName = null;
  protected String sessionAttrName = null;
  protected String defaultValue = null;
  protected String value = null;

  protected String getRequestAttrName() {
    return requestAttrName;
  }

  protected String getSessionAttrName() {
    return sessionAttrName;
  }

  public String getValue() {
    return value;
  }

  /**
   * (value is set in any case)
   * @return false if it was not present neither in session nor in the request
   */
  public boolean load(HttpServletRequest request, HttpSession session) {
    // A parameter present with an empty value still counts as present and overwrites the session
    // value.
    value = request.getParameter(requestAttrName);
    if (value != null) {
      session.setAttribute(sessionAttrName, value);
    } else {
      value = (String) session.getAttribute(sessionAttrName);
      if (value == null) {
        // The default is not stored in the session, so later loads keep falling back to it until a
        // request supplies a value.
        value = defaultValue;
        return false;
      }
    }
    return true;
  }

  public void clear(HttpSession session) {
    session.removeAttribute(sessionAttrName);
  }

  /**
   * Uses the same name for the request parameter and the session attribute.
   */
  public SessionVariable(String name, String defaultValue) {
    this(name, name, defaultValue);
  }

  public SessionVariable(String requestAttrName, String sessionAttrName, String defaultValue) {
    this.sessionAttrName = sessionAttrName;
    this.requestAttrName = requestAttrName;
    this.defaultValue = defaultValue;
  }
}
