/*
 * Persistent organisation record that also scopes lookups to itself as a supplier: most lookup
 * methods query Hibernate for rows whose supplier or org id equals this organisation's id. Almost
 * every entity has a pair of lookups: the String form parses the text and returns null when it is
 * not a number, and the int form hands an HQL string to getItem, which binds :supplier and :id and
 * returns the first match detached from the session. Listing methods build a QueryFragment, add
 * supplier and role conditions, apply start-from paging and ordering through setStartingFromWhere
 * or inline code, then run it through HibernateGet or Utils with a SelectionRange. Identity rests
 * on the id alone, and toXML renders the contact fields.
 */
package com.selsarel.da;

import com.selsarel.ClientUserRole;
import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SupplierUserRole;
import com.selsarel.Utils;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsStatus;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalStatus;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.tree.CategoryTree;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Instances are compared and hashed by id only, so every other field may differ between two equal
 * objects.
 */
public class Organisation implements Serializable {
    private Integer id;

    private String name;

    private String address;

    private String email;

    private String phone;

    private GmtOffset gmt;

    private String homeURL;

    private SupplierData supplierData;

    private ManagementData managementData;

    /**
     * Only stored and returned here; no method in this class reads it or keeps it in step with
     * userCount.
     */
    private List users;
    /**
     * Held separately from users and changed only through setUserCount, incUserCount and
     * decUserCount.
     */
    private int userCount;



    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public GmtOffset getGmt() {
        return this.gmt;
    }

    public void setGmt(GmtOffset gmt) {
        this.gmt = gmt;
    }


    public String getHomeURL() {
        return this.homeURL;
    }

    public void setHomeURL(String homeURL) {
        this.homeURL = homeURL;
    }


    public SupplierData getSupplierData() {
        return this.supplierData;
    }

    public void setSupplierData(SupplierData supplierData) {
        this.supplierData = supplierData;
    }


    public ManagementData getManagementData() {
        return this.managementData;
    }

