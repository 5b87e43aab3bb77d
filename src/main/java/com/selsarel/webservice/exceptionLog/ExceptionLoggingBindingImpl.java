/*
 * Server side of the exception-logging web service, with a session-based login. login looks up the
 * supplier by its hashed key, authenticates the user against that supplier, and stores the
 * resulting Role in the Axis session. postException and logout act only when that session holds a
 * Role: the first saves the exception description as a BugReport default request, the second
 * removes the Role. Outcomes are returned as HTTP-like codes in a Result rather than thrown: 200
 * success, 403 not logged in, 404 bad credentials, 405 unknown supplier key, 500 database error.
 */
package com.selsarel.webservice.exceptionLog;

import com.selsarel.Role;
import com.selsarel.actions.RequestActions;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.web.SessionUtils;

import net.sf.hibernate.HibernateException;

import org.apache.axis.MessageContext;
import org.apache.axis.session.Session;
import org.apache.log4j.Category;

public class ExceptionLoggingBindingImpl implements ExceptionLoggingPort {
    /**
     * Session attribute key under which the logged-in Role is stored.
     */
    public static final String ROLE = "role";

    public Result login(LoginData login) {
        try {
            SupplierData sd = SupplierData.getByHashId(login.getSupplierKey());
            if (sd == null)
                return new Result(405, "Invalid Supplier Key");

            Organisation supplier = sd.getSupplier();

            Role role = SessionUtils.login(login.getLogin(), login.getPassword(), supplier);
            // Only supplier users or client users may log in; any other valid role is refused like
            // bad credentials.
            if (role == null ||  (!role.isSupplierUser()  &&  !role.isClientUser()))
                return new Result(404, "Authorization failed");

            MessageContext ctx = MessageContext.getCurrentContext();
            // Turns on session tracking so later calls from the same client see the stored Role.
            ctx.setMaintainSession(true);
            Session session = ctx.getSession();
            session.set(ROLE, role);
            return new Result(200, "Logged in OK");
        }
        catch (HibernateException he) {
            logError(he);
            return new Result(500, "Internal Server Error");
        }
    }

    public Result postException(ExceptionInfo exception) {
        MessageContext ctx = MessageContext.getCurrentContext();
        Session session = ctx.getSession();

        Role role;
        // A missing session or a session without a Role both fall through to 403.
        if (session != null)  {
            Object r = session.get(ROLE);
            if (r instanceof Role)  {
                role = (Role)r;
                try {
                    // The description is saved under the caller's Role as a BugReport request.
                    RequestActions.addDefaultRequest(role, "BugReport", exception.getDescription());
                }
                catch (HibernateException e) {
                    logError(e);
                    return new Result(500, "Internal Server Error");
                }
                return new Result(200, "Exception saved OK");
            }
        }

        return new Result(403, "Authorization required");
    }

    private final void logError(Exception e) {
        Category.getInstance(ExceptionLoggingBindingImpl.class.getName()).error(e);
    }

    public Result logout() {
        MessageContext ctx = MessageContext.getCurrentContext();
        Session session = ctx.getSession();
        if (session != null)  {
            Object r = session.get(ROLE);
            if (r instanceof Role)  {
                session.remove(ROLE);
                return new Result(200, "Logged off OK");
            }
        }

        return new Result(403, "Authorization required");
    }
}
