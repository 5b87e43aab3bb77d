package com.selsarel.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class IntSessionVariable {
  protected String requestAttrName;
  protected String sessionAttrName;
  protected int defaultValue;
  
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
   * Get corresponded session attribute value
   * 
   * @return variable value
   */
  public int getValue(){
    return value;
  }

  protected int value;
  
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
    // A present request parameter always wins and is written to the session as raw text.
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
        value=defaultValue;
        return false;
      }
    }
    // Default is set first so an unparsable value such as "abc" leaves the default in place.
    value=defaultValue;
    try{
      // The unparsable text stays in the session and will fail again on each later load until
      // overwritten.
      value = Integer.parseInt(strVal);
    }
    catch ( NumberFormatException nfe ){
    }
    // Returns true even when parsing failed; true only means some text was found.
    return true;
  }
  
  /**
   * Constructor taking session/parameter attribute name and default value
   * as parameters.
   * 
   * @param name name of corresponded session/request attribute
   * @param defaultValue default value of the variable
   */
  public IntSessionVariable(String name, int defaultValue){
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
  public IntSessionVariable(String requestAttrName, 
                            String sessionAttrName, 
                            int defaultValue)
  {
    this.sessionAttrName=sessionAttrName;
    this.requestAttrName=requestAttrName;
    this.defaultValue=defaultValue;
  }

}
