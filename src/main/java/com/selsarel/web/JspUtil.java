/*
 * Static helpers for JSP pages that write a category's tracking status and its path as HTML. Each
 * of the P, N and R overload pairs reads the supplier data from the category when it is not passed
 * in. It then takes the category's effective options and hands the proposals, news or requests
 * watch mode to showTrackingStatus. That method writes one sentence followed by a "More..." link
 * to the tracking setup page for the category.
 */
package com.selsarel.web;

import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.SupplierData;
import com.selsarel.da.WatchMode;
import com.selsarel.i18n.Translator;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

import net.sf.hibernate.HibernateException;

/**
 * Class contains static routines often used in JSP scripts
 *
 */
public class JspUtil {
  
  

  /**
   * The category id is appended to this relative URL unchanged.
   */
  public static final String TRACKING_SETUP_URL =
    "../common/manage_tracked_categories.jsp?category_id=";
  protected final static String CUSTOMIZE_START_HTML = "&nbsp; <a href=\"";
  /**
   * The link text is translated through the supplier's translator; CUSTOMIZE_START_HTML opens the
   * anchor and this string closes it.
   */
  protected static String getCUSTOMIZE_END_HTML(Translator tr){
    return "\">"+tr.translate("More...")+"</a>";
  }


  public static void showCategoryOptionsP(Writer out, CategoryOptions co) 
    throws HibernateException, IOException 
  {
    // Unlike the three-argument form, this reads the supplier data from co first, so co must not
    // be null here.
    showCategoryOptionsP(out, co, co.getCategory().getSupplier().getSupplierData());
  }


  public static void showCategoryOptionsP(Writer out, CategoryOptions co, SupplierData supplierData) 
    throws IOException, HibernateException 
  {
    // A null co writes nothing; when co is given, supplierData must not be null.
    if (co != null) {
      // The watch mode comes from the effective options, while the link uses the id of co's own
      // category.
      CategoryOptions eff = co.getEffective();
      showTrackingStatus(
        out, eff.getPropWatchMode(), TRACKING_SETUP_URL + co.getCategory().getId(),
        supplierData, supplierData.getProposalsLabel());
    }
  }



  public static void showCategoryOptionsN(Writer out, CategoryOptions co) 
    throws HibernateException, IOException 
  {
    showCategoryOptionsN(out, co, co.getCategory().getSupplier().getSupplierData());
  }


  public static void showCategoryOptionsN(Writer out, CategoryOptions co, SupplierData supplierData) 
    throws IOException, HibernateException 
  {
    if (co != null) {
      CategoryOptions eff = co.getEffective();
      showTrackingStatus(
        out, eff.getNewsWatchMode(), TRACKING_SETUP_URL + co.getCategory().getId(),
        supplierData, supplierData.getManyNewsLabel());
    }
  }


  public static void showCategoryOptionsR(Writer out, CategoryOptions co) 
    throws HibernateException, IOException 
  {
    showCategoryOptionsR(out, co, co.getCategory().getSupplier().getSupplierData());
  }


  public static void showCategoryOptionsR(Writer out, CategoryOptions co, SupplierData supplierData) 
    throws IOException, HibernateException 
  {
    if (co != null) {
      CategoryOptions eff = co.getEffective();
      showTrackingStatus(
        out, eff.getReqWatchMode(), TRACKING_SETUP_URL + co.getCategory().getId(),
        supplierData, supplierData.getRequestsLabel());
    }
  }

  /**
   * Writes, for example, "Tracking mode for <itemsLabel> of this <categoryLabel> is <mode
   * name>&nbsp; <a href="url">More...</a>", where the link text is translated.
   */
  public static void showTrackingStatus(Writer out, WatchMode wm, String url,
    SupplierData supplierData, String itemsLabel) throws IOException 
  {
    out.write("Tracking mode for "+itemsLabel+" of this "+supplierData.getCategoryLabel()+" is ");
    out.write(wm.getName());
    out.write(CUSTOMIZE_START_HTML);
    out.write(url);
    out.write(getCUSTOMIZE_END_HTML(supplierData.getTranslator()));
  }


  public static void showCategoryPath(Writer out, Category cat, String cssClass)
    throws IOException, SQLException 
  {
    out.write(getCategoryPath(cat, cssClass));
  }


  /**
   * Wraps the category's full-path HTML, inserted as it is, in a span with the given CSS class.
   */
  public static String getCategoryPath(Category cat, String cssClass) {
    return new StringBuffer("<span class=\"").append(cssClass).append("\">")
    .append(cat.getFullPathHTML()).append("</span>").toString();
  }


  public static String notNull(String val) {
    // A null or empty string becomes a non-breaking space, so the output is never empty.
    return (val != null && !val.equals("")) ? val : "&nbsp;";
  }


  public static String notNull(Date dt, DateFormat df) {
    // A null date becomes a non-breaking space; any other date is formatted with df.
    return dt != null ? df.format(dt) : "&nbsp;";
  }

  /**
   * The private constructor means the class is used only through its static members.
   */
  private JspUtil() {
    super();
  }
}
