/*
 * Handles a submitted comment form by looking up the request by id within the user's host
 * organisation. Only when the request exists and the role can see it does it save a new comment
 * authored by the current user. It then refills the model with the wrapped request, its sorted
 * comments and its attachments. Otherwise nothing is saved, and the success view is shown without
 * those entries.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.actions.RequestActions;
import com.selsarel.customviews.Configuration;
import com.selsarel.customviews.commands.RequestCommentCommand;
import com.selsarel.customviews.wrappers.ListWrapper;
import com.selsarel.customviews.wrappers.RequestWrapper;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestAttachment;
import com.selsarel.da.request.RequestComment;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

public class AddRequestCommentController extends BaseFormController {

  /**
   * @see BaseFormController#onSubmitSpecific(HttpServletRequest, HttpServletResponse, Object, BindException, Configuration,
   *      Role, Map)
   */
  protected ModelAndView onSubmitSpecific(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors,
      Configuration config, Role role, Map model) throws Exception {
    Request req = role.getHostOrg().getRequestById(((RequestCommentCommand) command).getReqId());
    if (req != null && role.canSee(req)) {
      RequestComment rc = new RequestComment();
      rc.setComment(((RequestCommentCommand) command).getComment());
      // Comments from this form are always stored as non-confidential.
      rc.setConfidential(false);
      rc.setAuthor(role.getUser());
      rc.setRequest(req);

      RequestActions.addComment(req, rc, role);

      model.put("request", new RequestWrapper(req, role));
      model.put("comments", ListWrapper.wrapRequestComments(RequestComment.getCommentsSorted(req, role, true), role));
      model.put("attachments", ListWrapper.wrapRequestAttachments(RequestAttachment.getAttachments(req), role));
    }

    return new ModelAndView(getSuccessView(), model);
  }
}
