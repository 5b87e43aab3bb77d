/*
 * Translates between the web-service (rapx) transfer objects and the persistence-layer domain
 * objects. The lookup methods take an incoming rapx object, read its id, login or status code, and
 * resolve it against the calling supplier Organisation, returning null when the input is null. The
 * export methods build fresh rapx objects from domain objects and nest into one another: a request
 * export pulls in users, organisations, categories, priorities, request types, custom fields,
 * resolution and status. The checkNull helpers turn a failed lookup into a RemoteException
 * carrying the caller's message.
 */
package com.selsarel.webservice.rapx.server;

import com.selsarel.da.Category;
import com.selsarel.da.ClientUser;
import com.selsarel.da.CustomField;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestCustomFieldValue;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestSupport;
import com.selsarel.da.request.RequestType;
import com.selsarel.webservice.rapx.Org;
import com.selsarel.webservice.rapx.RequestComment;
import com.selsarel.webservice.rapx.RequestCustomFields;
import com.selsarel.webservice.rapx.RequestEditableData;
import com.selsarel.webservice.rapx.RequestReadonlyData;
import com.selsarel.webservice.rapx.RequestStatusCode;
import com.selsarel.webservice.rapx.RequestStatusSystemName;
import com.selsarel.webservice.rapx.RequestVote;
import com.selsarel.webservice.rapx.Resolution;
import com.selsarel.webservice.rapx.UserType;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;

/**
 * Holds only static methods and no fields, so no state is shared between calls.
 */
public class Utils {

    // Tries to match the User object (u) to an existing user
    public static User lookupUserByIdOrLogin(Organisation supplier, com.selsarel.webservice.rapx.User u, String fieldname) throws RemoteException,HibernateException {
        User user = null;

        // A null u yields null. Otherwise both branches either return a resolved user or throw
        // RemoteException, so a non-null u never produces a null result.
        if (u != null) {
            // Did we use user login or id to identify user?
            if (u.getLogin() != null) { // login

                // Login takes precedence over id. lookupUserByLogin searches only this supplier's
                // own users and client users, so this branch needs no checkSupplier call.
                user =lookupUserByLogin(supplier,u);
                Utils.checkNull(user,fieldname+" not found by login '"+u.getLogin()+'\'');

                // if login matches to user who has different id, raise an exception
                if (u.getId()!=0 && user.getId().intValue()!=u.getId()) {
                    throw new RemoteException(fieldname+": "+"Both user login and user id have been specified, but they refer to different users");
                }

            } else {                // user id

                // The id lookup is not limited to any organisation, which is why checkSupplier
                // must follow it.
                user = Utils.lookupUserById(u);
                // Uses the overload that appends "(id:N)" to the message.
                Utils.checkNull(user,fieldname+" not found.",u.getId());

                // is user.id, login refers to the supplier (or client) user?
                checkSupplier(supplier,user,fieldname);
            }
        }
        return user;
    }

    public static User lookupUserById(com.selsarel.webservice.rapx.User u) throws HibernateException {
        // Resolves the id against all users, regardless of organisation.
        return u!=null?User.getById(u.getId()):null;
    }

    public static User lookupUserByLogin(Organisation supplier, com.selsarel.webservice.rapx.User u) throws HibernateException {
        User user = null;
        if (u != null) {
            // Supplier users are searched first, and client users only when that finds nothing. A
            // login held by both therefore resolves to the supplier user.
            user = supplier.getSupplierUserByLogin(u.getLogin());
            if (user == null) {
                ClientUser cu = supplier.getClientUserByLogin(u.getLogin());
                if (cu != null) {
                    user = cu.getUser();
                }
            }
        }
        return user;
    }

    public static Organisation lookupOrg(Org o) throws HibernateException {
        // Looks up by id globally, not through a supplier.
        return o==null?null:Organisation.get(o.getId());
    }

    public static Request lookupRequest(Organisation supplier, com.selsarel.webservice.rapx.Request r) throws HibernateException {
        // Resolves the id only within the given supplier's requests.
        return r==null?null:supplier.getRequestById(r.getId());
    }

    public static Category lookupCategory(Organisation supplier, com.selsarel.webservice.rapx.Category cat) throws HibernateException {
        return cat==null?null:supplier.getCategory(cat.getId());
    }

    public static Priority lookupPriority(Organisation supplier, com.selsarel.webservice.rapx.Priority p) throws HibernateException {
        return p==null?null:supplier.getPriority(p.getId());
    }

    public static RequestType lookupRequestType(Organisation supplier, com.selsarel.webservice.rapx.RequestType rt) throws HibernateException {
        return rt==null?null:supplier.getRequestType(rt.getId());
    }

