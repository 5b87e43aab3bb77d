/*
 * Base class for item detail pages that renders the search forms and previous/next navigation for
 * one supplier's items. Subclasses supply the item lists, ids, labels and request parameter names.
 * getPrevNextItems loads the current selection range, widens it by one item on each side, finds
 * the current item and returns its neighbours. When a neighbour sits on the adjacent page, it sets
 * a session flag. loadPrevNextInfo stores that map, and showPrevNextItemHTML later reads and
 * removes those flags, adding a range-start parameter to its links.
 */
package com.selsarel.web;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Organisation;
import com.selsarel.util.SelectionRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

public abstract class Navigator {
  
  /**
   * These session attributes flag that the previous or next item lies on the adjacent page, and
   * hold the id of the next item.
   */
  protected static String SA_PREV_PAGE = "mv_range_left";
  protected static String SA_NEXT_PAGE = "mv_range_right";
  protected static String SA_NEXT_ITEM = "next_item";

  protected static final String DOES_NOT_EXIST = "does_not_exist";
  protected static final String INVALID_ITEM = "invalid_item";

  protected Organisation supplier;
  /**
   * Maps prevItemKey() and nextItemKey() to neighbouring items; it is null when the current item
   * was not found in the widened range. loadPrevNextInfo sets it.
   */
  protected Map prevNextMap; 

  /**
   * Returns supplier object
   * @return supplier supplier object
   */
  public Organisation getSupplierId() {
    // Returns the Organisation object set by the constructor or by setSupplier.
    return supplier;
  }

  /**
   * Sets supplier object for the object
   * @param supplier supplier object
   */
  public void setSupplier(Organisation supplier) {
    this.supplier = supplier;
  }
  
  /**
   * The page that the quick search form submits to.
   */
  public abstract String getSearchActionPage();
  
  /**
   * Builds the script shared by both search forms. validate() sets category_id to the root
   * category id when the all-categories box is checked, and to defCategoryId otherwise. It moves a
   * numeric query into the hidden no field and records the category, plus an optional menu item,
   * in the header frame. It may also update the left tree frame. searchLeave and searchEnter show
   * and clear grey prompt text in the search box.
   */
  protected String getSearchAssistantJS(String defCategoryId, boolean bUseSearchAllCategories, boolean bReloadLeftFrame)
    throws HibernateException 
  {
    ///////////////////////////////////////////////////////////////////////////
    // For proper search possibilities
    ///////////////////////////////////////////////////////////////////////////

    String html = ""; 

    html += "<script language='JavaScript'>\n";
    html +=     "function validate(new_menu_item){\n";

    if(bUseSearchAllCategories)
    {
      html +=       "if(document.searchForm.allCats.checked)\n";
      // Reads the supplier's root category, so supplier must be set whenever all-category search
      // is enabled.
      html +=         "document.searchForm.category_id.value = '"+
        supplier.getSupplierData().getRootCategory().getId()+"';\n";
      html +=       "else\n";
    }
    // defCategoryId is escaped for a single-quoted JavaScript string; a null id becomes the text
    // "null".
    html +=         "document.searchForm.category_id.value = '"+jsEscape(defCategoryId)+"';\n";
    // In JavaScript, new Number('') is 0, so an empty query also counts as numeric and is moved
    // into no.
    html +=       "text = new Number(document.searchForm.query.value);\n";
    html +=       "if(!isNaN(text)){\n";
    // a numeric query is sent as item number
    html +=         "document.searchForm.no.value = document.searchForm.query.value;\n";
    html +=         "document.searchForm.query.value = '';\n";
    html +=       "}\n";
    html +=       "parent.parent.header.mainMenu.categoryId = document.searchForm.category_id.value;\n"; 
    html +=       "if(new_menu_item && new_menu_item != '')\n";
    html +=         "parent.parent.header.mainMenu.lastMenu = new_menu_item;\n";
    // With reload and all-category search both on, the tree selects the chosen category only when
    // the box is checked. With reload on but no all-category search, the left frame loads
    // category_tree.jsp. With reload off, nothing is added.
    html += bReloadLeftFrame ? bUseSearchAllCategories ? 
      "if(document.searchForm.allCats.checked)\n"+
      "parent.tree.selectCategory(document.searchForm.category_id.value);\n"
      :
      "window.location = '../common/category_tree.jsp';\n"
      :
      "";
    html +=       "return true;\n";
    html +=     "}\n";
    // Both functions read a global prompt variable, which the form markup defines after this
    // script.
    html += 
    "function searchLeave(edit){\n"+
    "if(edit.value==''){\n"+
    "edit.value = prompt;\n"+
    "edit.style.color = '#808080';\n"+
    "}\n"+
    "}\n"+
    "function searchEnter(edit){\n"+
    "if(edit.value==prompt){\n"+
    "edit.value='';\n"+
    "edit.style.color = '#000000';\n"+
    "edit.focus();\n"+
    "}\n"+
    "}\n"+
    "</script>\n";
    return html;
  }  

