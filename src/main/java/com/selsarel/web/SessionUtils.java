/*
 * Authenticates web users and keeps their Role in the HTTP session. The role comes first from the
 * session "role" attribute. Failing that, it comes from a credential cookie named "sid" plus a
 * supplier id, decoded by Encoder and checked against the database through login. Failing that, it
 * comes from a one-shot remote-login cookie whose value is a key into RemoteLoginQueue. When none
 * of these yields a role, checkLogin sets a relogin flag and redirects. The checkSupplier,
 * checkManager, checkClient and checkSupplierOrClient methods then restrict the accepted role
 * classes.
 */
package com.selsarel.web;

import com.selsarel.ClientUserRole;
import com.selsarel.HibernateUtil;
import com.selsarel.ManagerUserRole;
import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.customviews.RemoteLoginQueue;
import com.selsarel.da.ClientUser;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.util.Encoder;
import com.selsarel.util.Params;
import com.selsarel.web.supplier.SupplierUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

/**
 * Shared client/supplier session parameters/utilities
 */
public class SessionUtils {
  /**
   * Only static members are used, so instances are never created.
   */
  private SessionUtils() {
  }

  /**
   * Session attribute, indicating a relogin failure.
   */
  public static final String RELOGIN = "relogin";

  /**
   * The credential cookie name is this prefix followed by the supplier id; with no supplier id it
   * is the prefix alone.
   */
  public static final String IDENTIFIER_COOKIE_NAME = "sid";
  public static final String SUPPLIER_ID = "supplier_id";
  public static final String ROLE = "role";
  /**
   * 365 * 24 * 3600 = 31,536,000 seconds, used as the cookie max age for remembered logins.
   */
  public static final int LONGTIME = 365 * 24 * 3600;

  
  /**
   * Holds the key of a role saved in RemoteLoginQueue; the name is matched case-insensitively and
   * the cookie is expired as soon as it is read.
   */
  public static String REMOTE_COOKIE_NAME = "rapxRemoteID";

  /**
   * Names are copied to a list first so attributes are not removed while the session's own
   * enumeration is being walked.
   */
  protected static void cleanSession(HttpSession session) {
    Enumeration names = session.getAttributeNames();
    List l = new ArrayList();
    for (; names != null && names.hasMoreElements(); ) {
      l.add(names.nextElement());
    }
    for (Iterator iterator = l.iterator(); iterator.hasNext();) {
      session.removeAttribute((String) iterator.next());
    }
  }

  /**
   * A null cookie array gives an empty map; if two cookies share a name, the later one replaces
   * the earlier.
   */
  public static Map asMap(Cookie[] cookies) {
    Map m = new HashMap();
    if (cookies != null) {
      for (int i = 0; i < cookies.length; i++) {
        m.put(cookies[i].getName(), cookies[i]);
      }
      return m;
    } else {
      return m;
    }
  }

  /**
   * Adds the supplier id, which selects the credential cookie name, to the login, password and
   * autologin flag.
   */
  public static class Credentials extends Encoder.Credentials {
    private String supplierId;

    public String getSupplierId() {
      return supplierId;
    }

    public void setSupplierId(String supplierId) {
      this.supplierId = supplierId;
    }

    public Credentials(String login, String password, boolean autologin, String supplierId) {
      super(login, password, autologin);
      this.supplierId = supplierId;
    }

    /**
     * A null cr leaves login, password and autologin as the superclass defaults and only stores
     * the supplier id.
     */
    public Credentials(Encoder.Credentials cr, String supplierId) {
      if (cr != null) {
        setLogin(cr.getLogin());
        setPassword(cr.getPassword());
        setAutologin(cr.isAutologin());
      }
      this.supplierId = supplierId;
    }
  }

  /**
   * Role classes resolved lazily by loadClass on first use and reused afterwards.
   */
  static Class supplierUserRoleClass = null;
  static Class managerUserRoleClass = null;
  static Class clientUserRoleClass = null;

