/*
 * Converts between the web-service data objects and the persistent domain objects of one supplier
 * organisation, with no state of its own. The lookup methods turn incoming web-service references
 * (user, organisation, request, category, priority, type, status) into domain objects of that
 * supplier, mostly trying a name first and a second key after it. Each overload that takes a
 * message passes its result to checkNull, so a missing entity becomes a RemoteException naming the
 * value that was looked up. The export methods work the other way, copying domain fields into new
 * web-service objects, and the request and list exporters are built from the single-object
 * exporters.
 */
package com.selsarel.webservice.rrt.server;

import com.selsarel.da.Category;
import com.selsarel.da.ClientCategory;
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
import com.selsarel.tree.CategoryTree;
import com.selsarel.tree.TreeNode;
import com.selsarel.webservice.rrt.Categories;
import com.selsarel.webservice.rrt.Organisations;
import com.selsarel.webservice.rrt.RequestComment;
import com.selsarel.webservice.rrt.RequestCustomFields;
import com.selsarel.webservice.rrt.RequestVote;
import com.selsarel.webservice.rrt.Users;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.sf.hibernate.HibernateException;

public class Utils {

    /**
     * Returns null when u is null. A login, when given, wins over the id: it is resolved among
     * supplier and client users, and a non-zero id must then name the same user; e.g. login
     * resolving to id 7 with u.getId() 9 throws, while id 0 counts as "not given". Without a login
     * the user is found by id and then checked against the supplier.
     */
    public static User lookupUserByIdOrLogin(Organisation supplier, com.selsarel.webservice.rrt.User u, String fieldname) throws RemoteException, HibernateException {
        User user = null;
        if (u!=null) {
            if (u.getLogin()!=null) {
                user = lookupUserByLogin(supplier,u.getLogin());
                checkNull(user,new StringBuffer().append(fieldname).append(" not found by login '").append(u.getLogin()).append('\'').toString());
                // user cannot be null here, because checkNull has already thrown if it was.
                if ((u.getId()!=0)&&(user.getId().intValue()!=u.getId())) {
                    throw new RemoteException(new StringBuffer().append(fieldname).append(": Both user login and user id have been specified, but they refer to different users").toString());
                }
            } else {
                user = lookupUserById(u);
                checkNull(user,new StringBuffer().append(fieldname).append(" not found.").toString(),u.getId());
                // The id lookup takes no supplier, so this check limits the result to the
                // supplier's own users and its client users.
                checkSupplier(supplier, user, fieldname);
            }
        }
        return user;
    }

    public static User lookupUserById(com.selsarel.webservice.rrt.User u) throws HibernateException {
        return u!=null ? User.getById(u.getId()) : null;
    }

    /**
     * Same lookup, but a miss throws with the login appended in parentheses, e.g. "Author not
     * found (bob)".
     */
    public static User lookupUserByLogin(Organisation supplier, String login, String message) throws HibernateException, RemoteException {
        User u = lookupUserByLogin(supplier,login);
        checkNull(u,message,login);
        return u;
    }

    /**
     * Supplier users are searched before client users, so a supplier login hides a client user
     * with the same login. A null login returns null without asking the supplier.
     */
    public static User lookupUserByLogin(Organisation supplier, String login) throws HibernateException {
        User user = null;
        if (login!=null) {
            user = supplier.getSupplierUserByLogin(login);
            if (user==null) {
                ClientUser cu = supplier.getClientUserByLogin(login);
                if (cu!=null) {
                    user = cu.getUser();
                }
            }
        }
        return user;
    }

    public static Organisation lookupOrg(com.selsarel.webservice.rrt.Organisation o) throws HibernateException {
        return o!=null ? Organisation.get(o.getId()) : null;
    }

    /**
     * Requests are found by their number within the supplier, not by database id.
     */
    public static Request lookupRequest(Organisation supplier, com.selsarel.webservice.rrt.Request r) throws HibernateException {
        return r!=null ? supplier.getRequestByNo(r.getNumber()) : null;
    }

