package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;

/**
 * Base for form controllers that need a configuration and a logged-in role. Subclasses implement
 * onSubmitSpecific and may override showFormSpecific.
 */
public abstract class BaseFormController extends AbstractFormController {

  private String configAttName;

  private String factoryAttName;

  private String errorNoAnonAccessView;

  private String errorNoConfigurationView;

  private String formView;

  private String successView;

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
   * @param errors
   *          The errors object that can be used to reject a commit.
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
  protected abstract ModelAndView onSubmitSpecific(HttpServletRequest request, HttpServletResponse response, Object command,
      BindException errors, Configuration config, Role role, Map model) throws Exception;

  /**
   * The order of checks matters. Without a configuration the no-configuration view is shown, and
   * without a role the anonymous-access error view. Only then is reference data added and the
   * subclass called.
   */
  protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors)
      throws Exception {
    Map model = new HashMap();
    Configuration config = Utils.getConfig(request, getFactoryAttName(), getConfigAttName());
    if (config != null) {
      Role role = Utils.getRole(request, response, model);
      if (role != null) {
        Utils.populateReferenceData(request, config, role, model);
        return onSubmitSpecific(request, response, command, errors, config, role, model);
      }
      return new ModelAndView(getErrorNoAnonAccessView(), model);
    }
    return new ModelAndView(getErrorNoConfigurationView(), model);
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
  protected ModelAndView showFormSpecific(HttpServletRequest request, HttpServletResponse response, Configuration config, Role role, Map model)
      throws Exception {
    return new ModelAndView(getFormView(), model);
  }

  protected ModelAndView showForm(HttpServletRequest request, HttpServletResponse response, BindException error) throws Exception {
    // The model from the binding errors is reused so that field errors stay available to the form
    // view.
    Map model = error.getModel();
    Configuration config = Utils.getConfig(request, getFactoryAttName(), getConfigAttName());
    if (config != null) {
      Role role = Utils.getRole(request, response, model);
      if (role != null) {
        Utils.populateReferenceData(request, config, role, model);
        return showFormSpecific(request, response, config, role, model);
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

  /**
   * Binding errors send the form back through showForm, which repeats the configuration and role
   * checks. onSubmit is reached only when there are no errors.
   */
  protected ModelAndView processFormSubmission(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors)
      throws Exception {
    if (errors.hasErrors()) {
      logger.debug(new StringBuffer("Data binding errors: ").append(errors.getErrorCount()).toString());
      return showForm(request, response, errors);
    }

    logger.debug("No errors -> processing submit");
    return onSubmit(request, response, command, errors);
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

  public String getSuccessView() {
    return successView;
  }

  public void setSuccessView(String successView) {
    this.successView = successView;
  }

  // //////////////////////////////////////////////////////////////////////
  // Constructor.
  // /////////////////////////////////////////////////////////////////////

  /** Init code common to constructors. */
  private final void initDefaults() {
    // These are the default attribute names used to find the configuration and its factory. Spring
    // may replace them through the setters.
    configAttName = "config";
    factoryAttName = "factory";
  }

  public BaseFormController() {
    initDefaults();
  }
}
