package com.selsarel.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Class one boolean session variable
 */
public class BoolSessionVariable {
  protected String requestAttrName;
  protected String sessionAttrName;
  protected boolean defaultValue;
  
  /**
   * In normal situation you are no need to call this method
   * 
   * @return name of request attribute
   */
  protected String getRequestAttrName(){
    return requestAttrName;
  }
  
  /**
   * In normal situation you are no need to call this method
   * 
   * @return name of session attribute
   */
  protected String getSessionAttrName(){
    return sessionAttrName;
  }
  
  /**
   * Check if corresponded session attribute has value set on
   * 
   * @return variable current value
   */
  public boolean getValue(){
    return value;
  }


  protected boolean value;
  
  /**
   * Remove corresponded session attribute
   * 
   * @param session http session 
   */
  public void clear(HttpSession session){
    session.removeAttribute(sessionAttrName);
  }
  
  /**
   * Load session attribute from request if such present - save it
   * into the session then, otherwise read attribute from session.
   * 
   * After that try to read session attribute and apply default value
   * if non-existent.
   * 
   * @param request http servlet request
   * @param session http session
   * @return true if successfully loaded value from session or request
   */
  public boolean load(HttpServletRequest request, HttpSession session){
    // A request parameter, even an empty one, takes priority over the session and overwrites it.
    String strVal = request.getParameter(requestAttrName);
    // if session attribute was set
    if ( strVal != null ){
      // save it into the session
      session.setAttribute(sessionAttrName, strVal);
    }
    // otherwise
    else{
      // try to read session attribute
      strVal = (String)session.getAttribute(sessionAttrName);
      // if that also has failed
      if ( strVal == null ){
        // Returning false tells the caller neither source held a value; value is still set so
        // getValue stays usable.
        value = defaultValue;
        return false;
      }
    }
    // Boolean.valueOf accepts only "true" ignoring case; any other stored text, such as "1" or
    // "yes", gives false, not the default.
    value = Boolean.valueOf(strVal).booleanValue();
    return true;
  }
  
  /**
   * Constructor taking session/parameter attribute name and default value
   * as parameters.
   * 
   * @param name name of corresponded session/request attribute
   * @param defaultValue default value of the variable
   */
  public BoolSessionVariable(String name, boolean defaultValue){
    this(name, name, defaultValue);
  }

  /**
   * Constructor taking session and request attribute name and default value
   * as parameters.
   * 
   * @param requestAttrName name of request attribute
   * @param sessionAttrName name of session attribute
   * @param defaultValue default value of the variable
   */
  public BoolSessionVariable(String requestAttrName, 
                             String sessionAttrName, 
                             boolean defaultValue
                            )
  {
    // Request and session names may differ, letting one form field feed a differently scoped
    // session key.
    this.sessionAttrName=sessionAttrName;
    this.requestAttrName=requestAttrName;
    this.defaultValue=defaultValue;
  }

}
