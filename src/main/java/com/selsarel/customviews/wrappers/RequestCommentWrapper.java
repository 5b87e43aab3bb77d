/*
 * Presents one RequestComment to views: the author as a UserWrapper or as ready-made login HTML,
 * the text as prepared HTML, and the timestamp raw or formatted.
 */
package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.da.User;
import com.selsarel.da.request.RequestComment;

import java.util.Date;

import net.sf.hibernate.HibernateException;

public class RequestCommentWrapper extends ViewObjectWrapper {

    protected RequestComment comment;
    
    /**
     * Returns the raw User because the base-class login helpers take a domain User.
     */
    protected User getAuthor_native() {
        return comment.getAuthor();
    }

    public UserWrapper getAuthor() {
        // Null when the comment has no author, rather than a wrapper around null.
        if (getAuthor_native() != null) {
            return new UserWrapper(getAuthor_native(), role);
        }
        else {
            return null;
        }
    }

    public String getAuthorLoginHTML() {
        return getUserLoginHTML(getAuthor_native());
    }
     
    public String getAuthorLoginAndOrgNameHTML(String separator) {
        return getUserLoginAndOrgNameHTML(getAuthor_native(), separator);
    }
    
    public String getAuthorLoginAndOrgNameHTML() {
        return getUserLoginAndOrgNameHTML(getAuthor_native());
    }

    public String getComment() {
        return comment.getComment();
    }
    
    public String getCommentHTML() throws HibernateException {
        return prepareHTML(getComment());
    }

    public Integer getId() {
        return comment.getId();
    }

    public RequestWrapper getRequest() {
        // Null when the comment is not attached to a request; otherwise a new wrapper with the
        // same role.
        if (comment.getRequest() != null) {
            return new RequestWrapper(comment.getRequest(), role);
        }
        else {
            return null;
        }
    }

    public Date getTimestamp() {
        return comment.getTimestamp();
    }
    
    public String getTimestampLong() {
        return formatDateLong(getTimestamp());
    }
    
    public String getTimestampShort() {
        return formatDateShort(getTimestamp());
    }

    public boolean isConfidential() {
        return comment.isConfidential();
    }

    public RequestCommentWrapper(RequestComment comment, Role role) {
        super(role);
        this.comment = comment;
    }
}
