/*
 * Creates a new request from the submitted title, description and resolution, and fills the
 * remaining fields from the configuration and the host organisation's supplier settings. When the
 * categories tree is shown, the category comes from the form; otherwise the supplier's default
 * category is used. Type and priority always come from the supplier defaults. After the request is
 * stored, its status is forced to the supplier's default status if it differs, and the wrapped
 * request is returned in the success view.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.actions.RequestActions;
import com.selsarel.customviews.Configuration;
import com.selsarel.customviews.commands.RequestCommand;
import com.selsarel.customviews.wrappers.RequestWrapper;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.request.Request;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

public class AddRequestController extends BaseFormController {

  /**
   * @see BaseFormController#onSubmitSpecific(HttpServletRequest, HttpServletResponse, Object, BindException, Configuration, Role,
   *      Map)
   */
  protected ModelAndView onSubmitSpecific(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors,
      Configuration config, Role role, Map model) throws Exception {
    Request req = new Request();

    RequestCommand reqCommand = (RequestCommand) command;

    req.setTitle(reqCommand.getTitle());
    req.setDescription(reqCommand.getDescription());
    req.setResolution(reqCommand.getResolution());

    Organisation supplier = role.getHostOrg();
    Configuration.SupplierSettings ss = config.getSupplierSettings(supplier);
    if (config.isShowCategoriesTree()) {
      // With the tree shown a category id is required, and a missing one aborts with a
      // ServletException before anything is stored.
      if (reqCommand.getCategoryId() == null) {
        throw new ServletException("No 'categoryId' parameter passed.");
      }
      Category cat = role.getHostOrg().getCategory(reqCommand.getCategoryId());
      // A category refused by Utils.checkCategory ends the request with 403 and a null view, so no
      // request is created.
      if (!Utils.checkCategory(cat, ss)) {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return null;
      }
      req.setCategory(cat);
    } else {
      req.setCategory(ss.getDefaultCategory());
    }

    req.setType(ss.getDefaultRequestType());
    req.setPriority(ss.getDefaultRequestPriority());
    boolean discussion = false;
    // A null setting counts as false, so discussion is only enabled when the configuration holds
    // Boolean.TRUE; the FAQ flag below follows the same rule.
    if (config.isNewReqDiscussion() != null) {
      if (config.isNewReqDiscussion().booleanValue()) {
        discussion = true;
      }
    }
    req.setDiscussion(discussion);
    boolean faq = false;
    if (config.isNewReqFAQ() != null) {
      if (config.isNewReqFAQ().booleanValue()) {
        faq = true;
      }
    }
    req.setFaq(faq);
    req.setPriv(config.isNewReqPrivate());
    req.setSupplier(role.getHostOrg());
    req.setAuthor(role.getUser());
    req.setEnteredBy(role.getUser());

    RequestActions.addRequest(req, role, true);
    // Statuses are compared by code; when addRequest leaves a different status, a second update
    // stores the default one.
    if (req.getStatus().getCode() != ss.getDefaultRequestStatus().getCode()) {
      req.setStatus(ss.getDefaultRequestStatus());
      RequestActions.updateRequest(req, role, false, false);
    }

    model.put("request", new RequestWrapper(req, role));

    return new ModelAndView(getSuccessView(), model);
  }
}