    public static RequestStatus lookupRequestStatus(Organisation supplier, com.selsarel.webservice.rapx.RequestStatus rs) throws HibernateException {
        // Statuses are matched by code rather than id, so a non-null rs must carry a non-null
        // code.
        return rs==null?null:supplier.getRequestStatusByCode(rs.getCode().getValue());
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // EXPORTs

    public static com.selsarel.webservice.rapx.User exportUser(User user) {
        if (user == null) return null;
        // Each call builds a new transfer object. The user's organisation is exported in full
        // through exportOrg.
        com.selsarel.webservice.rapx.User u = new com.selsarel.webservice.rapx.User();
        u.setId(user.getId());
        u.setLogin(user.getLogin());
        u.setOrg(exportOrg(user.getOrg()));
        u.setFullName(user.getFullName());
        u.setEmail(user.getEmail());
        u.setPhone(user.getPhone());
        u.setType(exportUserType(user.getType()));
        return u;
    }

    public static Org exportOrg(Organisation org) {
        if (org==null) return null;
        Org o = new Org();
        o.setId(org.getId());
        o.setName(org.getName());
        o.setAddress(org.getAddress());
        o.setEmail(org.getEmail());
        o.setPhone(org.getPhone());
        o.setHomeURL(org.getHomeURL());
        // Assumes the organisation always has a non-null GMT setting.
        o.setGmtOffset(org.getGmt().getOffset());
        o.setUsersCount(org.getUserCount());
        return o;
    }

    public static UserType exportUserType(int type) {
        // Any code other than the five listed, for example 0 or 60, falls through to null.
        switch (type) {
        case 10:
            return UserType.Ordinary;
        case 20:
            return UserType.Template;
        case 40:
            return UserType.Deleted;
        case 30:
            return UserType.AwaitingConfirmation;
        case 50:
            return UserType.Anonymous;
        }
        return null;
    }

    public static com.selsarel.webservice.rapx.Category exportCategory(Category cat) {
        if (cat == null) return null;
        com.selsarel.webservice.rapx.Category c = new com.selsarel.webservice.rapx.Category();
        c.setId(cat.getId());
        c.setName(cat.getName());
        c.setDescription(cat.getDescription());
        // Recurses up the parent chain, so each ancestor is exported fully up to the root. The
        // root itself gets no parent.
        if (!cat.isRoot()) {
            c.setParent(exportCategory(cat.getParent()));
        }
        c.setPosition(new Integer(cat.getPosition()));
        // restriction value 1 marks a restricted category
        c.setRestricted(cat.getRestriction()==1?true:false);
        c.setCreated(cat.getCreated());
        c.setUpdated(cat.getUpdated());
        return c;
    }

    public static com.selsarel.webservice.rapx.Priority exportPriority(Priority pr) {
        if (pr==null) return null;
        com.selsarel.webservice.rapx.Priority p = new com.selsarel.webservice.rapx.Priority();
        p.setId(pr.getId());
        p.setName(pr.getName());
        p.setPosition(pr.getListPos());
        return p;
    }

    public static RequestEditableData exportRequestEditableData(Request req) throws HibernateException {
        if (req == null) return null;
        RequestEditableData red = new RequestEditableData();
        red.setTitle(req.getTitle());
        red.setDescription(req.getDescription());
        red.setAuthor(exportUser(req.getAuthor()));
        red.setCategory(exportCategory(req.getCategory()));
        red.setCustomFields(exportCustomFields(req));
        // Primitive flags are wrapped because the transfer object takes Boolean here.
        red.setDiscussion(new Boolean(req.isDiscussion()));
        red.setEnteredBy(exportUser(req.getEnteredBy()));
        red.setEstimatedCost(req.getEstimateCost());
        red.setFaq(new Boolean(req.isFaq()));
        red.setInternalSupplierReferenceID(req.getInternalSupRefId());
        red.setPerceivedValue(req.getPerceivedValue());
        red.setPriority(exportPriority(req.getPriority()));
        red.setPriv(req.isPriv());
        red.setRequiredByDate(req.getRequiredByDate());
        // Yields null unless the request has both a resolution date and a resolution user.
        red.setResolution(exportResolution(req));
        red.setResponsibleUser(exportUser(req.getResponsibleUser()));
        red.setType(exportRequestType(req.getType()));
        return red;
    }

    public static com.selsarel.webservice.rapx.RequestType exportRequestType(RequestType type) {
        if (type==null) return null;
        com.selsarel.webservice.rapx.RequestType rt = new com.selsarel.webservice.rapx.RequestType();
        rt.setId(type.getId());
        rt.setName(type.getName());
        rt.setPosition(type.getListPos());
        return rt;
    }

    public static Resolution exportResolution(Request req) {
        if (req == null) return null;
        // If the text is set but either the date or the user is missing, the whole resolution is
        // dropped. For example, text "fixed" with no date exports as null.
        if (req.getResolutionDate()==null || req.getResolutionUser()==null) return null;

        Resolution res = new Resolution();
        res.setText(req.getResolution());
        res.setAuthor(exportUser(req.getResolutionUser()));
        res.setDate(req.getResolutionDate());
        return res;
    }

    public static RequestCustomFields exportCustomFields(Request req) throws HibernateException {
        if (req == null) return null;
        // The value record is dereferenced once per active field, so it must be non-null whenever
        // the supplier has any active request custom fields.
        RequestCustomFieldValue cfv = req.getCustomFieldValue();
        RequestCustomFields rcf = new RequestCustomFields();
        // only the supplier's active request custom fields are exported
        List cfList = CustomField.getCustomFieldsForRequestsActive(req.getSupplier().getId());
        for (Iterator iter = cfList.iterator(); iter.hasNext();) {
            CustomField cf = (CustomField) iter.next();
            // Each field is keyed by its title, while its value is read from the slot given by the
            // field's number.
            rcf.setField(cf.getTitle(), cfv.getCFValue(cf.getNumber()));
        }
        return rcf;
    }

    public static RequestReadonlyData exportRequestReadonlyData(Request req) throws HibernateException {
        if (req == null) return null;
        RequestReadonlyData rrd = new RequestReadonlyData();
        rrd.setNumber(req.getNo());
        rrd.setClosedDate(req.getClosedDate());
        rrd.setCreatedTimestamp(req.getTimestamp());
        rrd.setSupplierReviewDate(req.getSupplierReviewDate());
        rrd.setUpdateTimestamp(req.getUpdateTimestamp());
        rrd.setVotesCount(req.getVotesCount());
        // exportRequestStatus has no null guard, so every exported request must have a status.
        rrd.setStatus(exportRequestStatus(req.getStatus()));
        return rrd;
    }

    public static com.selsarel.webservice.rapx.RequestStatus exportRequestStatus(RequestStatus status) {
        // status must be non-null. Both the code and the system name come from the same numeric
        // code, the name via RequestStatus.getSystemName.
        com.selsarel.webservice.rapx.RequestStatus rs = new com.selsarel.webservice.rapx.RequestStatus();
        rs.setCode(RequestStatusCode.fromValue(status.getCode()));
        rs.setSystemName(RequestStatusSystemName.fromValue(RequestStatus.getSystemName(status.getCode())));
        rs.setName(status.getName());
        return rs;
    }

    public static com.selsarel.webservice.rapx.Request exportRequest(Request req) throws HibernateException {
        // req must be non-null because its id is read directly. The editable and readonly parts
        // each check for null separately.
        com.selsarel.webservice.rapx.Request r = new com.selsarel.webservice.rapx.Request();
        r.setId(req.getId());
        r.setEditable(exportRequestEditableData(req));
        r.setReadonly(exportRequestReadonlyData(req));
        return r;
    }

    public static RequestComment exportRequestComment(com.selsarel.da.request.RequestComment comment) {
        // comment must be non-null. A null author passes through exportUser as null.
        RequestComment rc = new RequestComment();
        rc.setId(comment.getId());
        rc.setAuthor(exportUser(comment.getAuthor()));
        rc.setComment(comment.getComment());
        rc.setConfidential(comment.isConfidential());
        rc.setTimestamp(comment.getTimestamp());
        return rc;
    }

    public static RequestVote exportRequestVote(RequestSupport vote) {
        // vote must be non-null. A null author or priority becomes null in the result.
        RequestVote rv = new RequestVote();
        rv.setId(vote.getId());
        rv.setAuthor(exportUser(vote.getAuthor()));
        rv.setComment(vote.getComment());
        rv.setPriority(exportPriority(vote.getPriority()));
        rv.setTimestamp(vote.getTimestamp());
        return rv;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // MISC

    public static void checkNull(Object obj, String message, int id) throws RemoteException {
        // The id is appended in parentheses. For example, message "Author not found." with id 5
        // gives "Author not found.(id:5)".
        if (obj==null) throw new RemoteException(message+'('+"id:"+id+')');
    }

    public static void checkNull(Object obj, String message) throws RemoteException {
        // Used when no id is available, as in the login branch above.
        if (obj==null) throw new RemoteException(message);
    }

    private static final void checkSupplier(Organisation supplier, User user, String fieldname) throws HibernateException,RemoteException {
        // A user passes if they belong to the supplier organisation itself, or if the supplier has
        // a client-user record for their id. A user from another organisation with no such record
        // causes a throw. user.getOrg() must be non-null.
        if (!user.getOrg().equals(supplier) && supplier.getClientUser(user.getId().intValue())==null)
            throw new RemoteException(fieldname+" {id:"+user.getId()+", login:"+user.getLogin()+" }"+" "+" is neither a supplier user nor a client user of your organisation");
    }

}