    public static Category lookupCategory(Organisation supplier, String categoryName, String message) throws HibernateException, RemoteException {
        Category c = lookupCategory(supplier,categoryName);
        checkNull(c,message,categoryName);
        return c;
    }

    /**
     * Tries the string as a plain category name first. If that fails, it is read as a
     * slash-separated path from the root of the supplier's category tree, and if the path also
     * fails, the raw string goes to supplier.getCategory.
     */
    public static Category lookupCategory(Organisation supplier, String categoryName) throws HibernateException {
        if (categoryName==null)
            return null;
        Category c = supplier.getCategoryByName(categoryName);
        if (c!=null) {
            return c;
        } else {
            // this is a full path, must be tokenized by final nodes...
            StringTokenizer st = new StringTokenizer(categoryName,"/");

            // tokenize path categories
            List fullPath = new ArrayList();
            while (st.hasMoreTokens()) {
                String name = st.nextToken();
                //take into account escaped / at the end
                while (name.endsWith("\\")&&st.hasMoreTokens()) {
                    // For "A\/B/C" the tokens are "A\", "B", "C". The trailing backslash is
                    // dropped and the next token joined with a slash, giving [A/B, C], which
                    // undoes the escaping done by exportCategory.
                    name = new StringBuffer().append(name.substring(0,name.length()-1)).append('/').append(st.nextToken()).toString();
                }
                fullPath.add(name);
            }
            //findcategory recursively
            try {
                CategoryTree tree = CategoryTree.getTreeForSupplier(supplier);
                List children = tree.getRoot().getChildren();
                // The search starts at the children of the root, so the first path element must be
                // a top-level category.
                c=findCategory(children,fullPath,0);
            }
            catch (Exception e) {
                // Any failure while building or searching the tree reaches callers as a
                // HibernateException.
                throw new HibernateException(e);
            }
        }
        // Reached only after the path search, since a direct name hit returned early.
        if (c==null)
            c=supplier.getCategory(categoryName);
        return c;
    }

