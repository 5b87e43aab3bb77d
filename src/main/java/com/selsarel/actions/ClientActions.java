/*
 * Manages client organisations, their users, category access and comments through Hibernate. Most
 * public methods first check the caller's Role with PermissionsCheck. They then run all writes on
 * the current session inside one transaction, and on a HibernateException they roll back and
 * rethrow. Every successful commit that changes a client's ClientCategory rows is followed by
 * CategoryTree.invalidateClient for that client. New users receive category options cloned either
 * from another user or from the organisation's DefaultClientUser, which addClient creates. User
 * additions, updates and deletions may enqueue a UserEvent on EventQueue, but only after their
 * transaction has finished.
 */
package com.selsarel.actions;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.ClientCategory;
import com.selsarel.da.ClientComment;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.DefaultClientUser;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.i18n.Translator;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.UserEvent;
import com.selsarel.tree.CategoryTree;
import com.selsarel.util.HibernateGet;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.supplier.SupplierUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

public class ClientActions {
	
	public static void addClient(ClientOrganisation co, Role role) throws HibernateException
	{
		// The permission check runs before any session or transaction is opened, so a rejected
		// call never reaches the database writes below.
		PermissionsCheck.checkModifyPermission(role, co);
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			// The Organisation is saved before the ClientOrganisation that refers to it, and both
			// are saved before the DefaultClientUser built from co.
			session.save(co.getOrg());
			session.save(co);
			
			DefaultClientUser dcu = new DefaultClientUser(co);
			session.save(dcu);
			// The default user gets one option row on the supplier's root category with all four
			// watch modes set to MODE_NOWATCH. addClientUser and addNewClientUser later copy these
			// rows to each new user.
			CategoryOptions catOpt = new CategoryOptions(dcu, co.getSupplier().getSupplierData().getRootCategory(), WatchMode.MODE_NOWATCH, WatchMode.MODE_NOWATCH, WatchMode.MODE_NOWATCH, WatchMode.MODE_NOWATCH);
			session.save(catOpt);
			tx.commit();
		} catch (HibernateException he) {
			// tx is null only if beginTransaction itself failed. The exception is rethrown so
			// callers still see the failure after the rollback.
			if(tx != null) tx.rollback();
			throw he;
		}
	}
	
	public static void updateClient(ClientOrganisation co, Role role) throws HibernateException
	{
		PermissionsCheck.checkModifyPermission(role, co);
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			session.update(co);
			session.update(co.getOrg());
			tx.commit();
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
	}
	
	public static void deleteClient(ClientOrganisation co, Role role) throws HibernateException
	{
		PermissionsCheck.checkModifyPermission(role, co);
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			// The organisation is read before co is deleted so that it can still be deleted
			// afterwards in the same transaction.
			Organisation o = co.getOrg();
			session.delete(co);
			session.delete(o);
			tx.commit();
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
	}
	
	public static void grantCategoryAccess(ClientOrganisation co, Category category, Role role) throws HibernateException
	{
		PermissionsCheck.checkGrantPermission(role, co, category);
		ClientCategory cc = new ClientCategory(co, category);
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			session.save(cc);
			tx.commit();
			// The cache is invalidated only after a successful commit. If commit throws, the catch
			// runs and the cached tree is left as it was.
			CategoryTree.invalidateClient(co.getSupplier().getId(), co.getId());
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
	}
	
	public static void revokeCategoryAccess(ClientOrganisation co, Category category, Role role) throws HibernateException
	{
		PermissionsCheck.checkGrantPermission(role, co, category);
		// Finds the single link row for this client and category by their ids. A null result means
		// access was never granted, so the method returns without opening a transaction.
		ClientCategory cc = (ClientCategory)HibernateGet.getOne("select cc from com.selsarel.da.ClientCategory cc where cc.client.id=? and cc.category.id=?", new Object[]{co.getId(), category.getId()}, new Type[]{Hibernate.INTEGER, Hibernate.INTEGER});
		if(cc == null) {
			return;
		}

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			session.delete(cc);
			tx.commit();
			CategoryTree.invalidateClient(co.getSupplier().getId(), co.getId());
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
	}
	
	public static void copyCategoryAccessPermissions(ClientOrganisation src, ClientOrganisation dst, Role role) throws HibernateException
	{
		PermissionsCheck.checkModifyPermission(role, src);
		PermissionsCheck.checkModifyPermission(role, dst);
		if(src == null || dst == null) return;
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			
			// first delete all access rights for destination client (dst)
			{
			   // All of dst's existing links are removed first, so dst ends up with exactly src's
			   // set rather than a union. For example, if dst had A and B and src has B and C, dst
			   // ends with B and C.
			   final List dstcc = HibernateGet.getMany("select cc from com.selsarel.da.ClientCategory cc where cc.client.id=?", new Object[]{dst.getId()}, new Type[]{Hibernate.INTEGER});
		      
		        for (Iterator iter = dstcc.iterator(); iter.hasNext();) {
			        session.delete(iter.next());
			    }
			 }
			
			{
				final List srccc = HibernateGet.getMany("select cc from com.selsarel.da.ClientCategory cc where cc.client.id=?", new Object[]{src.getId()}, new Type[]{Hibernate.INTEGER});
				for (Iterator iter = srccc.iterator(); iter.hasNext();) {
					ClientCategory cc = (ClientCategory) iter.next();
					// Evicting detaches the loaded row, and clearing its id makes save insert a
					// new row for dst. Without this, src's own link rows would be altered instead
					// of copied.
					session.evict(cc);
					cc.setId(null);
					cc.setClient(dst);
					session.save(cc);
				}
			}

			tx.commit();

			CategoryTree.invalidateClient(dst.getSupplier().getId(), dst.getId());
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
	}

	public static void addClientUser(ClientUser cu, ClientUser cuCopyFrom, Role role) throws HibernateException, Utils.InvalidInputException
	{
		PermissionsCheck.checkModifyPermission(role, cu);
		if(cuCopyFrom != null) {
			PermissionsCheck.checkModifyPermission(role, cuCopyFrom);
		}

		Organisation supplier = cu.getClientOrg().getSupplier();
		// Login uniqueness is checked per supplier before any transaction starts. A clash throws
		// InvalidInputException and nothing is written.
		if(SessionUtils.isLoginInUse(cu.getUser().getLogin(), supplier))
			throw new Utils.InvalidInputException("The login you specified is already in use. Please choose another one.", cu);
		
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			User user = cu.getUser();
			session.save(user);
			// Only users of type 10, 20 or 50 change their organisation's user count.
			// deleteClientUser decrements the count for the same three types, so both lists must
			// stay in step.
			if(user.getType() == 10 || user.getType() == 20 || user.getType() == 50) {
				user.getOrg().incUserCount();
				session.update(user.getOrg());
			}
			session.save(cu);
			
			/* Clone category options if requested, otherwise copy the default client user's options */
			if (cuCopyFrom != null) {
				// Options are cloned from cuCopyFrom's own user for that user's supplier. The else
				// branch uses the organisation's default user instead. A null list copies nothing.
				List ccoList = CategoryOptions.getOptions(cuCopyFrom.getUser(), cuCopyFrom.getClientOrg().getSupplier());
				if (ccoList != null) {
					for (Iterator it = ccoList.iterator(); it.hasNext(); ) {
						CategoryOptions co = (CategoryOptions)it.next();
						// The same evict, retarget and clear-id steps as in the permission copy
						// insert new rows for cu and leave the source user's rows unchanged.
						session.evict(co);
						co.setUser(cu.getUser());
						co.setId(null);
						session.save(co);
					}
				}
			} else {
				DefaultClientUser dcu = DefaultClientUser.get(cu.getClientOrg());
				List ccoList = CategoryOptions.getOptions(dcu, supplier);
				if (ccoList != null) {
					for (Iterator it = ccoList.iterator(); it.hasNext(); ) {
						CategoryOptions co = (CategoryOptions)it.next();
						session.evict(co);
						co.setUser(cu.getUser());
						co.setId(null);
						session.save(co);
					}
				}
			}
				
			tx.commit();
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}

		/* Sends out a user_change_client notification for users of type 10. */
		if(cu.getUser().getType() == 10) {
			// The event is enqueued only after the commit succeeds, because a HibernateException
			// leaves the method through the rethrow before reaching this point.
			UserEvent evt = new UserEvent("UCC", role, cu.getUser());
			EventQueue.getQueue().enqueueEvent(evt);
		}
	}
	
	public static void addSelfRegisterClientUser(ClientUser cu) throws HibernateException, Utils.InvalidInputException, MessagingException, UnsupportedEncodingException
	{
		// Both the supplier-level login flag and the client-level flag must be set. Otherwise a
		// SecurityException is thrown before anything is saved.
		if(!cu.getClientOrg().getSupplier().getSupplierData().isAllowSelfRegisterFromLogin() || !cu.getClientOrg().isUserSelfRegister()) {
			throw new SecurityException("This organisation does not support self registration");
		}
		// Forcing type 30 makes deleteClientUser remove this user completely instead of keeping
		// the row.
		cu.getUser().setType(30);
		// addNewClientUser performs the login check and all persistence. The mail below is sent
		// only if it returns normally, so a duplicate login or database error sends nothing.
		addNewClientUser(cu);
		
		/* Send message to the supplied Email address. */
		ClientOrganisation client = cu.getClientOrg();
		Organisation supplier = client.getSupplier();
		SupplierData sd = supplier.getSupplierData();
		Translator translator = sd.getTranslator();
		User u = cu.getUser();
		InternetAddress[] toAddr = new InternetAddress[1];
		toAddr[0] = new InternetAddress(u.getEmail(), u.getLogin());
		String fromFiled = supplier.getEmail();
		String subject = translator.translate("[rap-X] Registration", sd.getSystemName());
		// The query string carries the client organisation id plus the login and password, each
		// URL-encoded as UTF-8. The encoding is where UnsupportedEncodingException can arise.
		String confirmationURL = SupplierUtils.getSupplierUrl(sd,
				"register/complete.jsp?", //$NON-NLS-1$
        		new StringBuffer()
        			.append("&client_id=").append(client.getOrg().getId()) //$NON-NLS-1$
        			.append("&username=").append(URLEncoder.encode(u.getLogin(),"UTF-8")) //$NON-NLS-1$ //$NON-NLS-2$
        			.append("&password=").append(URLEncoder.encode(u.getPassword(),"UTF-8")) //$NON-NLS-1$ //$NON-NLS-2$
        			.toString());
		// The body is built from translated fragments joined with fixed punctuation and line
		// breaks, and it embeds the login, password and confirmation URL.
		String content = new StringBuffer()
			.append(translator.translate("You (or someone from your address) requested to be registered as a [Client] user of [Supplier]", client.getOrg().getName(), sd.getClientLabel().toLowerCase()))
			.append('\n')
			.append(translator.translate("Your account details")).append(":\n   ")
			.append(translator.translate("Login")).append(": ").append(u.getLogin()).append("\n   ")
			.append(translator.translate("Password")).append(": ").append(u.getPassword()).append("\n\n")
			.append(translator.translate("Please confirm your registration by using following link")).append("\n   ")
			.append(confirmationURL).append("\n\n\n")
			.append(translator.translate("If you do not confirm your registration your profile will be removed in 24 hours")).append(".\n")
			.append(translator.translate("You can change your password using the menu option")).append(' ')
			.append(translator.translate("Manage")).append(" > ").append(translator.translate("My Profile")).append("\n\n")
			.append(translator.translate("If you did not request to register just ignore this Email")).append('\n')
			.toString();
		
		com.selsarel.email.Utils.composeAndSendMessage(toAddr, fromFiled, subject, content, "text/plain"); //$NON-NLS-1$
	}
	
	/**
	 * Unlike addClientUser, this method takes no Role and performs no permission check. It always
	 * copies the default user's flags and category options rather than another user's.
	 */
	static public void addNewClientUser(ClientUser cu) throws HibernateException, Utils.InvalidInputException
	{
		ClientOrganisation client = cu.getClientOrg();
		Organisation supplier = client.getSupplier();

		User user = cu.getUser();

		if(SessionUtils.isLoginInUse(user.getLogin(), supplier)) {
			throw new Utils.InvalidInputException("The login you specified is already in use. Please choose another one.", cu);
		}
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			DefaultClientUser dcu = DefaultClientUser.get(cu.getClientOrg());
			// The createUsers, enterReqs, commitProps and approveReqs settings are taken from the
			// organisation's DefaultClientUser, overriding whatever values cu carried in.
			user.setCreateUsers(dcu.getCreateUsers());
			cu.setEnterReqs(dcu.getEnterReqs());
			cu.setCommitProps(dcu.getCommitProps());
			cu.setApproveReqs(dcu.getApproveReqs());
			
			if(user.getType() == 10 || user.getType() == 20 || user.getType() == 50) {
				user.getOrg().incUserCount();
				// Here the organisation count is updated before the user is saved, and the
				// organisation is evicted first and then re-attached through update.
				session.evict(user.getOrg());
				session.update(user.getOrg());
			}
			
			session.save(user);
			session.save(cu);
			
			/* Copy the default client user's category options */
			List ccoList = CategoryOptions.getOptions(dcu, supplier);
			if (ccoList != null) {
				for (Iterator it = ccoList.iterator(); it.hasNext(); ) {
					CategoryOptions co = (CategoryOptions)it.next();
					session.evict(co);
					co.setUser(cu.getUser());
					co.setId(null);
					session.save(co);
				}
			}
			
			tx.commit();
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
	}
	
	public static void updateClientUser(ClientUser cu, Role role) throws HibernateException
	{
		PermissionsCheck.checkModifyPermission(role, cu);
		// The event is built only after safeUpdate returns. If safeUpdate throws a
		// HibernateException, no UUPD event is queued.
		HibernateUtil.safeUpdate(cu);
		UserEvent evt = new UserEvent("UUPD", role, cu.getUser());
		evt.setExtraId(cu.getUser().getId());
		EventQueue.getQueue().enqueueEvent(evt);		
	}

	public static void deleteClientUser(ClientUser cu, Role role) throws HibernateException
	{
		PermissionsCheck.checkModifyPermission(role, cu);
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateUtil.currentSession();
			tx = session.beginTransaction();
			User user = cu.getUser();
			/* If user was self-registered - delete. If added by supplier - mark as deleted */
			if(user.getType() == 30)
			{
				session.delete(cu);
				// The user's option rows are bulk-deleted by user id between removing the
				// ClientUser link and removing the User itself.
				session.delete("from com.selsarel.da.CategoryOptions co where co.user.id=?", user.getId(), Hibernate.INTEGER);
				session.delete(user);
			}
			else
			{
				if(user.getType() == 10 || user.getType() == 20 || user.getType() == 50) {
					user.getOrg().decUserCount();
					session.update(user.getOrg());
				}
				// For every type except 30 the User and ClientUser rows are kept. Only the type
				// changes to 40, after the count is decremented for types 10, 20 or 50.
				user.setType(40);
				session.update(cu.getUser());
			}
			tx.commit();
		} catch (HibernateException he) {
			if(tx != null) tx.rollback();
			throw he;
		}
		// The extra text is the user's login and the organisation name joined by a slash, for
		// example "u1/Org A". It is read from the in-memory objects, so it is still available
		// after a hard delete.
		UserEvent evt = new UserEvent("UDC", role, cu.getUser());
		evt.setExtra(new StringBuffer().append(cu.getUser().getLogin()).append('/').append(cu.getClientOrg().getOrg().getName()).toString());
		EventQueue.getQueue().enqueueEvent(evt);		
	}	
	
	public static void addClientComment(ClientComment comment, Role role) throws HibernateException
	{
		// Permission is checked against the client organisation the comment belongs to, and the
		// comment is then saved through safeSave.
		PermissionsCheck.checkModifyPermission(role, comment.getClient());
		HibernateUtil.safeSave(comment);
	}
}