  /**
   * Used as the prefix of the hidden flag names in the global search form.
   */
  public abstract String getShortJSName();
  
  /**
   * 
   * @param editCSSClass CSS class of search fields
   * @return generated HTML
   * @throws HibernateException when something goes wrong
   */
  public String showGlobalSearchHTML(String editCSSClass, String defCategoryId, 
                                     boolean bUseSearchAllCategories, boolean bReloadLeftFrame) 
  throws HibernateException 
  {
    // The global search form submits to global_search_results.jsp in the innermain frame and
    // passes "global_search_res" to validate as the menu item. Hidden fields named from
    // getShortJSName() with _title, _descr and _comments are set to true, and further hidden
    // fields ask for a new query and a cleared range.
    return new StringBuffer()
    .append(getSearchAssistantJS(defCategoryId, bUseSearchAllCategories, bReloadLeftFrame))
    .append("<form name='searchForm' target='innermain' action='../common/global_search_results.jsp' method='get' onsubmit='return validate(\"global_search_res\")'>\n")
    .append("<td>\n")
    .append("<input type='hidden' name='").append(getShortJSName()).append("_title' value='true'>\n")
    .append("<input type='hidden' name='").append(getShortJSName()).append("_descr' value='true'>\n")
    .append("<input type='hidden' name='").append(getShortJSName()).append("_comments' value='true'>\n")
    .append("<input type='hidden' name='new_query' value='true'>\n")
    .append("<input type='hidden' name='new_search' value='true'>\n")
    .append("<input type='hidden' name='clearRange' value='true'>\n")
    .append("<input type='hidden' name='category_id' value='").append(attrEscape(defCategoryId)).append("'>\n")
    .append("<input type='hidden' name='no'>\n")
    .append("<input type='text' name='query' class='").append(editCSSClass).append("' maxlength='255'")
    .append("onfocus='searchEnter(this)' onblur='searchLeave(this)'>\n")
    .append("<script language='JavaScript'>\n")
    .append("var prompt = 'Search for Text or No.';\n")
    .append("searchLeave(document.forms['searchForm'].query);\n")
    .append("</script>&nbsp;\n")
    .append("<input type='submit' value='Go'>\n")
    .append(bUseSearchAllCategories ? 
        new StringBuffer().append("&nbsp;<input type='checkbox' name='allCats' class='check_radio'> All ")
          .append(supplier.getSupplierData().getCategoriesLabel()).append('\n').toString()
      :
        ""
    )
    .append("</td></form>\n").toString();
  }

  
  