  /**
   * Returns supplier role in the session, or supplier role from cookies, or NULL if none of both
   */
  public static Role checkSupplier(HttpServletRequest req, HttpServletResponse res, String failureUrl) throws HibernateException, IOException {
    // loadClass with false returns the array's component type, so roleClass is SupplierUserRole
    // itself.
    Class roleClass = supplierUserRoleClass != null ? supplierUserRoleClass : (supplierUserRoleClass = loadClass("[Lcom.selsarel.SupplierUserRole;", false));
    return checkUserType(req, res, roleClass, failureUrl);
  }
  
  /**
   * Returns manager role in the session, or manager role from cookies, or NULL if none of both
   */
  public static Role checkManager(HttpServletRequest req, HttpServletResponse res, String failureUrl) throws HibernateException, IOException {
    Class roleClass = managerUserRoleClass != null ? managerUserRoleClass : (managerUserRoleClass = loadClass("[Lcom.selsarel.ManagerUserRole;", false));
    return checkUserType(req, res, roleClass, failureUrl);
  }  
  
  /**
   * Returns client role in the session, or client role from cookies, or NULL if none of both
   */
  public static Role checkClient(HttpServletRequest req, HttpServletResponse res, String failureUrl) throws HibernateException, IOException {
    Class roleClass = clientUserRoleClass != null ? clientUserRoleClass : (clientUserRoleClass = loadClass("[Lcom.selsarel.ClientUserRole;", false));
    return checkUserType(req, res, roleClass, failureUrl);
  }

  public static Credentials getCredentials(HttpServletRequest req) {
    return getCredentials(req, false);
  }
  
  /**
   * With the flag set, a missing supplier_id cookie means no credentials; otherwise the id becomes
   * "" and the cookie looked up is plain "sid".
   */
  public static Credentials getCredentials(HttpServletRequest req, boolean bUseSupplierCookie) {
    Map cookies = asMap(req.getCookies());
    Cookie supId = (Cookie) cookies.get(SUPPLIER_ID);
    if (bUseSupplierCookie && supId == null) {
      return null;
    }  
    String supplierId = supId != null ? supId.getValue() : "";
    return getCredentials(req, supplierId);
  }

  /**
   * Returns user login/password from the cookie, or null
   */
  public static Credentials getCredentials(HttpServletRequest req, String supplierId) {
    Map cookies = asMap(req.getCookies());
    Cookie id = (Cookie) cookies.get(new StringBuffer().append(IDENTIFIER_COOKIE_NAME).append(supplierId).toString());
    if (id != null) {
      // If Encoder cannot decode the cookie value, the result is null just as if the cookie were
      // absent.
      Encoder.Credentials cr = Encoder.unHash(id.getValue());
      return cr != null ? new Credentials(cr, supplierId) : null;
    }
    return null;
  }
  
  /**
   * Returns user role from the session, from cookies, or NULL if none
   */
  public static Role checkLogin(HttpServletRequest req, HttpServletResponse res, String failureUrl) throws IOException, HibernateException {
    // Lookup order is session role, then credential cookies, then the remote-login key; the first
    // that yields a role wins.
    HttpSession session = req.getSession();
    Object roleAtt = session.getAttribute("role");
    if (roleAtt != null && roleAtt instanceof Role) {
      return (Role) roleAtt;
    } else {
      // Requires the supplier_id cookie, so credentials without it are ignored here.
      Credentials cr = getCredentials(req, true);
      if (cr != null) {
        Role role = login(cr.getLogin(), cr.getPassword(), cr.getSupplierId());
        if (role != null) {
          // Earlier attributes are dropped before the new role is stored, and the cookies are
          // rewritten without a max age.
          cleanSession(session);
          session.setAttribute("role", role);
          setCookies (res, cr);
          return role;
        }
      } 
    }
    if(RemoteLoginQueue.isInitialized()){
        // The remote cookie is expired by this call even when the key maps to no saved role.
        String key = grabRemoteLoginCookie(req,res);
        if(key != null){
            Role role = revokeSavedRole(key);
            if( role != null) {
                session.setAttribute("role", role);
                return role;
            }
        }        
    }
      
    // The flag lets isRelogin report the failure once on the target page; callers must stop on a
    // null return because a redirect has already been sent.
    session.setAttribute(RELOGIN, "true");
    res.sendRedirect(failureUrl);
    return null;
  }
  
