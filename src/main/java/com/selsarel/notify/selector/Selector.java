/*
 * Builds QueryFragment queries that pick notification recipients among users. They select either
 * users tracking one item through a tracking entity, or users whose CategoryOptions cover a
 * category path. Each query is narrowed by a minimum watch mode and then by a supplier-side or
 * client-side user filter. Subclasses build a fragment here and pass it to addResult, which runs
 * it through HibernateGet and appends every row. Every filter assumes the main query has already
 * aliased the user as u.
 */
package com.selsarel.notify.selector;

import com.selsarel.SupplierUserRole;
import com.selsarel.da.Category;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.notify.Processor;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;

public abstract class Selector implements Processor {
	protected void addClientUserFilter(QueryFragment qf, Organisation supplier, Organisation client,
			boolean invertClient) {
		// Joins ClientUser as cu to a second user alias u2 and to the client organisation co, then
		// ties u2 back to u. The caller's from clause must therefore already define u.
		qf.from(clientUserClass == null ? clientUserClass = loadClass("[Lcom.selsarel.da.ClientUser;", false) : clientUserClass, "cu")
				.innerJoin("cu", "user", "u2").innerJoin("cu", "clientOrg", "co");
		ConditionSet where = qf.getWhereClause();
		where.eq("co.supplier.id", supplier.getId()).eq("u.type", 10).addCondition("u.id=u2.id");
		if (client != null) {
			if (invertClient) {
				where.neq("co.org.id", client.getId());
			} else {
				where.eq("co.org.id", client.getId());
			}
		}
	}

	protected QueryFragment addSupplierUserFilter(QueryFragment qf, Organisation supplier) {
		// Restricts u to type-10 members of the supplier organisation and returns the same
		// fragment for chaining.
		qf.getWhereClause().eq("u.org.id", supplier.getId()).eq("u.type", 10);
		return qf;
	}

	protected QueryFragment getCatSupplierQF(Category cat, String watchFieldName, WatchMode watchMode) {
		QueryFragment qf = new QueryFragment();
		// distinct is needed because a user with options on several categories of the path would
		// otherwise be returned more than once.
		qf.select("distinct u").from(
				categoryOptionsClass == null ? categoryOptionsClass = loadClass("[Lcom.selsarel.da.CategoryOptions;", false) : categoryOptionsClass, "copt").innerJoin(
				"copt", "user", "u", false);
		// The named watch field must be at least the mode's id (reqWatchMode gives
		// copt.reqWatchMode), so a higher mode id never selects more users.
		qf.getWhereClause().in("copt.category.id", cat.getFullPathIds(), Hibernate.INTEGER).gt_eq(
				new StringBuffer("copt.").append(watchFieldName).toString(), watchMode.getId());
		this.addSupplierUserFilter(qf, cat.getSupplier());
		return qf;
	}

	/**
	 * Maps ClientOrganisation entries to their org ids, dropping excludeOrgId when it is given. A
	 * null or empty list returns null.
	 */
	protected List composeOrgIds(List clientOrgsList, Integer excludeOrgId) {
		if (clientOrgsList == null || clientOrgsList.size() <= 0) {
			return null;
		}
		List orgIdsList = new ArrayList(clientOrgsList.size());
		Iterator it = clientOrgsList.iterator();
		while (it.hasNext()) {
			Integer orgId = ((ClientOrganisation) it.next()).getOrg().getId();
			// Example: orgs 3, 5 and 7 with excludeOrgId 5 give [3, 7].
			if (excludeOrgId == null || (excludeOrgId != null && !excludeOrgId.equals(orgId))) {
				orgIdsList.add(orgId);
			}
		}
		return orgIdsList;
	}

