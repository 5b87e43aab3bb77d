/*
 * Shows the theme library to supplier users who may manage users; anyone else gets 403. It fetches
 * an XML document from the configured browse URL. On a 200 reply it builds one ThemeInfo per theme
 * element, copying author and configuration details from child elements. A theme is marked
 * disabled when ThemeManager reports that its name is not unique. The list goes into the model as
 * themes, and the form view is rendered even when the fetch or parse fails, in which case the
 * model simply lacks that entry.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.ThemeInfo;
import com.selsarel.customviews.ThemeManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.DefaultMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class ManagerBrowseLibraryController extends AbstractController {
  
  private ThemeManager themeManager;

  private String browseUrl;

  private String formView;

  public String getFormView() {
    return formView;
  }

  public void setFormView(String formView) {
    this.formView = formView;
  }

  /**
   * Resolves this class once by loading its array type by name and taking the component type,
   * caching the result in controllerClass; a failed lookup is rethrown as NoClassDefFoundError.
   */
  private final Category getLog() {
    Class clazz;
    if ((clazz = controllerClass) == null)
      try {
        controllerClass = clazz = Class.forName("[Lcom.selsarel.customviews.controllers.ManagerBrowseLibraryController;").getComponentType();
      } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
    return Category.getInstance(clazz);
  }

  protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
    Map model = new HashMap();
    Role role = Utils.getRole(request, response, model);
    if (role != null && role.isSupplierUser() && role.getManageUsers()) {
  
      HttpClient client = new HttpClient();
      GetMethod method = new GetMethod(getBrowseUrl());
      DefaultMethodRetryHandler retryhandler = new DefaultMethodRetryHandler();
      // The GET is retried up to three times, but not once the request has been fully sent.
      retryhandler.setRequestSentRetryEnabled(false);
      retryhandler.setRetryCount(3);
      method.setMethodRetryHandler(retryhandler);
      
      try {
        int result = client.executeMethod(method);
        // Any other status code leaves the model without themes and falls through to the form
        // view.
        if (result == 200) {
          // The library xml comes from a remote server, so external entities are not resolved.
          SAXReader reader = new SAXReader();
          reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          Document doc = reader.read(new ByteArrayInputStream(method.getResponseBody()));
          Element root = doc.getRootElement();
          
          List elements = root.elements("theme");
          // With no theme elements no themes entry is added, rather than an empty list.
          if (elements != null && elements.size() > 0) {
            List themes = new ArrayList(elements.size());
            for (Iterator it = elements.iterator(); it.hasNext(); ) {
              Element themeEl = (Element) it.next();
              ThemeInfo ti = new ThemeInfo();
              ti.setName(themeEl.attributeValue("name"));
              // A theme whose name is not unique is still listed, only flagged as disabled.
              ti.setDisabled(!getThemeManager().isUniqueThemeName(ti.getName()));
              
              // Authors info.
              ThemeInfo.AuthorsInfo themeAuthorsInfo = ti.new AuthorsInfo();
              themeAuthorsInfo.setAuthor(themeEl.elementText("author"));
              themeAuthorsInfo.setAuthorEmail(themeEl.elementText("authorEmail"));
              themeAuthorsInfo.setAuthorUrl(themeEl.elementText("authorUrl"));
              themeAuthorsInfo.setDescription(themeEl.elementText("description"));
              ti.setAuthorsInfo(themeAuthorsInfo);
              
              // Configuration info.
              ThemeInfo.ConfigurationInfo themeConfigurationInfo = ti.new ConfigurationInfo();
              themeConfigurationInfo.setCategoryType(Integer.valueOf(themeEl.elementText("categoryType")));
              String discussion = themeEl.elementText("discussion");
              // Discussion and FAQ are set only when the element has text, so an absent or empty
              // element leaves those settings unset.
              if (discussion != null && !discussion.equals(""))
                themeConfigurationInfo.setNewReqDiscussion(Boolean.valueOf(discussion));
              String faq = themeEl.elementText("faq");
              if (faq != null && !faq.equals(""))
                themeConfigurationInfo.setNewReqFAQ(Boolean.valueOf(faq));
              // Boolean.valueOf(String) is true only for true in any letter case, so a missing
              // element or text such as yes gives false.
              themeConfigurationInfo.setNewReqPrivate(Boolean.valueOf(themeEl.elementText("newPrivate")));
              themeConfigurationInfo.setShowCategoriesTree(Boolean.valueOf(themeEl.elementText("showTree")));
              themeConfigurationInfo.setShowOrgRequestsOnly(Boolean.valueOf(themeEl.elementText("orgOnly")));
              ti.setConfigurationInfo(themeConfigurationInfo);
              
              themes.add(ti);
            }
            model.put("themes", themes);
          }
        }
      } catch (DocumentException de) {
        // Parse and network failures are logged, and the form view is still shown with whatever
        // the model already holds.
        getLog().error("Can't read library xml file, got exception: ", de);
      } catch (IOException e) {
        getLog().error("Can't read library information, got exception: ", e);
      } finally {
        // Runs on every path through the try, handing the connection back to HttpClient.
        method.releaseConnection();
      }

      return new ModelAndView(getFormView(), model);
    
    } else {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
      return null;
    }
  }
  
  public ThemeManager getThemeManager() {
    return themeManager;
  }
  
  public void setThemeManager(ThemeManager themeManager) {
    this.themeManager = themeManager;
  }
  
  public String getBrowseUrl() {
    return browseUrl;
  }

  public void setBrowseUrl(String browseUrl) {
    this.browseUrl = browseUrl;
  }

  /**
   * Cache filled lazily by getLog.
   */
  static Class controllerClass;
}