  /**
   * 
   * @param editCSSClass CSS class of search fields
   * @param defCategoryId Category Id.
   * @param bUseSearchAllCategories Switch that defines possibility or impossibility 
   *        to make all-category search
   * @return generated HTML
   * @throws HibernateException when something goes wrong
   */
  public String showQuickSearchHTML(String editCSSClass, String defCategoryId, 
                                  boolean bUseSearchAllCategories, boolean bReloadLeftFrame) 
    throws HibernateException 
  {
    // The quick search form submits to the subclass's search action page, and validate() gets no
    // menu item. Its text field is named id, and the prompt includes the item label.
    return new StringBuffer()
    .append(getSearchAssistantJS(defCategoryId, bUseSearchAllCategories, bReloadLeftFrame))
    .append("<form name='searchForm' action='").append(getSearchActionPage()) 
    .append("' method='get' target='innermain' onsubmit='return validate()'>\n")
    .append("<td>\n")
    .append("<input type='hidden' name='searchResults' value='Yes'>\n")
    .append("<input type='hidden' name='dropFilters' value='Yes'>\n")
    .append("<input type='hidden' name='category_id' value='").append(attrEscape(defCategoryId)).append("'>\n")
    .append("<!--input type='hidden' name='words'-->\n")
    .append("<input type='hidden' name='status'>\n")
    .append("<input type='text' name='id' class='").append(editCSSClass).append("' maxlength='255'")
    .append("onfocus='searchEnter(this)' onblur='searchLeave(this)'>\n")
    .append("<script language='JavaScript'>\n")
    .append("var prompt = 'Search ")
    .append(getItemLabel())
    .append(" ID';\n")
    .append("searchLeave(document.forms['searchForm'].id);\n")
    .append("</script>&nbsp;\n")
    .append("<input type='submit' value='Go'>\n")
    .append(bUseSearchAllCategories ? 
        new StringBuffer().append("&nbsp;<input type='checkbox' name='allCats' class='check_radio'> All ")
          .append(supplier.getSupplierData().getCategoriesLabel()).append('\n').toString()
      :
        ""
    )
    .append("</td></form>\n").toString();
  }  

  /**
   * Name of the range-start request parameter; it also keys the SelectionRange and is appended to
   * links when a page jump is needed.
   */
  public abstract String getSRStartParam();

  /**
   * Passed as the first argument to the header frame's details() call.
   */
  public abstract String getDetailsPageParam();
  
  /**
   * Name of the request parameter carrying the item id; loadPrevNextInfo reads it and the
   * navigation links write it.
   */
  public abstract String getItemIdParam();
  
  public abstract String getItemLabel()
    throws HibernateException;

  /**
   * showPrevNextItemHTML uses these to decide whether to render a link or a plain image.
   */
  public abstract boolean isPrevItemExists();
  
  public abstract boolean isNextItemExists();
  

  public abstract String getPrevItemId();
  
  public abstract String getPrevItemNo();
  
  public abstract String getNextItemId();
  
  public abstract String getNextItemNo();

  public abstract String getPrevItemTitle();
  
  public abstract String getNextItemTitle();
  
  
  /**
   * True when the last showPrevNextItemHTML call stored a next item id in the session.
   */
  public static boolean nextItemAvailable(HttpSession session){
    boolean available = false;
    if (session.getAttribute(SA_NEXT_ITEM) != null) {
      available = true;
    }
    return available;
  }  
  