    /**
     * Matches path element i against the children of the current node, then descends into the
     * first child whose name matches. It never tries a later sibling with the same name. Returns
     * null when no child matches at some level. An empty path makes l.get(0) throw, and
     * lookupCategory wraps that as HibernateException.
     */
    private static final Category findCategory(List children, List l, int i) {
        String name = (String) l.get(i);

        // iterate through the children of the current node
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            TreeNode node = (TreeNode) iter.next();
            Category cat = (Category) node.getData();
            if (cat.getName().equals(name)) {
                if (i==l.size()-1)
                    return cat;
                else
                    return findCategory(node.getChildren(),l,i+1);
            }
        }
        return null;
    }

    public static Priority lookupPriority(Organisation supplier, String priority, String message) throws HibernateException, RemoteException {
        Priority p = lookupPriority(supplier,priority);
        checkNull(p,message,priority);
        return p;
    }

    /**
     * The name is tried first, then the same string goes to getPriority. Unlike lookupCategory, a
     * null argument is passed on to the supplier.
     */
    public static Priority lookupPriority(Organisation supplier, String priority) throws HibernateException {
        Priority p = supplier.getPriorityByName(priority);
        if (p==null)
            p = supplier.getPriority(priority);
        return p;
    }

    public static RequestType lookupRequestType(Organisation supplier, String requestType, String message) throws HibernateException, RemoteException {
        RequestType rt = lookupRequestType(supplier,requestType);
        checkNull(rt,message,requestType);
        return rt;
    }

    /**
     * The name is tried first, then the same string goes to getRequestType.
     */
    public static RequestType lookupRequestType(Organisation supplier, String requestType) throws HibernateException {
        RequestType rt = supplier.getRequestTypeByName(requestType);
        if (rt==null)
            rt = supplier.getRequestType(requestType);
        return rt;
    }

    public static RequestStatus lookupRequestStatus(Organisation supplier, String requestStatus, String message) throws HibernateException, RemoteException {
        RequestStatus rs = lookupRequestStatus(supplier,requestStatus);
        checkNull(rs,message,requestStatus);
        return rs;
    }

    /**
     * The name is tried first, then the same string is tried as a status code.
     */
    public static RequestStatus lookupRequestStatus(Organisation supplier, String requestStatus) throws HibernateException {
        RequestStatus rs = supplier.getRequestStatusByName(requestStatus);
        if (rs==null)
            rs = supplier.getRequestStatusByCode(requestStatus);
        return rs;
    }

    public static com.selsarel.webservice.rrt.User exportUser(Organisation supplier, User user, boolean exportOrg) {
    	// Same as the four-argument form with exportPassword false.
    	return exportUser(supplier, user, exportOrg, false);
    }

    /**
     * The organisation is exported only when exportOrg is set and the password only when
     * exportPassword is set. The type is written as the Filter name and left unset when fromInt
     * finds no Filter. user.getGmt() must not be null.
     */
    public static com.selsarel.webservice.rrt.User exportUser(Organisation supplier, User user, boolean exportOrg, boolean exportPassword) {
        if (user==null)
            return null;

        com.selsarel.webservice.rrt.User u = new com.selsarel.webservice.rrt.User();
        u.setId(user.getId().intValue());
        u.setLogin(user.getLogin());
        if (exportOrg)
            u.setOrg(exportOrg(supplier, user.getOrg()));
        u.setFullName(user.getFullName());
        u.setEmail(user.getEmail());
        u.setPhone(user.getPhone());
        u.setGmtOffset(user.getGmt().getOffset());
        if (exportPassword)
        	u.setPassword(user.getPassword());
        User.Filter f = User.Filter.fromInt(user.getType());
        if (f!=null)
            u.setType(f.getName());
        return u;
    }

    /**
     * Same as exportUser with exportOrg true, so the user's organisation is nested in the result.
     */
    public static com.selsarel.webservice.rrt.User exportUser(Organisation supplier, User user) {
        return exportUser(supplier, user, true);
    }
    public static com.selsarel.webservice.rrt.Organisation exportOrg(Organisation supplier, Organisation org) {
        if (org==null)
            return null;
        com.selsarel.webservice.rrt.Organisation o = new com.selsarel.webservice.rrt.Organisation();
        o.setId(org.getId().intValue());
        o.setName(org.getName());
        o.setAddress(org.getAddress());
        o.setEmail(org.getEmail());
        o.setPhone(org.getPhone());
        o.setHomeURL(org.getHomeURL());
        o.setGmtOffset(org.getGmt().getOffset());
        // customer is true whenever the organisation's id differs from the supplier's; e.g.
        // supplier 3 exporting org 3 gives false, and org 5 gives true.
        o.setCustomer(!supplier.getId().equals(org.getId()));
        return o;
    }
    public static com.selsarel.webservice.rrt.Category exportCategory(Category cat) {
        if (cat==null)
            return null;

        com.selsarel.webservice.rrt.Category c = new com.selsarel.webservice.rrt.Category();
        c.setDescription(cat.getDescription());
        boolean z=false;
        // Only a restriction value of 1 means restricted; every other value exports as false.
        if (cat.getRestriction()==1)z=true;
        c.setRestricted(z);
        //build the full path name from the category up to the root
        String res="";
        Category c1=cat;
        while (!(c1.isRoot())) {
            String name = c1.getName();
            // Slashes inside a name become "\/" so lookupCategory can split the path again; e.g.
            // category "A/B" under top-level "X" gives "/X/A\/B". The root's own name never
            // appears.
            name = name.replaceAll("/","\\\\/");
            // Prepending while walking upward leaves the path in root-first order.
            res = new StringBuffer("/").append(name).append(res).toString();
            c1=c1.getParent();
        }
        c.setFullpath(res);
        return c;
    }

    /**
     * Author, enteredBy, resolution author and responsible user are exported with their
     * organisations. Priority, type and status are dereferenced directly, so the request must have
     * all three.
     */
    public static com.selsarel.webservice.rrt.Request exportRequest(Request req) throws HibernateException {
        if (req==null)
            return null;

        com.selsarel.webservice.rrt.Request r = new com.selsarel.webservice.rrt.Request();
        r.setTitle(req.getTitle());
        r.setDescription(req.getDescription());
        r.setAuthor(exportUser(req.getSupplier(), req.getAuthor()));
        r.setCategory(exportCategory(req.getCategory()));
        r.setCustomFields(exportCustomFields(req));
        r.setDiscussion(new Boolean(req.isDiscussion()));
        r.setEnteredBy(exportUser(req.getSupplier(), req.getEnteredBy()));
        r.setEstimatedCost(req.getEstimateCost());
        r.setFaq(new Boolean(req.isFaq()));
        r.setInternalSupplierReferenceID(req.getInternalSupRefId());
        r.setPerceivedValue(req.getPerceivedValue());
        r.setPriority(req.getPriority().getName());
        r.setPriv(req.isPriv());
        r.setRequiredByDate(req.getRequiredByDate());
        r.setResolution(req.getResolution());
        r.setResolutionAuthor(exportUser(req.getSupplier(), req.getResolutionUser()));
        r.setResolutionDate(req.getResolutionDate());
        r.setResponsibleUser(exportUser(req.getSupplier(), req.getResponsibleUser()));
        r.setType(req.getType().getName());
        r.setNumber(req.getNo());
        r.setClosedDate(req.getClosedDate());
        r.setCreatedTimestamp(req.getTimestamp());
        r.setSupplierReviewDate(req.getSupplierReviewDate());
        r.setUpdateTimestamp(req.getUpdateTimestamp());
        r.setVotesCount(req.getVotesCount());
        r.setStatus(req.getStatus().getName());
        return r;
    }

    /**
     * Returns null only for a null request. A request without custom field values gets an empty
     * RequestCustomFields. Otherwise each active custom field of the supplier is keyed by its
     * title and given the value stored under the field's number.
     */
    public static RequestCustomFields exportCustomFields(Request req) throws HibernateException {

        if (req==null) {
            return null;
        }

        RequestCustomFieldValue cfv = req.getCustomFieldValue();
        RequestCustomFields rcf = new RequestCustomFields();
        if (cfv!=null) {
            List cfList = CustomField.getCustomFieldsForRequestsActive(req.getSupplier().getId());
            Iterator iter = cfList.iterator();
            while (iter.hasNext()) {
                CustomField cf = (CustomField) iter.next();
                if (cf!=null) {
                    rcf.setField(cf.getTitle(), cfv.getCFValue(cf.getNumber()));
                }
            }
            return rcf;
        }
        return rcf;
    }

    /**
     * comment must not be null; its author is exported with the author's organisation.
     */
    public static RequestComment exportRequestComment(Organisation supplier, com.selsarel.da.request.RequestComment comment) {
        RequestComment rc = new RequestComment();
        rc.setId(comment.getId().intValue());
        rc.setAuthor(exportUser(supplier,comment.getAuthor()));
        rc.setComment(comment.getComment());
        rc.setConfidential(comment.isConfidential());
        rc.setTimestamp(comment.getTimestamp());
        return rc;
    }
    /**
     * The vote must have a priority, since its name is read without a null check.
     */
    public static RequestVote exportRequestVote(Organisation supplier, RequestSupport vote) {
        RequestVote rv = new RequestVote();
        rv.setId(vote.getId().intValue());
        rv.setAuthor(exportUser(supplier,vote.getAuthor()));
        rv.setComment(vote.getComment());
        rv.setPriority(vote.getPriority().getName());
        rv.setTimestamp(vote.getTimestamp());
        return rv;
    }
	/**
	 * Appends the numeric id, e.g. "User not found. (id:12)".
	 */
	public static void checkNull(Object obj, String message, int i) throws RemoteException {
		if (obj==null) {
			throw new RemoteException(new StringBuffer().append(message).append(" (id:").append(i).append(')').toString());
		}
	}
	public static void checkNull(Object obj, String message, String name) throws RemoteException {
		if (obj==null) {
			throw new RemoteException(new StringBuffer().append(message).append(" (").append(name).append(')').toString());
		}
	}
	public static void checkNull(Object obj, String message) throws RemoteException {
		if (obj==null) {
			throw new RemoteException(message);
		}
	}
	private static final void checkSupplier(Organisation supplier, User user, String fieldname) throws HibernateException, RemoteException {
		// Passes when the user belongs to the supplier organisation itself or is registered as one
		// of its client users. The message lists both id and login.
		if (!user.getOrg().equals(supplier)&&supplier.getClientUser(user.getId().intValue())==null)
			throw new RemoteException(new StringBuffer().append(fieldname).append(" {id:").append(user.getId()).append(", login:").append(user.getLogin()).append(" }  is neither a supplier user nor a client user of your organisation").toString());
	}
	/**
	 * Every user in the list is treated as a member of org, which is exported once and shared by
	 * all of them. Users are exported with exportOrg false so their own organisation is not looked
	 * up. A null element fails at setOrg, because exportUser returns null for it.
	 */
	public static Users exportUsers(Organisation supplier, Organisation org, List userList) {
		Users users = new Users();
		com.selsarel.webservice.rrt.User uu[] = new com.selsarel.webservice.rrt.User[userList.size()];
		com.selsarel.webservice.rrt.Organisation o = Utils.exportOrg(supplier, org);
		for (int i = 0; i < userList.size(); i++) {
			uu[i]= Utils.exportUser(supplier, (User) userList.get(i), false);
			uu[i].setOrg(o);
		}
		users.setUser(uu);
		return users;
	}
	/**
	 * A null organisation in the list leaves a null entry in the array.
	 */
	public static Organisations exportOrgs(Organisation supplier, List orgList) {
		Organisations orgs = new Organisations();
		com.selsarel.webservice.rrt.Organisation oo[] = new com.selsarel.webservice.rrt.Organisation[orgList.size()];
		for (int i = 0; i < orgList.size(); i++) {
			oo[i] = Utils.exportOrg(supplier, (Organisation) orgList.get(i));
        }
		orgs.setOrganisation(oo);
		return orgs;
	}
	/**
	 * Elements must be ClientCategory, and each is unwrapped to its Category before export.
	 */
	public static Categories exportCategories(List catList) {
		Categories cats = new Categories();
		com.selsarel.webservice.rrt.Category cc[] = new com.selsarel.webservice.rrt.Category[catList.size()];
		for (int i = 0; i < catList.size(); i++) {
			Category c = ((ClientCategory)catList.get(i)).getCategory();
			cc[i] = Utils.exportCategory(c);
		}
		cats.setCategory(cc);
		return cats;
	}
	/**
	 * Runs two passes. The first exports each distinct organisation once, keyed by Organisation
	 * equality, so users of the same organisation share one exported object. The second exports
	 * every user without an organisation and attaches the cached one. Null elements fail at
	 * getOrg.
	 */
	public static Users exportUsers(Organisation supplier, List cul, boolean exportPassword) {
		Map orgMap = new HashMap();
		for (Iterator iter = cul.iterator(); iter.hasNext();) {
			User user = (User) iter.next();
			Organisation org = user.getOrg();
			if (!orgMap.containsKey(org))
				orgMap.put(org, Utils.exportOrg(supplier, org));
		}
		Users uus = new Users();
		com.selsarel.webservice.rrt.User uu[] = new com.selsarel.webservice.rrt.User[cul.size()];
		int i=0;
		for (Iterator iter = cul.iterator(); iter.hasNext();) {
			User user = (User) iter.next();
			Organisation org = user.getOrg();
			com.selsarel.webservice.rrt.User u = Utils.exportUser(supplier, user, false, exportPassword);
			u.setOrg((com.selsarel.webservice.rrt.Organisation)orgMap.get(org));
			uu[i++] = u;
		}
		uus.setUser(uu);
		return uus;
	}
}