  /**
   * Returns the first matching cookie's value and in the same step adds a replacement with path
   * "/" and max age 0, so the browser drops it and the key can be read only once.
   */
  public static String grabRemoteLoginCookie(HttpServletRequest request, HttpServletResponse response){
      Cookie[] cookies = request.getCookies();
      
      if(cookies==null || cookies.length <=0)
          return null;
      
      for (int i=0; i<cookies.length;i++) {
        String name = cookies[i].getName();
        if(name.equalsIgnoreCase(REMOTE_COOKIE_NAME)){
            Cookie toExpire = new Cookie(REMOTE_COOKIE_NAME, cookies[i].getValue());
            toExpire.setPath("/");
            toExpire.setMaxAge(0);
            response.addCookie(toExpire);
            return toExpire.getValue();            
        }
      }
      return null;
  }
  
  /**
   * Reports the flag set by checkLogin and clears it, so only the first call after a failure
   * returns true.
   */
  public static boolean isRelogin(HttpSession session) {
    Object relogin = session.getAttribute(RELOGIN);
    if (relogin != null) {
      session.removeAttribute(RELOGIN);
      return true;
    }
    return false;
  }

  public static void setCookieSupplierId(HttpServletResponse res, String supplierId) {
    res.addCookie(new Cookie(SUPPLIER_ID, supplierId));
  }
  /**
   * Sets the cookies
   */
  public static void setCookies(HttpServletResponse res, String login, String password, boolean bAutologin, String supplierId) {
    Credentials cr = new Credentials(login, password, bAutologin, supplierId) ;
    setCookies (res, cr, false);    
  }

  public static void setCookies(HttpServletResponse res, Credentials cr) {
    setCookies (res, cr, false);
  }
  
  public static void removeIdCookie(HttpServletResponse res, String supId) {
    Cookie id = new Cookie(new StringBuffer().append(IDENTIFIER_COOKIE_NAME).append(supId).toString(), "");
    id.setMaxAge(0);
    res.addCookie(id);
  }


  /* Sets the cookies */
  public static void setCookies(HttpServletResponse res, Credentials cr, boolean bLongTime) {
    String value = cr != null && cr.getLogin() != null ? Encoder.makeHash(cr) : "";
    Cookie id = new Cookie(new StringBuffer().append(IDENTIFIER_COOKIE_NAME).append(cr.getSupplierId()).toString(), value);
    if (bLongTime) {
      id.setMaxAge(LONGTIME);
    }
    res.addCookie(id);
    if (cr != null) {
      setCookieSupplierId(res, cr.getSupplierId());
    }
  }

  public static void setCookiesForALongTime(HttpServletResponse res, String username, String password, String supplierId) {
    Credentials cr = new Credentials(username, password, true, supplierId);
    setCookies(res, cr, true);
  }

  /**
   * True whenever the credential cookie for this supplier is present, whatever lifetime it was set
   * with; a null supplier id checks plain "sid".
   */
  public static boolean hasLongTimeCookies(HttpServletRequest req, String supplierId) {
    if (supplierId == null) {
      supplierId = "";
    }
    Map cookies = asMap(req.getCookies());
    Cookie id = (Cookie) cookies.get(new StringBuffer().append(IDENTIFIER_COOKIE_NAME).append(supplierId).toString());
    return id != null ? true : false;
  }

  public static Role login(String user, String password) throws HibernateException {
    return login(user, password, (Organisation) null);
  }

  /**
   * A given supplier id must name an organisation with supplier data, otherwise null is returned
   * without trying a manager login; a null id tries only managers.
   */
  public static Role login(String user, String password, String supplierId) throws HibernateException {
    if (supplierId != null) {
      Organisation supplier = Organisation.get(supplierId);
      if (supplier != null && supplier.getSupplierData() != null) {
        return login(user, password, supplier);
      } else {
        return null;
      }
    } else {
      return login(user, password, (Organisation) null);
    }
  }

