/*
 * Builds notification events about a request. Each constructor passes the request number to the
 * parent event, plus the id of a comment, a support entry or a previous author where there is one.
 * It then stores the supplier's data XML followed by the request's XML, with the comment or
 * support XML appended, as the event's XML data, and the request's status code as its extra text.
 */
package com.selsarel.notify;

import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;
import com.selsarel.da.request.RequestSupport;

public class RequestEvent extends NotificationEvent {

    protected RequestEvent() {
    }

    /**
     * For RDLR, among others.
     * @param type
     * @param supplier
     * @param user
     * @param req
     * @param notifyActor
     */
    public RequestEvent(String type, Organisation supplier, User user, Request req, boolean notifyActor) {
        super(type, supplier, user, req.getNo(), null, null, notifyActor);
        // The supplier data comes from the request's own supplier, not the supplier argument.
        String xml = req.getSupplier().getSupplierData().toXML() + req.toXML();
        setXmlData(xml);
        // Concatenating with the empty string turns the status code into a String.
        setExtra("" + req.getStatus().getCode());
    }

    public RequestEvent(String type, Organisation supplier, User user, Request req, RequestComment rc, boolean notifyActor) {
        super(type, supplier, user, req.getNo(), rc.getId(), null, notifyActor);
        String xml = req.getSupplier().getSupplierData().toXML() + req.toXML() + rc.toXML();
        setXmlData(xml);
        setExtra("" + req.getStatus().getCode());
    }

    public RequestEvent(String type, Organisation supplier, User user, Request req, RequestSupport rs, boolean notifyActor) {
        super(type, supplier, user, req.getNo(), rs.getId(), null, notifyActor);
        String xml = req.getSupplier().getSupplierData().toXML() + req.toXML() + rs.toXML();
        setXmlData(xml);
        setExtra("" + req.getStatus().getCode());
    }

    /**
     * For events that refer to a previous author of the request.
     * @param type
     * @param supplier
     * @param user
     * @param req
     * @param prevAuthor
     * @param notifyActor
     */
    public RequestEvent(String type, Organisation supplier, User user, Request req, User prevAuthor, boolean notifyActor) {
        // prevAuthor must not be null, since its id goes where the other constructors put a
        // comment or support id.
        super(type, supplier, user, req.getNo(), prevAuthor.getId(), null, notifyActor);
        String xml = req.getSupplier().getSupplierData().toXML() + req.toXML();
        setXmlData(xml);
        setExtra("" + req.getStatus().getCode());
    }
}
