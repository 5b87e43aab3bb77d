/*
 * Common base for read-only views. Each request gets a fresh model holding the client's cookies,
 * then the configuration is looked up under the configured attribute names and the current role is
 * resolved. Only when both are found is reference data added and control passed to the subclass's
 * handleRequestSpecific. A missing configuration leads to the no-configuration error view, and a
 * missing role to the no-anonymous-access view. View names are set through the setters, and the
 * two attribute names are given defaults in the constructor.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public abstract class BaseViewController extends AbstractController {

  /**
   * Name passed to Utils.getConfig to locate the configuration; defaults to config.
   */
  private String configAttName;

  /**
   * Second name passed to Utils.getConfig; defaults to factory.
   */
  private String factoryAttName;

  private String formView;

  private String errorNoAnonAccessView;

  private String errorNoConfigurationView;

  public String getConfigAttName() {
    return configAttName;
  }

  public void setConfigAttName(String name) {
    configAttName = name;
  }

  /**
   * Implement in subclasses to provide additional processing for when a
   * configuration is available.
   * 
   * @param request
   *          the current request
   * @param response
   *          the current response
   * @param config
   *          The current configuration
   * @param role
   *          The current user.
   * @param model
   *          The model map to add to.
   * @return The model and view
   * @exception Exception
   *              Any excpeiton raised.
   */
  protected abstract ModelAndView handleRequestSpecific(HttpServletRequest request, HttpServletResponse response, Configuration config,
      Role role, Map model) throws Exception;

  public ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
    Map model = new HashMap();

    Cookie[] cookies = request.getCookies();
    // getCookies returns null when the client sent no cookies, so the cookies entry may be null.
    model.put("cookies", cookies);

    Configuration config = Utils.getConfig(request, getFactoryAttName(), getConfigAttName());
    // The configuration check comes first, so with no configuration the role is never looked up.
    if (config != null) {
      Role role = Utils.getRole(request, response, model);
      if (role != null) {
        Utils.populateReferenceData(request, config, role, model);
        System.out.println("role found, going to handleRequestSpecific");
        return handleRequestSpecific(request, response, config, role, model);
      }

      return new ModelAndView(getErrorNoAnonAccessView(), model);
    }
    return new ModelAndView(getErrorNoConfigurationView(), model);
  }

  public String getErrorNoAnonAccessView() {
    return errorNoAnonAccessView;
  }

  public void setErrorNoAnonAccessView(String errorNoAnonAccessView) {
    this.errorNoAnonAccessView = errorNoAnonAccessView;
  }

  public String getErrorNoConfigurationView() {
    return errorNoConfigurationView;
  }

  public void setErrorNoConfigurationView(String errorNoConfigurationView) {
    this.errorNoConfigurationView = errorNoConfigurationView;
  }

  public String getFactoryAttName() {
    return factoryAttName;
  }

  public void setFactoryAttName(String factoryAttName) {
    this.factoryAttName = factoryAttName;
  }

  // //////////////////////////////////////////////////////////////////////
  // Spring-initialised values.
  // /////////////////////////////////////////////////////////////////////

  public String getFormView() {
    return formView;
  }

  public void setFormView(String formView) {
    this.formView = formView;
  }

  // //////////////////////////////////////////////////////////////////////
  // Constructor.
  // /////////////////////////////////////////////////////////////////////

  /** Init code common to constructors. */
  private final void initDefaults() {
    // Defaults used unless Spring sets other names through setConfigAttName or setFactoryAttName.
    configAttName = "config";
    factoryAttName = "factory";
  }

  public BaseViewController() {
    initDefaults();
  }
}
