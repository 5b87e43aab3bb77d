package com.selsarel.customviews.commands;

/**
 * Form backing bean for a comment: the request id, kept as a string, and the comment text.
 */
public class RequestCommentCommand {

    /**
     * A string, so any posted value binds; turning it into a number is left to the caller.
     */
    private String reqId;

    private String comment;


    public String getReqId() {
        return reqId;
    }


    public void setReqId(String reqId) {
        this.reqId = reqId;
    }


    public String getComment() {
        return comment;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }
    
}