  /**
   * Renders a table cell with back, list and next controls, plus a nextItem() script. When the
   * request carries global_search_res, the back and next controls are left out and nextItem() just
   * calls backToList(). The page flags set by getPrevNextItems are removed here, so each one
   * affects a single render.
   */
  public String showPrevNextItemHTML(HttpServletRequest request) 
    throws HibernateException 
  {
    // Loads the same range the list uses, so a page jump can be computed from its start and
    // length.
    SelectionRange sr = new SelectionRange(getSRStartParam());
    HttpSession session = request.getSession();
    sr.load(request, session);

    String previousWord = "<img src='../images/btn_go_back.gif' border='0'/>";

    String html = "<script language='JavaScript'>\n";

    ///////////////////////////////////////////////////////////////////////////
    // Next item movement support 
    ///////////////////////////////////////////////////////////////////////////

    html += "function nextItem(){\n";
    // Falls back to backToList() when there is no next item or the page shows global search
    // results.
    if(request.getParameter("global_search_res") == null && isNextItemExists()) {
      String addParams = "";
      // When the next item is on the next page, the start moves forward one page length: start 20
      // with length 10 gives 30.
      if (session.getAttribute(SA_NEXT_PAGE) != null) {
        // the next item is on the next page
        session.removeAttribute(SA_NEXT_PAGE);
        addParams = "&"+getSRStartParam()+"=" + 
          String.valueOf(sr.getRangeStart() + sr.getRangeLength());
      }
      html += "parent.parent.frames.header.details(" +
        "'" + getDetailsPageParam() + "', " +
        "'" + getItemIdParam() + "=" + getNextItemId() + addParams + "');\n";
    }          
    else {
      html += "backToList();\n";
    }
    html += "}\n";
    html += "</script>\n";

    html += "<tr>\n";
    html += "<td align='center' class='sidemenu'>\n";

    ///////////////////////////////////////////////////////////////////////////
    // Previous movement support
    ///////////////////////////////////////////////////////////////////////////

    if(request.getParameter("global_search_res") == null){
      if(isPrevItemExists()) {
        String addParams = "";
        if (session.getAttribute(SA_PREV_PAGE) != null) {
          // the previous item is on the previous page
          session.removeAttribute(SA_PREV_PAGE);
          // Going back a page subtracts one page length: start 20 with length 10 gives 10.
          addParams = "&"+getSRStartParam()+"=" + 
            String.valueOf(sr.getRangeStart() - sr.getRangeLength());
        }
        // The link title shows the item label, the number and the XML-escaped title of the
        // previous item.
        html += "<a href=\"javascript:parent.parent.frames.header.details('" + getDetailsPageParam() + "', '" + getItemIdParam() + "=" + 
          getPrevItemId() + addParams + "')\"" +
          "class=\"menu_link\" title=\"" + getItemLabel() + " #" + getPrevItemNo() + " '" + Utils.xmlEscape(getPrevItemTitle()) + "'\"" + ">" + 
          previousWord + "</a>\n";
      }
      else {
        html += previousWord;
      }
    }

    // add common members

    String listMessage = supplier.getSupplierData().getTranslator().translate("Browse List");

    // The list link and its translated tooltip are rendered in both modes.
    html += "&nbsp;&nbsp;&nbsp;<a href=\"javascript:backToList()\" class=\"menu_link\"><img src='../images/browse2.png' border='0' title='"+listMessage+"'/></a>";

    ///////////////////////////////////////////////////////////////////////////
    // Next movement support
    ///////////////////////////////////////////////////////////////////////////            

    String nextWord = "<img src='../images/btn_go.gif' border='0'/>";

    if (request.getParameter("global_search_res") == null) 
    {
      html += "&nbsp;&nbsp;&nbsp;\n";      
      // Storing the next id lets nextItemAvailable report it; without a next item, the stored id
      // is removed so it cannot point past the end of the list.
      if(isNextItemExists()) {

        // for quick navigation
        session.setAttribute(SA_NEXT_ITEM, getNextItemId());

        html += "<a href=\"javascript:nextItem()\"" +
          " class=\"menu_link\" title=\"" + getItemLabel() + " #" + getNextItemNo() + 
          " '" + Utils.xmlEscape(getNextItemTitle()) + "'\"" + ">" + 
          nextWord + "</a>\n";
      }
      else {
        session.removeAttribute(SA_NEXT_ITEM);
        html += nextWord;
      }          
    }
    else{
      // In global search mode, the stored next id is cleared as well.
      session.removeAttribute(SA_NEXT_ITEM);
    }      

    // close cell

    html += "</td>\n";
    html += "</tr>\n";
    return html;
  }

  /* ======================== Control methods ========================== */

  public void loadPrevNextInfo(HttpServletRequest request)
    throws Exception 
  {
    HttpSession session = request.getSession();

    // A searchResults session attribute is copied into the request as "Yes".
    if (session.getAttribute("searchResults") != null) {
      request.setAttribute("searchResults", "Yes");
    }

    // Category and item id come straight from request parameters and role from the session's
    // "role" attribute; the result is null when the item is not in range.
    prevNextMap =
      this.getPrevNextItems(
        request, 
        request.getSession(), 
        (Role)request.getSession().getAttribute("role"), 
        request.getParameter("category_id"),
        request.getParameter(getItemIdParam()));
  }