	protected QueryFragment getCatClientQF(Category cat, String watchFieldName, WatchMode watchMode,
			Organisation client, boolean invertClient) throws HibernateException {
		QueryFragment qf = new QueryFragment();
		qf.select("distinct u").from(
				categoryOptionsClass == null ? categoryOptionsClass = loadClass("[Lcom.selsarel.da.CategoryOptions;", false) : categoryOptionsClass, "copt").innerJoin(
				"copt", "user", "u", false);
		ConditionSet where = qf.getWhereClause();
		where.in("copt.category.id", cat.getFullPathIds(), Hibernate.INTEGER).gt_eq(
				new StringBuffer("copt.").append(watchFieldName).toString(), watchMode.getId());
		// A new User holding only the category's supplier org builds the SupplierUserRole passed
		// to getClientsForCategory.
		User u = new User();
		u.setOrg(cat.getSupplier());
		SupplierUserRole role = new SupplierUserRole(u);
		List clientList = Organisation.getClientsForCategory(role, cat, null, null, true, null);
		// With no client, u may be in any listed org. With invertClient, the given client is
		// dropped from that list. Otherwise the list is only a permission check, and a client not
		// in it makes the query match nothing through 0=1.
		if (clientList != null && clientList.size() > 0) {
			if (client == null) {
				qf.getWhereClause().in("u.org.id", composeOrgIds(clientList, null), Hibernate.INTEGER);
			} else if (invertClient) {
				qf.getWhereClause().in("u.org.id", composeOrgIds(clientList, client.getId()), Hibernate.INTEGER);
			} else {
				List orgsWithPermission = composeOrgIds(clientList, null);
				if (!orgsWithPermission.contains(client.getId())) {
					qf.getWhereClause().addCondition("0=1");
				}
			}
		} else {
			// When the category has no client organisations, 0=1 forces an empty result while
			// keeping the query valid.
			qf.getWhereClause().addCondition("0=1");
		}
		// Applied in every branch, so the user must also be a client user of the supplier, and the
		// client condition is applied again on co.org.id.
		addClientUserFilter(qf, cat.getSupplier(), client, invertClient);
		return qf;
	}

	protected QueryFragment getQF(Organisation supplier, Integer id, WatchMode watchMode, Class clazz,
			String propertyName) {
		// clazz is the tracking entity and propertyName its link to the tracked item; request
		// gives the condition parent.request.id equal to id.
		QueryFragment qf = new QueryFragment().select("u").from(clazz, "parent").innerJoin("parent", "user", "u", false);
		qf.getWhereClause().eq(new StringBuffer("parent.").append(propertyName).append(".id").toString(), id).gt_eq(
				"parent.watchMode", watchMode.getId());
		this.addSupplierUserFilter(qf, supplier);
		return qf;
	}

	protected QueryFragment getClQF(Organisation supplier, Integer id, Organisation client, WatchMode watchMode,
			boolean invertClient, Class clazz, String propertyName) {
		QueryFragment qf = new QueryFragment().select("u").from(clazz, "parent").innerJoin("parent", "user", "u", false);
		ConditionSet where = qf.getWhereClause();
		where.eq(new StringBuffer("parent.").append(propertyName).append(".id").toString(), id).gt_eq(
				"parent.watchMode", watchMode.getId());
		this.addClientUserFilter(qf, supplier, client, invertClient);
		return qf;
	}

	protected void addResult(QueryFragment qf, Collection users) throws HibernateException {
		// Appends every returned user without checking for ones already in users, unlike
		// SelectorUtil.addNotDuplicate.
		users.addAll(HibernateGet.getMany(qf));
	}

	/**
	 * Lazily filled caches of the classes resolved by loadClass, shared by every selector.
	 */
	static Class clientUserClass;
	static Class categoryOptionsClass;

	public String toString() {
		return new StringBuffer("[selector class=").append(this.getClass().getName()).append(']').toString();
	}

	/**
	 * Resolves a class by name and unwraps an array class to its element type unless keepArray is
	 * true.
	 */
	static Class loadClass(String className, boolean keepArray) {
		try {
			Class c = Class.forName(className);
			return keepArray ? c : c.getComponentType();
		} catch (ClassNotFoundException cnfE) {
			NoClassDefFoundError ncdfE = new NoClassDefFoundError();
			ncdfE.initCause(cnfE);
			throw ncdfE;
		}
	}
}