  /**
   * With no supplier, only users without an organisation match and become ManagerUserRole. With a
   * supplier, users of that organisation with type 10 or 30 are tried first, then client users of
   * client organisations belonging to that supplier. Login and password are compared directly in
   * the query, and uniqueResult throws if more than one row matches.
   */
  public static Role login(String login, String password, Organisation supplier) throws HibernateException {
    Role role = null;
    Session session = HibernateUtil.currentSession();
    try {
      if (supplier == null) {
        Query q = session.createQuery("select u from com.selsarel.da.User u where u.org.id is NULL and u.login=:login and u.password=:password");
        q.setString("login", login);
        q.setString("password", password);
        User u = (User) q.uniqueResult();
        if (u != null) {
          role = new ManagerUserRole(u);
        }
      }
      if (role == null) {
        if (supplier != null) {
          Query q = session.createQuery("select u from com.selsarel.da.User u  inner join fetch u.org  where u.org.id=:orgId and u.login=:login and u.password=:password and (u.type=:type1 or u.type=:type2)");
          q.setInteger("orgId", supplier.getId());
          q.setString("login", login);
          q.setString("password", password);
          q.setInteger("type1", 10);
          q.setInteger("type2", 30);
          User u = (User) q.uniqueResult();
          if (u != null) {
            role = new SupplierUserRole(u);
          }
          if (role == null) {
            q = session.createQuery("select cu from com.selsarel.da.ClientUser cu  inner join fetch cu.user u  inner join fetch cu.clientOrg co  inner join fetch co.org o  inner join fetch co.supplier sup where sup.id=:orgId and u.login=:login and u.password=:password and (u.type=:type1 or u.type=:type2)");
            q.setInteger("orgId", supplier.getId());
            q.setString("login", login);
            q.setString("password", password);
            q.setInteger("type1", 10);
            q.setInteger("type2", 30);
            ClientUser cu = (ClientUser) q.uniqueResult();
            if (cu != null) {
              role = new ClientUserRole(cu);
            }
          }
        }
      }
    } catch (HibernateException he) {
      throw he;
    }
    return role;
  }

  public static Role getRoleExternal(HttpServletRequest request) throws HibernateException, UnsupportedEncodingException{
      Principal pr = request.getUserPrincipal();
      if(pr != null){
          return null;
      }
      return null;
  }  
  
  /**
   * Checks security on user for Supplier and ClientUserRoles
   */
  public static Role checkSupplierOrClient(HttpServletRequest req, HttpServletResponse res, String failureUrl) throws HibernateException, IOException {
    // checkLogin has already redirected when it returns null; any role other than a supplier or
    // client role, including subclasses, is redirected here too.
    Role role = checkLogin(req, res, failureUrl);
    if (role != null) {
      Class supplierClass = supplierUserRoleClass != null ? supplierUserRoleClass :
        (supplierUserRoleClass = loadClass("[Lcom.selsarel.SupplierUserRole;", false));
      if (!supplierClass.isAssignableFrom( role.getClass())) {
        Class clientClass = clientUserRoleClass != null ? clientUserRoleClass : (clientUserRoleClass = loadClass("[Lcom.selsarel.ClientUserRole;", false));
        if (!clientClass.isAssignableFrom( role.getClass())) {
          res.sendRedirect(failureUrl);
          return null;
        }
      }
      return role;
    }
    return null;
  }


  /**
   * Checks security on user for Supplier and ClientUserRoles and Manager
   */
  public static Role checkSupplierOrClientOrManager(HttpServletRequest req, HttpServletResponse res, String failureUrl) throws HibernateException, IOException {
    // Accepts any role that checkLogin finds.
    return checkLogin(req, res, failureUrl);
  }
  