  /* ==========================  Abstract methods ========================== */

  public abstract String getItemId(Object item);

  /**
   * getPrevNextItems passes a range already widened by one item on each side and treats a null
   * result as not found.
   */
  public abstract List getItemList(HttpServletRequest request, HttpSession session, Role role, String category_id, SelectionRange range)   throws Exception;

  public String prevItemKey(){
    return "PREVIOUS_ITEM";
  }
  
  public String nextItemKey(){
    return "NEXT_ITEM";
  }


  /**
   * Returns a map holding the previous and/or next item around item_id, or null when the list is
   * null or has no item with that id. The range is widened before loading: start moves back by
   * one, but not below 0, and the length grows by 2, or by 1 when the new start is 0. For example,
   * start 10 and length 10 become start 9 and length 12, covering items 9 to 20.
   */
  public Map getPrevNextItems(
                              HttpServletRequest request, 
                              HttpSession session, 
                              Role role,
                              String category_id, 
                              String item_id)
    throws Exception 
  {
    int newStart, rangeLength;
    List items;

    Map prevNextMap;

    SelectionRange sr = new SelectionRange(getSRStartParam());
    sr.load(request, session);

    // Enlarge range to include previous and next items

    newStart = 0;
    if(sr.getRangeStart() > 0){
      newStart = sr.getRangeStart() - 1;
    }
    sr.setRangeStart(newStart);

    rangeLength = sr.getRangeLength();
    // Uses the start that was already moved: an original start of 0 or 1 gives start 0 and only
    // one extra item, at the end.
    rangeLength += (sr.getRangeStart() > 0 ? 1 : 0) + 1;
    sr.setRangeLength(rangeLength);

    items = getItemList(request, session, role, category_id, sr);

    if(items != null){
      for (int index = 0; index < items.size(); index++) {
        Object item = items.get(index);

        // Null entries are skipped as matches, but they still hold positions, so a neighbour put
        // into the map may be null.
        if(item == null){
          continue;
        }  
        // A null item_id never matches, so the method returns null.
        if (getItemId(item).equals(item_id)){
          prevNextMap = new HashMap();

          // The first and last positions have no neighbour on that side, so the map lacks that
          // key.
          if (index != 0){
            prevNextMap.put(prevItemKey(), items.get(index - 1));
          }

          if (index != items.size() - 1){
            prevNextMap.put(nextItemKey(), items.get(index + 1));
          }

          // Handle range moving

          if (index == 1) { // means we will move on the prev page
            // Checks use the widened values: widened start 9 with length 12 gives 9 >= 9, so the
            // previous-page flag is set. With a three-item list, index 1 is also size-2, and only
            // this branch runs.
            if (sr.getRangeStart() >= sr.getRangeLength() - 3){
              session.setAttribute (SA_PREV_PAGE, "true");
            }
          }
          else if (index == items.size() - 2) { // means we will move on  
            // the next page
            if (sr.getRangeStart() + sr.getRangeLength() < sr.getTotalSize()){
              // With widened start 9 and length 12, the flag is set when 21 is below the total
              // size.
              session.setAttribute (SA_NEXT_PAGE, "true");
            }
          }
          // Returns at the first matching item; any later item with the same id is ignored.
          return prevNextMap;
        }
      }      
    }
    return null;
  }

  public Navigator(Organisation supplier) {
    this.supplier = supplier;
  }

  private static String jsEscape(String s) {
    String str = String.valueOf(s);
    StringBuffer sb = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_' || c == '.') {
        sb.append(c);
      }
      else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int k = hex.length(); k < 4; k++) {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }

  /**
   * Replaces &, <, >, double quotes and single quotes with HTML entities for use in attribute
   * values; null becomes "null".
   */
  private static String attrEscape(String s) {
    String str = String.valueOf(s);
    StringBuffer sb = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
