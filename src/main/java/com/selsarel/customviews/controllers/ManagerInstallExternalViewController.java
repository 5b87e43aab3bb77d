/*
 * Installs a theme chosen by the view parameter for supplier users who may manage users; anyone
 * else gets 403. The archive is downloaded from the install URL with the parameter appended. Its
 * structure is validated and its theme name checked for uniqueness, then it is extracted into the
 * themes directory and registered with ThemeManager. Each failure picks the error view with its
 * own model key for the cause, while success puts the theme name in the model under viewName.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.ThemeArchive;
import com.selsarel.customviews.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.DefaultMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Category;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class ManagerInstallExternalViewController extends AbstractController {
  
  private ThemeManager themeManager;

  private String installUrl;

  private String successView;

  private String errorView;

  private final Category getLog() {
    Class clazz;
    if ((clazz = controllerClass) == null)
      try {
        controllerClass = clazz = Class.forName("[Lcom.selsarel.customviews.controllers.ManagerInstallExternalViewController;").getComponentType();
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
      String themeName = request.getParameter("view");
      // The parameter is appended as is; for example, an install URL ending in base/ and a view of
      // blue requests base/blue.
      GetMethod method = new GetMethod(new StringBuffer().append(getInstallUrl())
          .append(themeName).toString());
      DefaultMethodRetryHandler retryhandler = new DefaultMethodRetryHandler();
      retryhandler.setRequestSentRetryEnabled(false);
      retryhandler.setRetryCount(3);
      method.setMethodRetryHandler(retryhandler);
      
      try {
        int result = client.executeMethod(method);
        if (result == 200) {
          try {
            ThemeArchive themeArchive = new ThemeArchive(method.getResponseBodyAsStream());
            try {
              String archiveStructureError = themeArchive.validateStructure();
              // A non-null message from validateStructure describes the structure problem and
              // stops the install before anything is extracted.
              if (archiveStructureError != null) {
                model.put("invalidStructure", archiveStructureError);
                return new ModelAndView(getErrorView(), model);
              }
              if (!getThemeManager().isUniqueThemeName(themeArchive.getThemeName())) {
                model.put("notUniqueThemeName", themeArchive.getThemeName());
                return new ModelAndView(getErrorView(), model);
              }
  
              ThemeManager manager = getThemeManager();
              // The base directory is resolved as a Spring resource to find the real folder to
              // extract into. addTheme instead receives the base directory string joined to the
              // theme's config path, for example themes and blue/config.xml giving
              // themes/blue/config.xml with the platform separator.
              themeArchive.extractTo(getApplicationContext().getResource(manager.getThemesBaseDir()).getFile());
              manager.addTheme(themeArchive.getThemeName(), (new File(manager.getThemesBaseDir(), themeArchive.getThemeConfig())).getPath());
              
              model.put("viewName", themeArchive.getThemeName());
              return new ModelAndView(getSuccessView(), model);
          
            } finally {
              
              // Closes the archive on every exit from the inner block, including the early error
              // returns.
              if (themeArchive != null)
                themeArchive.close();
            
            }
  
          } catch (ZipException ze) {
            // ZipException is caught before the general Exception, so a non-zip download is
            // reported as notZip rather than as a generic install error.
            getLog().error("Can't open zip archive, got exception: ", ze);
            model.put("notZip", "true");
            return new ModelAndView(getErrorView(), model);
          } catch (Exception e) {
            // Any other failure while reading, extracting or registering the theme ends here, so
            // the outer IOException handler only sees failures of executeMethod itself.
            getLog().error("Can't install custom view, got exception: ", e);
            model.put("installViewError", e.getMessage());
            return new ModelAndView(getErrorView(), model);
          }
        
        } else {
          getLog().error(new StringBuffer("Can't connect to the server: ")
              .append(getInstallUrl()).append(themeName).toString());
          // Any status other than 200 is reported as a connection error carrying the full URL that
          // was requested.
          model.put("connectionError", new StringBuffer().append(getInstallUrl()).append(themeName).toString());
          return new ModelAndView(getErrorView(), model);
        }
        
      } catch (IOException e) {
        getLog().error("Can't download custom view, got exception: ", e);
        model.put("downloadViewError", e.getMessage());
        return new ModelAndView(getErrorView(), model);
      } finally {
        
        // Runs after every return above, releasing the connection after the inner block has closed
        // the archive.
        method.releaseConnection();
      
      }
    
    } else {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
      return null;
    }

  }
  
  public String getInstallUrl() {
    return installUrl;
  }

  public void setInstallUrl(String installUrl) {
    this.installUrl = installUrl;
  }

  public String getErrorView() {
    return errorView;
  }

  public void setErrorView(String errorView) {
    this.errorView = errorView;
  }

  public String getSuccessView() {
    return successView;
  }

  public void setSuccessView(String successView) {
    this.successView = successView;
  }

  public ThemeManager getThemeManager() {
    return themeManager;
  }
  
  public void setThemeManager(ThemeManager themeManager) {
    this.themeManager = themeManager;
  }

  /**
   * Cache filled lazily by getLog.
   */
  static Class controllerClass;
}
