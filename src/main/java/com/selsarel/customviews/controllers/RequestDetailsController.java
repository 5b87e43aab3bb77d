/*
 * Renders one request with its comments and attachments, each wrapped for the viewer's Role, when
 * the request exists in the user's host organisation and the role may see it. The base controller
 * supplies config, role and model, and the id comes from the reqId parameter.
 */
package com.selsarel.customviews.controllers;

import com.selsarel.Role;
import com.selsarel.customviews.Configuration;
import com.selsarel.customviews.wrappers.ListWrapper;
import com.selsarel.customviews.wrappers.RequestWrapper;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestAttachment;
import com.selsarel.da.request.RequestComment;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class RequestDetailsController extends BaseViewController {
	
	private String accessDeniedView;

	public String getAccessDeniedView() {
		return accessDeniedView;
	}
	public void setAccessDeniedView(String accessDeniedView) {
		this.accessDeniedView = accessDeniedView;
	}

	
	protected ModelAndView handleRequestSpecific(
		HttpServletRequest request,
		HttpServletResponse response,
		Configuration config,
		Role role,
		Map model) throws Exception {
	
			String reqId = request.getParameter("reqId");
			Request req = role.getHostOrg().getRequestById(reqId);
			// A missing request and one the role may not see both lead to accessDeniedView; the
			// two cases are not told apart.
			if (req!=null && role.canSee(req)) {
				model.put("request", new RequestWrapper(req, role));
				model.put("comments", ListWrapper.wrapRequestComments(RequestComment.getCommentsSorted(req, role, true), role));
				model.put("attachments", ListWrapper.wrapRequestAttachments(RequestAttachment.getAttachments(req), role));
				return new ModelAndView(getFormView(), model);
			} else {
				return new ModelAndView(getAccessDeniedView(), model);
			}
		
	}

}