    public void setManagementData(ManagementData managementData) {
        this.managementData = managementData;
    }


    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .toString();
    }

    /**
     * EqualsBuilder treats two null ids as equal, so two unsaved instances compare equal;
     * subclasses also pass the instanceof check.
     */
    public boolean equals( Object other ) {
        if ( !(other instanceof Organisation) ) return false;
        Organisation castOther = (Organisation) other;
        return new EqualsBuilder()
            .append(this.getId(), castOther.getId())
            .isEquals();
    }

    /**
     * Built from the id alone to stay consistent with equals; the hash changes when setId changes
     * the id.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(getId())
            .toHashCode();
    }

    /**
     * The two inner joins keep only organisations that have both supplierData and managementData.
     * orderBy is a bare property name that gets an alias prefix. Example: orderBy "paymentPeriod",
     * startFrom "30", ascending gives a start-from condition on md.paymentPeriod with "30", then
     * order by md.paymentPeriod and o.id.
     */
    public static List getSupplierOrgsForManager(
        String startFrom, String orderBy, boolean ascending, SelectionRange sr
        ) throws HibernateException {
        HibernateUtil.currentSession();
        QueryFragment fragment = new QueryFragment().select("o");

        QueryFragment qf = fragment.from(Organisation.class, "o")
            .innerJoin("o", "supplierData", "sd")
            .innerJoin("o", "managementData", "md");
        String alias = "o.";
        // Only these two sort keys are read from the managementData join; any other name is taken
        // as a property of the organisation itself.
        if ("useType".equals(orderBy)
         || "paymentPeriod".equals(orderBy)) {
            alias = "md.";
        }
        // A start value is ignored unless a sort column is also given, because the condition is
        // built on that column.
        if (startFrom != null && startFrom.length() > 0 && orderBy != null) {
            qf.getWhereClause().startFrom(alias + orderBy, startFrom, ascending);
        }
        if (orderBy != null) {
            qf.orderBy(alias + orderBy, ascending);
        }
        // The id is the last sort key, so rows with equal sort values still come in a fixed order
        // between pages.
        qf.orderBy("o.id", ascending);
        return Utils.select(qf, sr);
    }

    /**
     * Counts client-organisation links whose supplier is this organisation. An aggregate with no
     * grouping yields one row, which the single next() reads.
     */
    public int countClients() throws HibernateException {
        Session s = HibernateUtil.currentSession();
        int cnt = 0;
        cnt = ((Integer) s.iterate(
            "select count(*) from com.selsarel.da.ClientOrganisation c"
                + " where c.supplier.id=?",
            getId(), Hibernate.INTEGER
            ).next()
            ).intValue();
        return cnt;
    }

    /**
     * Counts this organisation's users whose type is one of the three listed codes; the caller
     * supplies the session, unlike countClients.
     */
    public int countUsers(Session s) throws HibernateException {
        int cnt = 0;
        List userTypes = new ArrayList();
        userTypes.add(new Integer(10));
        userTypes.add(new Integer(20));
        userTypes.add(new Integer(50));
        Query q = s.createQuery(
            "select count(*) from com.selsarel.da.User u"
            + "  where u.org.id=:org and u.type in (:types)");
        q.setParameter("org", getId());
        q.setParameterList("types", userTypes, Hibernate.INTEGER);
        cnt = ((Integer) q.iterate().next()).intValue();
        return cnt;
    }

    /**
     * Counts client users across all client organisations supplied by this one. The type filter
     * uses the same three codes as countUsers, applied to each client user's linked User.
     */
    public int countClientUsers(Session s) throws HibernateException {
        int cnt = 0;
        List userTypes = new ArrayList();
        userTypes.add(new Integer(10));
        userTypes.add(new Integer(20));
        userTypes.add(new Integer(50));
        Query q = s.createQuery(
            "select count(*) from com.selsarel.da.ClientUser cu"
            + "  inner join cu.clientOrg co"
            + "  inner join cu.user u"
            + "  where co.supplier.id=:org and u.type in (:types)");
        q.setParameter("org", getId());
        q.setParameterList("types", userTypes, Hibernate.INTEGER);
        cnt = ((Integer) q.iterate().next()).intValue();
        return cnt;
    }

    /**
     * Every organisation joined to supplierData, with no ordering and no range.
     */
    public static List getSuppliers() throws HibernateException {
        QueryFragment qf = new QueryFragment();
        qf.from(Organisation.class, "o").innerJoin("o", "supplierData", "sd");
        return Utils.select(qf, null);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both give null here.
     */
    public static Organisation get(String orgId) throws HibernateException {
        try {
            return get(Integer.parseInt(orgId));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    /**
     * Global lookup by primary key; unlike the instance lookups it is not limited to one supplier.
     */
    public static Organisation get(int orgId) throws HibernateException {
        return (Organisation) HibernateGet.getOne(
                "from com.selsarel.da.Organisation where id=?",
                orgId);
    }

    public User getUser(String userId) throws HibernateException {
        try {
            return getUser(Integer.parseInt(userId));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    /**
     * Returns null when the id belongs to a user of some other organisation, because the query
     * also requires u.org.id to match this one.
     */
    public User getUser(int id) throws HibernateException {
        return (User) getItem(
            "select u from com.selsarel.da.User u"
            + "  where u.org.id=:supplier and u.id=:id"
            , id);
    }

    /**
     * Shared core of the scoped lookups. queryText must use the named parameters :supplier and
     * :id; :supplier is bound to this organisation's id, which must be non-null because of
     * intValue(). Only the first row of the list is used, and null comes back when there are none.
     * Example: getRequestByNo(42) binds :supplier to this id and :id to 42, which is matched
     * against r.no.
     */
    public Object getItem(String queryText, int id) throws HibernateException {
        Session s = HibernateUtil.currentSession();
        Object obj = null;
        Query query = s.createQuery(queryText);
        query.setInteger("supplier", this.getId().intValue());
        query.setInteger("id", id);
        List list = query.list();
        if (list.size() > 0) {
            obj = list.get(0);
            // Once evicted, the object is detached: Hibernate no longer tracks it, so changes to
            // it are not flushed with the session unless it is reattached or saved explicitly.
            s.evict(obj);
        }
        return obj;
    }

    public ClientUser getClientUser(String userId) throws HibernateException {
        try {
            return getClientUser(Integer.parseInt(userId));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    /**
     * The int is the linked User's id, not the ClientUser's own id. The fetch joins load clientOrg
     * and user in the same query, so the object returned after eviction already has both.
     */
    public ClientUser getClientUser(int id) throws HibernateException {
        return (ClientUser) getItem(
            "select cu from com.selsarel.da.ClientUser cu"
            + " inner join fetch cu.clientOrg co"
            + "  inner join fetch cu.user u"
            + "  where co.supplier.id=:supplier and u.id=:id"
            , id);
    }

    public ClientOrganisation getClientOrg(String id) throws HibernateException {
        try {
            return getClientOrg(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public ClientOrganisation getClientOrg(int id) throws HibernateException {
        return (ClientOrganisation) getItem(
            "select co from com.selsarel.da.ClientOrganisation co"
            + " where co.supplier.id=:supplier and co.id=:id"
            , id);
    }

    /**
     * Finds the link whose org is the given organisation; org and its id must be non-null, and
     * that id is passed through the :id parameter.
     */
    public ClientOrganisation getClientOrg(Organisation org) throws HibernateException {
        return (ClientOrganisation) getItem(
            "select co from com.selsarel.da.ClientOrganisation co"
            + " where co.supplier.id=:supplier and co.org.id=:id"
            , org.getId().intValue());
    }

    public Priority getPriority(String id) throws HibernateException {
        try {
            return getPriority(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public Priority getPriority(int id) throws HibernateException {
        return (Priority) getItem(
            "select p from com.selsarel.da.Priority p"
            + " where p.supplier.id=:supplier and p.id=:id"
            , id);
    }

    public RequestType getRequestType(String id) throws HibernateException {
        try {
            return getRequestType(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public RequestType getRequestType(int id) throws HibernateException {
        return (RequestType) getItem(
            "select rt from com.selsarel.da.request.RequestType rt"
            + " where rt.supplier.id=:supplier and rt.id=:id"
            , id);
    }

    public RequestStatus getRequestStatusById(int id) throws HibernateException {
        return (RequestStatus) getItem(
            "select rs from com.selsarel.da.request.RequestStatus rs"
            + " where rs.supplier.id=:supplier and rs.id=:id"
            , id);
    }

    public RequestStatus getRequestStatusById(String id) throws HibernateException {
        try {
            return getRequestStatusById(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    /**
     * The code value goes through the :id parameter that getItem binds, so the query compares
     * rs.code, not rs.id.
     */
    public RequestStatus getRequestStatusByCode(int code) throws HibernateException {
        return (RequestStatus) getItem(
            "select rs from com.selsarel.da.request.RequestStatus rs"
            + " where rs.supplier.id=:supplier and rs.code=:id"
            , code);
    }

    public RequestStatus getRequestStatusByCode(String code) throws HibernateException {
        try {
            return getRequestStatusByCode(Integer.parseInt(code));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public Request getRequestById(String id) throws HibernateException {
        try {
            return getRequestById(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public Request getRequestById(int id) throws HibernateException {
        return (Request) getItem(
            "select r from com.selsarel.da.request.Request r"
            + " where r.supplier.id=:supplier and r.id=:id"
            , id);
    }

    public Request getRequestByNo(String no) throws HibernateException {
        try {
            return getRequestByNo(Integer.parseInt(no));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    /**
     * Matches the request number r.no, not the primary key; getRequestById does the primary-key
     * lookup.
     */
    public Request getRequestByNo(int no) throws HibernateException {
        return (Request) getItem(
            "select r from com.selsarel.da.request.Request r"
            + " where r.supplier.id=:supplier and r.no=:id"
            , no);
    }

    public Proposal getProposalById(int id) throws HibernateException {
        return (Proposal) getItem(
            "select p from com.selsarel.da.proposal.Proposal p"
            + " where p.supplier.id=:supplier and p.id=:id"
            , id);
    }

    public Proposal getProposalById(String id) throws HibernateException {
        try {
            return getProposalById(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public CustomField getCustomField(String id) throws HibernateException {
        try {
            return getCustomField(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public CustomField getCustomField(int id) throws HibernateException {
        return (CustomField) getItem(
                "select cf from com.selsarel.da.CustomField cf where cf.supplier.id=:supplier and cf.id=:id"
                , id);
    }

    public News getNewsById(int id) throws HibernateException {
        return (News) getItem(
                "select n from com.selsarel.da.news.News n where n.supplier.id=:supplier and n.id=:id"
                , id);
    }

    public News getNewsById(String id) throws HibernateException {
        try {
            return getNewsById(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public ProposalStatus getProposalStatusById(int id) throws HibernateException {
        return (ProposalStatus) getItem(
            "select ps from com.selsarel.da.proposal.ProposalStatus ps"
            + " where ps.supplier.id=:supplier and ps.id=:id"
            , id);
    }

    public ProposalStatus getProposalStatusByCode(int code) throws HibernateException {
        return (ProposalStatus) getItem(
            "select ps from com.selsarel.da.proposal.ProposalStatus ps"
            + " where ps.supplier.id=:supplier and ps.code=:id"
            , code);
    }

    public ProposalStatus getProposalStatusByCode(String code) throws HibernateException {
        try {
            return getProposalStatusByCode(Integer.parseInt(code));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public NewsStatus getNewsStatusByCode(int code) throws HibernateException {
        return (NewsStatus) getItem(
            "select ns from com.selsarel.da.news.NewsStatus ns"
            + " where ns.supplier.id=:supplier and ns.code=:id"
            , code);
    }

    public NewsStatus getNewsStatusByCode(String code) throws HibernateException {
        try {
            return getNewsStatusByCode(Integer.parseInt(code));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public Category getCategory(int id) throws HibernateException {
        return (Category) getItem(
                "select c from com.selsarel.da.Category c where c.supplier.id=:supplier and c.id=:id"
                , id);
    }

    public Category getCategory(String id) throws HibernateException {
        try {
            return getCategory(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    /**
     * A null filter or User.Filter.ALL leaves out the type condition. For "id" and "gmt" the start
     * value is converted to Integer so the comparison is numeric. Example: orderBy "id" with
     * startFrom "abc" adds no start condition but still sorts by u.id; orderBy "name" with
     * startFrom "M" compares u.name with the text "M".
     */
    public List getUsers(User.Filter f, String startFrom,  String orderBy, boolean bSortAscending
            , SelectionRange sr
            ) throws HibernateException {
        QueryFragment qf = new QueryFragment();
        qf.select("u");

        qf.from(User.class, "u");
        // Always limits the list to users of this organisation, whatever the filter.
        qf.getWhereClause().eq("u.org.id", getId().intValue());
        if (f != null && !f.equals(User.Filter.ALL)) {
            qf.getWhereClause().eq("u.type", f.getId());
        }

        if (startFrom != null && startFrom.length() > 0 && orderBy != null) {
            if ("id".equals(orderBy) || "gmt".equals(orderBy)) {
                try {
                    qf.getWhereClause().startFrom("u." + orderBy, new Integer(startFrom), bSortAscending);
                } catch (NumberFormatException e) { }
            } else
            qf.getWhereClause().startFrom("u." + orderBy, startFrom, bSortAscending);
        }
        if (orderBy != null) {
            qf.orderBy("u." + orderBy, bSortAscending);
        }
        // Final id ordering breaks ties between equal sort values so that paging stays in a fixed
        // order.
        qf.orderBy("u.id", bSortAscending);
        return HibernateGet.getMany(qf, sr);

    }

    /**
     * sortExpr is appended after "pbe.", so it must be a property path of the settings entity;
     * "id", for example, gives "order by pbe.id".
     */
    public List getPostByEmailSettings(SelectionRange sr, String sortExpr
            ) throws HibernateException {

        String hql = "select pbe from com.selsarel.da.PostByEmailSettings pbe"
            + " where pbe.supplier.id=?"
            + " order by pbe." + sortExpr;
        return HibernateGet.getMany(hql, getId().intValue());
    }

    public PostByEmailSettings getPostByEmailSettingsById(int id) throws HibernateException {
        return (PostByEmailSettings) getItem(
            "select pbe from com.selsarel.da.PostByEmailSettings pbe"
            + " where pbe.supplier.id=:supplier and pbe.id=:id"
            , id);
    }

    public PostByEmailSettings getPostByEmailSettingsById(String id) throws HibernateException {
        try {
            return getPostByEmailSettingsById(Integer.parseInt(id));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public CategoryTree getCategoryTree() throws Exception {
        return CategoryTree.getTreeForSupplier(getId());
    }

    /**
     * Builds a role around a new ClientUser that wraps a new User for the client's organisation;
     * nothing here calls the session.
     */
    public Role getDefaultUserRole(ClientOrganisation client) {
        return new ClientUserRole(new ClientUser(client, new User(client.getOrg())));
    }

    public News getNewsByNo(String no) throws HibernateException {
        try {
            return getNewsByNo(Integer.parseInt(no));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public News getNewsByNo(int no) throws HibernateException {
        return (News) getItem(
            "select n from com.selsarel.da.news.News n where n.supplier.id=:supplier and n.no=:id"
            , no);
    }

    public Proposal getProposalByNo(String no) throws HibernateException {
        try {
            return getProposalByNo(Integer.parseInt(no));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    public Proposal getProposalByNo(int no) throws HibernateException {
        return (Proposal) getItem(
            "select p from com.selsarel.da.proposal.Proposal p where p.supplier.id=:supplier and p.no=:id"
            , no);
    }

    /**
     * Exact email match among this organisation's own users.
     */
    public List getSupplierUsersByEmail(String email) throws HibernateException {
        return HibernateGet.getMany(
                "select u from com.selsarel.da.User u"
                + "  where u.org.id=? and u.email=?"
                , new Object[]{getId(), email}
                , new net.sf.hibernate.type.Type[]{Hibernate.INTEGER, Hibernate.STRING});
    }

    public List getClientUsersByEmail(String email) throws HibernateException {
        return HibernateGet.getMany(
                "select cu from com.selsarel.da.ClientUser cu"
                + " inner join fetch cu.clientOrg co"
                + "  inner join fetch cu.user u"
                + "  where co.supplier.id=? and u.email=?"
                , new Object[]{getId(), email}
                , new net.sf.hibernate.type.Type[]{Hibernate.INTEGER, Hibernate.STRING});
    }

    /**
     * The list first holds this organisation's User matches and then the ClientUser matches among
     * its clients, so callers get mixed element types and must check each one. The client results
     * are added to the list object returned by the first query.
     */
    public List getUsersByEmail(String email) throws HibernateException {
        List users = getSupplierUsersByEmail(email);
        users.addAll(getClientUsersByEmail(email));
        return users;
    }

    /**
     * Searches only client users of this supplier, matching on the linked User's login.
     */
    public ClientUser getClientUserByLogin(String login) throws HibernateException {
        return (ClientUser) HibernateGet.getOne(
                "select cu from com.selsarel.da.ClientUser cu"
                + " inner join fetch cu.clientOrg co"
                + "  inner join fetch cu.user u"
                + "  where co.supplier.id=? and u.login=?"
                , new Object[]{getId(), login}
                , new net.sf.hibernate.type.Type[]{Hibernate.INTEGER, Hibernate.STRING});
    }

    /**
     * Searches only this organisation's own users by login; client users are looked up by
     * getClientUserByLogin.
     */
    public User getSupplierUserByLogin(String login) throws HibernateException {
        return (User) HibernateGet.getOne(
                "select u from com.selsarel.da.User u"
                + "  where u.org.id=? and u.login=?"
                , new Object[]{getId(), login}
                , new net.sf.hibernate.type.Type[]{Hibernate.INTEGER, Hibernate.STRING});
    }

    /**
     * sort must be a full HQL path using the co or o alias, for example "co.id" or "o.name",
     * because it is passed unchanged to setStartingFromWhere.
     */
    public List getClientsStartingFrom(Role role, String startFrom, String sort, boolean bAsc
            , SelectionRange sr
            ) throws HibernateException {

        QueryFragment qf = new QueryFragment();
        QueryFragment fragment = qf.select("co");

        fragment.from(ClientOrganisation.class, "co")
                .innerJoin("co", "org", "o");

        ConditionSet where = qf.getWhereClause();
        where.eq("co.supplier.id", getId());
        // a client user sees only its own organisation
        if (role != null && role.isClientUser()) {
            where.eq("o.id", role.getOrg().getId());
        }
        setStartingFromWhere(qf, startFrom, sort, bAsc);

        List c1 = HibernateGet.getMany(qf, sr);
        return c1;
    }

    /**
     * Adds the start-from condition and the ordering on the sort expression.
     * For descending text sorts the start value is padded with "ZZZZZ" so that
     * entries beginning with it are included.
     */
    protected static void setStartingFromWhere(QueryFragment qf, String startFrom, String sort, boolean bAsc) {

        // The padding is skipped for ascending sorts and for the listed non-text columns. Example:
        // descending on "o.name" from "Ab" compares against "AbZZZZZ", so a name such as "AbBa",
        // which sorts after "Ab", still passes the less-or-equal test. Ordering on sort is added
        // even when no start value is given, and no id tiebreaker is appended here.
        if (startFrom != null && startFrom.length() > 0) {
            if ("co.id".equals(sort) || "co.SCId".equals(sort)
             || "co.org.gmt".equals(sort)
             || "co.automaticApproval".equals(sort)
             || "co.org.userCount".equals(sort)
             || bAsc) {
                // leave as is
            }
            else {
                startFrom += "ZZZZZ";
            }
            // Both comparisons include the start value itself: greater-or-equal when ascending,
            // less-or-equal when descending.
            if (bAsc) qf.getWhereClause().gt_eq(sort, startFrom);
            else      qf.getWhereClause().lt_eq(sort, startFrom);
        }
        qf.orderBy(sort, bAsc);
    }

    /**
     * Returns only clients directly assigned to this one category, through a second from-entity
     * linked by the cc.client.id = co.id condition; category must be non-null. Categories on the
     * path above it are not checked.
     */
    public List getClientsForCategoryFiltered(Category category, String startFrom, String sort, boolean bSortAsc
        , SelectionRange sr
        ) throws HibernateException {

        QueryFragment qf = new QueryFragment();
        QueryFragment fragment = qf.select("co");

        fragment.from(ClientOrganisation.class, "co")
                .innerJoin("co", "org", "o");

        qf.from(ClientCategory.class, "cc");

        ConditionSet where = qf.getWhereClause();
        where
                .eq("co.supplier.id", getId())
                .addCondition("cc.client.id = co.id")
                .eq("cc.category.id", category.getId())
                ;

        setStartingFromWhere(qf, startFrom, sort, bSortAsc);

        return HibernateGet.getMany(qf, sr);
    }

    /**
     * Each restricting category on the path adds its own join on the client's categories.
     */
    public static List getClientsForCategory(Role role,
        Category category, String startFrom,  String sort, boolean bSortAsc
        , SelectionRange sr
        ) throws HibernateException {

        // An absent category, or one whose effective restriction is 0, falls back to the
        // unfiltered client list. On that path role must be non-null, because getHostOrg is called
        // on it.
        if (category == null || category.getEffectiveRestriction() == 0) {
            return role.getHostOrg().getClientsStartingFrom(role, startFrom, sort, bSortAsc, sr);
        }

        // Only categories on the path whose getRestriction() is 1 contribute a condition.
        List categories = category.getFullPath();
        List ids = new ArrayList();
        for (Iterator iter = categories.iterator(); iter.hasNext(); ) {
            Category cat = (Category) iter.next();
            if (cat.getRestriction() == 1) {
                ids.add(cat.getId());
            }
        }

        QueryFragment qf = new QueryFragment();
        QueryFragment fragment = qf.select("co");

        fragment.from(ClientOrganisation.class, "co").innerJoin("co", "org", "org", true);

        // Each id gets its own join alias, so a client must be linked to all of these categories,
        // not just one. Example: ids [3, 7] produce joins cat3 and cat7 with cat3.category.id = 3
        // and cat7.category.id = 7.
        for (Iterator iter = ids.iterator(); iter.hasNext(); ) {
            Integer id = (Integer) iter.next();
            String alias = "cat" + id;
            qf.innerJoin("co", "categories", alias, true);
            qf.getWhereClause().eq(alias + ".category.id", id);
        }

        // The static method takes the supplier from the category rather than from an instance.
        ConditionSet where = qf.getWhereClause();
        where.eq("co.supplier.id", category.getSupplier().getId());
        // a client user sees only its own organisation
        if (role != null && role.isClientUser()) {
            where.eq("org.id", role.getOrg().getId());
        }

        setStartingFromWhere(qf, startFrom, sort, bSortAsc);

        return HibernateGet.getMany(qf, sr);
    }

    /**
     * This returns the clients which are not assigned to the category yet
    */
    public static List getClientsForCategoryToAdd(Category category, String startFrom, String sort,
         boolean bAscending, SelectionRange sr) throws HibernateException {

        // First collects every client that the category currently admits, with no start value and
        // no range, through a SupplierUserRole so no single-client limit applies. Their ids are
        // then excluded from this supplier's full client list.
        List clients = getClientsForCategory(new SupplierUserRole(), category, null, sort, bAscending, null);
        List ids = new ArrayList((clients == null)? 0 : clients.size());
        if (clients != null) {
            for (Iterator it = clients.iterator(); it.hasNext(); ) {
                ClientOrganisation client = (ClientOrganisation) it.next();
                ids.add(client.getId());
            }
        }

        QueryFragment qf = new QueryFragment();
        QueryFragment fragment = qf.select("co");

        fragment.from(ClientOrganisation.class, "co").innerJoin("co", "org", "org", true);
        qf.getWhereClause().eq("co.supplier.id", category.getSupplier().getId());

        // With nothing to exclude the not-in condition is left out, since an empty list cannot
        // form a valid IN clause, and every client of the supplier is returned.
        if (ids.size() > 0) {
            qf.getWhereClause().notIn("co.id", ids, Hibernate.INTEGER);
        }

        setStartingFromWhere(qf, startFrom, sort, bAscending);

        List cl = HibernateGet.getMany(qf, sr);
        return cl;
    }

    public ClientOrganisation getClientOrgByOrgId(String orgId) throws HibernateException {
        try {
            return getClientOrgByOrgId(Integer.parseInt(orgId));
        }
        catch (NumberFormatException nfe) { return null; }
    }

    /**
     * Looks up the client link by the client's organisation id, fetching the org in the same
     * query.
     */
    public ClientOrganisation getClientOrgByOrgId(int orgId) throws HibernateException {
        return (ClientOrganisation) HibernateGet.getOne(
                "select co from com.selsarel.da.ClientOrganisation co"
                + " inner join fetch co.org o"
                + " where co.supplier.id=? and o.id=?"
                , new Object[]{getId(), new Integer(orgId)}
                , new net.sf.hibernate.type.Type[]{Hibernate.INTEGER, Hibernate.INTEGER});
    }

    public List getUsers() {
        return users;
    }

    public void setUsers(List users) {
        this.users = users;
    }

    public String toXML() {
        return toXML("org");
    }

    /**
     * Opens the element, writes the fields through toXMLInner and closes it; toXML() uses the tag
     * name "org".
     */
    public String toXML(String tagName) {
        XMLWriter xw = new XMLWriter();
        xw.openTag(tagName);
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }

    public void toXMLInner(XMLWriter xw) {
        // A null id or gmt is written as an empty string; the other fields are passed to entag as
        // they are.
        xw.attr("id", (id != null)? id.toString() : "")
          .entag("name", name)
          .entag("address", address)
          .entag("email", email)
          .entag("phone", phone)
          .entag("gmt", (gmt != null)? gmt.toString() : "")
          .entag("homeURL", homeURL);
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Changes only the in-memory counter; nothing is written to the database here.
     */
    public void incUserCount() {
        ++userCount;
    }

    /**
     * There is no lower bound, so repeated calls can take the counter below zero.
     */
    public void decUserCount() {
        --userCount;
    }

    /**
     * By name
     */
    public Priority getPriorityByName(String priorityName) throws HibernateException {
        // A null name returns null without running a query; the name must match exactly within
        // this supplier.
        if (priorityName == null) return null;
        return (Priority) HibernateGet.getOne(
            "select p from com.selsarel.da.Priority p where p.name=? and p.supplier.id=?"
            , new Object[]{priorityName, getId()}
            , new net.sf.hibernate.type.Type[]{Hibernate.STRING, Hibernate.INTEGER});
    }

    /**
     * By name
     */
    public RequestType getRequestTypeByName(String requestTypeName) throws HibernateException {
        if (requestTypeName == null) return null;
        return (RequestType) HibernateGet.getOne(
            "select rt from com.selsarel.da.request.RequestType rt where rt.name=? and rt.supplier.id=?"
            , new Object[]{requestTypeName, getId()}
            , new net.sf.hibernate.type.Type[]{Hibernate.STRING, Hibernate.INTEGER});
    }

    /**
     * By name
     */
    public RequestStatus getRequestStatusByName(String requestStatusName) throws HibernateException {
        if (requestStatusName == null) return null;
        return (RequestStatus) HibernateGet.getOne(
            "select rs from com.selsarel.da.request.RequestStatus rs where rs.name=? and rs.supplier.id=?"
            , new Object[]{requestStatusName, getId()}
            , new net.sf.hibernate.type.Type[]{Hibernate.STRING, Hibernate.INTEGER});
    }

    /**
     * By name
     */
    public Category getCategoryByName(String categoryName) throws HibernateException {
        if (categoryName == null) return null;
        return (Category) HibernateGet.getOne(
            "select c from com.selsarel.da.Category c where c.name=? and c.supplier.id=?"
            , new Object[]{categoryName, getId()}
            , new net.sf.hibernate.type.Type[]{Hibernate.STRING, Hibernate.INTEGER});
    }

    /**
     * By name
     */
    public ClientOrganisation getClientOrgByName(String customerName) throws HibernateException {
        if (customerName == null) return null;
        return (ClientOrganisation) HibernateGet.getOne(
            "select co from com.selsarel.da.ClientOrganisation co"
            + "  inner join co.org o"
            + " where o.name=? and co.supplier.id=?"
            , new Object[]{customerName, getId()}
            , new net.sf.hibernate.type.Type[]{Hibernate.STRING, Hibernate.INTEGER});
    }

    /**
     * Ordered by organisation name
     */
    public List getClientOrgs() throws HibernateException {
        // Every client link of this supplier, sorted by the client organisation's name, with no
        // paging.
        return HibernateGet.getMany(
            "select co from com.selsarel.da.ClientOrganisation co"
            + "  inner join co.org o"
            + "  where co.supplier.id=? order by o.name"
            , new Object[]{getId()}
            , new net.sf.hibernate.type.Type[]{Hibernate.INTEGER});
    }

    /**
     * Leaves id, gmt and users unset and userCount at 0; the id is expected to be assigned when
     * the object is saved.
     */
    public Organisation(String name, String address, String email, String phone, String homeURL, SupplierData supplierData, ManagementData managementData) {
        this.name = name;
        this.address = address;
        this.email = email;
        this.phone = phone;
        this.homeURL = homeURL;
        this.supplierData = supplierData;
        this.managementData = managementData;
    }

    /**
     * No-argument constructor, which Hibernate needs in order to create the entity when it loads
     * rows.
     */
    public Organisation() {
    }

}
