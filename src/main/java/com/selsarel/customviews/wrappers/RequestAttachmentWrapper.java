/*
 * Exposes a RequestAttachment's id, MIME type, stored name and size to views, and links back to
 * its request.
 */
package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.da.request.RequestAttachment;

public class RequestAttachmentWrapper extends ViewObjectWrapper {

    protected RequestAttachment attachment;

    public Integer getId() {
        return attachment.getId();
    }

    public String getMimeType() {
        return attachment.getMimeType();
    }

    public String getRealName() {
        return attachment.getRealName();
    }

    public String getRealNameHTML() {
        return htmlEscape(getRealName());
    }

    public RequestWrapper getRequest() {
        // Builds a new RequestWrapper on each call, passing on this wrapper's role.
        return new RequestWrapper(attachment.getRequest(), role);
    }

    public int getSize() {
        return attachment.getSize();
    }

    public String toString() {
        return attachment.toString();
    }

    public RequestAttachmentWrapper(RequestAttachment attachment, Role role) {
        super(role);
        this.attachment = attachment;
    }
}