  /**
   * isAssignableFrom also accepts subclasses of roleClass; a role of another type causes a
   * redirect to failureUrl.
   */
  public static Role checkUserType(HttpServletRequest req, HttpServletResponse res, Class roleClass, String failureUrl) throws HibernateException, IOException {
    Role role = checkLogin(req, res, failureUrl);
    if (role != null) {
      if (roleClass.isAssignableFrom(role.getClass())) {
        return role;
      } else {
        res.sendRedirect(failureUrl);
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Runs in its own transaction, rolled back and rethrown on error. Only existence is tested, with
   * no user-type filter, unlike login: users without an organisation when supplier is null,
   * otherwise users of that organisation and then client users of its client organisations.
   */
  public static boolean isLoginInUse(String login, Organisation supplier) throws HibernateException {
    Session session = HibernateUtil.currentSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      boolean inUse = false;
      if (supplier == null) {
        inUse = session.iterate("select u from com.selsarel.da.User u where u.org.id is NULL and u.login=?", login, Hibernate.STRING).hasNext();
      }
      if (!inUse && supplier != null) {
        inUse = session.iterate("select u from com.selsarel.da.User u  where u.org.id=? and u.login=?", new Object[]{supplier.getId(), login}, new Type[]{
            Hibernate.INTEGER, Hibernate.STRING}).hasNext();
        if (!inUse) {
          inUse = session.iterate("select cu from com.selsarel.da.ClientUser cu  inner join cu.user u  inner join cu.clientOrg co where co.supplier.id=? and u.login=?", new Object[]{supplier.getId(), login}, new Type[]{
              Hibernate.INTEGER, Hibernate.STRING}).hasNext();
        }
      }
      tx.commit();
      return inUse;
    } catch (HibernateException he) {
      if (tx!=null)
        tx.rollback();
      throw he;
    }
  }

  /**
   * Returns user role from the session, or NULL, fresh data
   */
  public static Role getRole(HttpSession session) throws HibernateException {
    // Returns the session's own Role object after refresh() reloads its data, or null if the
    // attribute is missing or not a Role.
    Object o = session.getAttribute("role");
    if (o instanceof Role) {
      Role role = (Role) o;
      role.refresh();
      return role;
    }else{
        return null;
    }
  }

  /**
   * Get anonymous role or null
   */
  public static Role getAnonymousRole(HttpServletRequest request) throws HibernateException, UnsupportedEncodingException {
    // The supplier is resolved from the request by SupplierUtils; no supplier means no anonymous
    // role.
    SupplierData sd = SupplierUtils.getSupplier(request);
    if (sd != null) {
      return sd.getAnonymousRole();
    } else {
      return null;
    }
  }
  
  /**
   * A null role gives the fallback URL. Otherwise the supplier's logout URL is used, with a blank
   * value treated as missing. After that come the processed home URL and finally the fallback URL.
   */
  public static String getLogoutURL(Role role) throws HibernateException {
       String logoutUrl = Params.getInstance().getFallbackURL();
        if(role!=null){
            Organisation supplier = role.getHostOrg();
            logoutUrl = supplier.getSupplierData().getLogoutUrl();
            if (logoutUrl != null && logoutUrl.trim().equals("")) {
              logoutUrl = null;
            }
            if (logoutUrl == null) {
              logoutUrl = SupplierUtils.processUrl(supplier.getHomeURL());
              logoutUrl = logoutUrl != null ? logoutUrl : Params.getInstance().getFallbackURL();
            }         
        }
        return logoutUrl;
  }
  
  
  /**
   * Clears the session attributes and the remote login cookie, returns logout/redirect url for this user
   */
  public static String logout(HttpServletRequest request, HttpServletResponse response) throws HibernateException {
    HttpSession session = request.getSession();
    // The role is read before the session is cleared so its logout URL can still be computed.
    Role role = getRole(session);
    cleanSession(session);
    grabRemoteLoginCookie(request, response);
    return getLogoutURL(role);    
  }
  
  /**
   * Synchronized on the class, so saving and revoking queue entries never run at the same time
   * through these methods.
   */
  public static synchronized String saveRoleForLater(Role role){
      return RemoteLoginQueue.getQueue().saveRoleForLater(role);
  }
  
  public static synchronized Role revokeSavedRole(String roleid) {
      return RemoteLoginQueue.getQueue().revokeSavedRole(roleid);
  }
  
  // Loads a class by name; unless elementType is set, returns the component type of the named array class
  static Class loadClass(String className, boolean elementType) {
    try {
      Class c = Class.forName(className);
      return elementType ? c : c.getComponentType();
    }
    catch (ClassNotFoundException e) {
      // The checked exception becomes an Error with the cause attached, so the role checks need no
      // handler for it.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

}
