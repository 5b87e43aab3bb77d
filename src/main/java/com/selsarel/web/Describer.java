package com.selsarel.web;

import com.selsarel.Utils;
import com.selsarel.da.Category;

/**
 * Defines objects capable to produce one-line item description in
 * summary page 
 *
 */
public abstract class Describer {
  protected abstract String getItemName();
  protected abstract String getItemNo();
  protected abstract Category getItemCategory();
  protected abstract String getItemTitle();
  
  /**
   * Generates HTML code of item description
   * 
   * @return generated HTML code
   */
  public String describe(){
    // Only the title is XML-escaped; the item name and number go into the HTML as they are.
    return 
    "<table border='0' width='100%' cellspacing='0' cellpadding='0'>"+
      "<tr>"+
        "<td class='nopadding' align='left'>"+
        getItemName()+" #"+getItemNo()+
        "</td>"+
        "<td class='nopadding' align='right'>"+
        JspUtil.getCategoryPath(getItemCategory(), "catHiLight")+
        "</td>"+
      "</tr>"+
      "<tr>"+
        "<td class='nopadding' align='left' colspan='2'>"+
        "<span class='bigger'>"+
        Utils.xmlEscape(getItemTitle())+
        "</span>"+
        "</td>"+
      "</tr>"+
    "</table>"+
    "<br>";
  }  
}
