package com.selsarel.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Class represents HTML filtering facilities used frequently
 */
public abstract class FilterOptions {
  protected BoolSessionVariable svGroupByCategory;

  /**
   * Returns name of the class for which we do filter options
   * 
   * @return filter options name
   */
  public abstract String getName();
  
  /**
   * Make object read data from http session
   * 
   * @param request http servlet request
   * @param session http servlet session
   */
  public void load(HttpServletRequest request, HttpSession session){
    // Must run before isGroupByCategory; until then the value is the Java default false.
    svGroupByCategory.load(request, session);
  }
  
  /**
   * Remove all filter options from session 
   * 
   * @param session http servlet session
   */
  public void clear(HttpSession session){
    svGroupByCategory.clear(session);
  }
  
  /**
   * Check if response should be grouped by category
   * @return true if it should be
   */
  public boolean isGroupByCategory(){
    return svGroupByCategory.getValue();
  }

  /**
   * Initialise members
   */
  private final void initSessionVariables(){
    // Session key includes getName(), so each filter subclass keeps its own grouping flag while
    // sharing the "group" request parameter.
    svGroupByCategory = new BoolSessionVariable(
      "group",
      new StringBuffer("filter_group_").append(getName()).toString(), 
      false
    );
  }
  
  /**
   * Constructor
   */
  public FilterOptions(){
    // Calls abstract getName() from the constructor, so subclass getName must not rely on subclass
    // fields, which are not yet set.
    initSessionVariables();
  }
}
