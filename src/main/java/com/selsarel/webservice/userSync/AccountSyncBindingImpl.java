/*
 * Serves the account sync operations: each public call checks the shared password against
 * configuration, then creates or updates user accounts for a configured supplier, and closes the
 * Hibernate session when it ends. The private per-account update looks the login up first as a
 * client user, then as a supplier user, and otherwise creates a new client user in a configured
 * client organisation, queuing a user event in each case. Outcomes for each account come back as a
 * Result code and description rather than as thrown exceptions, so the failures caught there do
 * not stop the rest of a bulk call.
 */
package com.selsarel.webservice.userSync;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.Utils;
import com.selsarel.actions.ClientActions;
import com.selsarel.actions.UserActions;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.UserEvent;
import com.selsarel.util.Params;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AccountSyncBindingImpl implements AccountSyncPort {

    public com.selsarel.webservice.userSync.Result updateAccount(
            java.lang.String password, com.selsarel.webservice.userSync.AccountInfo accinfo)
            throws java.rmi.RemoteException {
        try {
            // Authorisation happens before any database work; a wrong password throws
            // RemoteException, and the finally block still closes the session.
            authorise(password);
            return updateAccount(accinfo);
        }
        finally {
            try {
                HibernateUtil.closeSession();
            }
            catch (net.sf.hibernate.HibernateException ignored) {
            }
        }
    }

    private final void authorise(String password) throws java.rmi.RemoteException {
        // If no password is configured, every caller is rejected, because null never matches.
        String validPassword = Params.getInstance().getUserSyncPassword();
        if (validPassword == null || !validPassword.equals(password))
            throw new java.rmi.RemoteException("Invalid password");
    }

    public com.selsarel.webservice.userSync.BulkResult bulkUpdateAccount(java.lang.String password,
            com.selsarel.webservice.userSync.AccountInfoSet accounts)
            throws java.rmi.RemoteException {
        try {
            authorise(password);
            BulkResult bResult = new BulkResult();
            AccountInfo[] acinf = accounts.getAccount();
            // The result array has the same length as the input and is stored before the loop
            // because the indexed setter writes into the existing array; entry i of the reply
            // answers account i.
            Result[] results = new Result[acinf.length];
            bResult.setResult(results);

            for (int i = 0; i < acinf.length; i++) {
                bResult.setResult(i, updateAccount(acinf[i]));
            }

            return bResult;
        }
        finally {
            try {
                HibernateUtil.closeSession();
            }
            catch (net.sf.hibernate.HibernateException ignored) {
            }
        }
    }

    /**
     * Carries a numeric status code along with its message; the per-account update catches it and
     * copies both into the Result.
     */
    public static class UpdateException extends Exception {
        private int code;

        public int getCode() {
            return code;
        }

        public UpdateException(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private final Result updateAccount(AccountInfo ainfo) {
        final Result res = new Result();
        // The login is echoed first so that every Result returned here, including error ones,
        // identifies the account it answers.
        res.setLogin(ainfo.getLogin());
        try {
            final Params params = Params.getInstance();
            // Both the supplier and the acting user come from configuration; if either is missing,
            // the account gets code 500 before any account is touched.
            final Organisation supplier = Organisation.get(params.getUserSyncSupplierId());
            if (supplier == null)
                throw new UpdateException(500,
                        "Server misconfiguration: Supplier ID property is not set in configuration file");
            final User addedBy = supplier.getUser(params.getUserSyncUserId());
            if (addedBy == null)
                throw new UpdateException(500,
                        "Server misconfiguration: User ID property is not set in configuration file");
            // The acting user's role is passed to the profile update and recorded on each queued
            // event.
            final Role role = new SupplierUserRole(addedBy);

            // The session is taken here only to evict the entities touched below.
            final net.sf.hibernate.Session session = HibernateUtil.currentSession();
            // Client users take priority: a login found among the supplier's client users is
            // updated with code 200, and the supplier user lookup is never reached.
            final ClientUser cu = supplier.getClientUserByLogin(ainfo.getLogin());
            if (cu != null) {
                final User u = cu.getUser();
                u.setEmail(ainfo.getEmail());
                u.setPassword(ainfo.getPassword());
                UserActions.updateUserProfile(u, role);
                final NotificationEvent evt = new UserEvent("UUC", role, u);
                EventQueue.getQueue().enqueueEvent(evt);
                // Evicting the client user, the user and their organisations keeps later accounts in
                // the same bulk call from reusing stale cached entities.
                session.evict(u);
                session.evict(u.getOrg());
                session.evict(cu.getClientOrg().getOrg());
                session.evict(cu.getClientOrg());
                session.evict(cu);
                res.setCode((short)200);
                res.setDescription("Successfully updated");
                return res;
            }
            // Reached only when no client user has this login; a matching supplier user has its
            // email and password replaced and returns code 201.
            final User su = supplier.getSupplierUserByLogin(ainfo.getLogin());
            if (su != null) {
                su.setEmail(ainfo.getEmail());
                su.setPassword(ainfo.getPassword());
                UserActions.updateUserProfile(su, role);
                final NotificationEvent evt = new UserEvent("UUS", role, su);
                EventQueue.getQueue().enqueueEvent(evt);
                session.evict(su);
                session.evict(su.getOrg());
                res.setCode((short)201);
                res.setDescription("Successfully updated");
                return res;
            }
            // The client organisation is read only on the create path, so a missing setting does
            // not affect updates of existing users.
            final Organisation org = Organisation.get(params.getUserSyncClientOrgId());
            if (org == null)
                throw new UpdateException(500,
                        "Server misconfiguration: Client Org ID property is not set in configuration file");
            try {
                final User u = new User();
                u.setLogin(ainfo.getLogin());
                // The new user gets the login as full name, an empty phone and the client
                // organisation's GMT, while email and password come from the request.
                u.setFullName(ainfo.getLogin());
                u.setEmail(ainfo.getEmail());
                u.setPassword(ainfo.getPassword());
                u.setType(10);
                u.setPhone("");
                u.setGmt(org.getGmt());
                // The new user's organisation is taken from the supplier's client-organisation
                // record for the configured organisation, not from org directly.
                final ClientOrganisation co = supplier.getClientOrg(org);
                u.setOrg(co.getOrg());
                final ClientUser clu = new ClientUser();
                clu.setClientOrg(co);
                clu.setUser(u);
                // The evictions and the creation event follow only a successful add; a failure
                // jumps to the catches below and queues nothing.
                ClientActions.addNewClientUser(clu);
                session.evict(clu);
                session.evict(u);
                session.evict(co);
                session.evict(u.getOrg());
                session.evict(co.getOrg());
                final NotificationEvent evt = new UserEvent("UCC", role, u);
                EventQueue.getQueue().enqueueEvent(evt);
            }
            catch (net.sf.hibernate.HibernateException he) {
                // A Hibernate failure while adding maps to 501 with the exception message, unlike
                // the 500 used for Hibernate failures elsewhere in this method.
                res.setCode((short)501);
                final StringWriter sw = new StringWriter();
                he.printStackTrace(new PrintWriter(sw));
                res.setDescription("Could not add user. Not-ordinary user already exists or SQL error: "+he.getMessage());
                return res;
            }
            catch (Utils.InvalidInputException iie) {
                // Rethrown as an UpdateException so the outer catch reports it as code 505
                // together with the input error message.
                throw new UpdateException(505, "Error: " + iie.getMessage());
            }
            // Code 202 marks a newly added account, as distinct from the update codes 200 and 201.
            res.setCode((short)202);
            res.setDescription("Successfully added");
            return res;
        }
        catch (UpdateException e) {
            // Narrows the int code to short for the Result; the codes raised here, 500 and 505,
            // fit in that range.
            res.setCode((short)e.getCode());
            res.setDescription(e.getMessage());
            return res;
        }
        catch (net.sf.hibernate.HibernateException he) {
            res.setCode((short)500);
            res.setDescription("Error:"+he.getMessage());
            return res;
        }
        catch (NullPointerException npe) {
            // A null reference met anywhere above is reported for this account as code 500 instead
            // of escaping the call.
            res.setCode((short)500);
            npe.printStackTrace();
            res.setDescription("Error:"+npe.getMessage());
            return res;
        }
    }
}
