/*
 * Links a client organisation to a supplier organisation. The link carries an automatic-approval
 * flag, a self-registration flag, a supplier client id and user lists. Its methods run queries
 * keyed on this link's id: granted categories, comments, client users, the deepest granted
 * category on a category's path, and a filtered, sorted and paged user list. Category-tree lookups
 * go through CategoryTree.getTreeForClient with the supplier id and this id. Equality and hash
 * code use only the id.
 */
package com.selsarel.da;

import com.selsarel.query.QueryFragment;
import com.selsarel.tree.CategoryTree;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.LogUtils;
import com.selsarel.util.SelectionRange;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ClientOrganisation implements Serializable {
    
    /**
     * These are HQL property paths written under the alias co.
     */
    public static final String SORT_BY_ID = "co.id";
    public static final String SORT_BY_SUPPLIER_CLIENT_ID = "co.SCId";
    public static final String SORT_BY_NAME = "co.org.name";
    public static final String SORT_BY_USERS = "co.org.userCount";
    public static final String SORT_BY_ADDRESS = "co.org.address";
    public static final String SORT_BY_PHONE = "co.org.phone";
    public static final String SORT_BY_GMT = "co.org.gmt";
    public static final String SORT_BY_AUTO_APPROVE = "co.automaticApproval";
    
    /** identifier field */
    private Integer id;
    
    /** persistent field */
    private boolean automaticApproval;
    
    /** persistent field */
    private Organisation org;
    
    /** persistent field */
    private Organisation supplier;
    
    /** persistent field */
    // Client ID
    private String SCId;
    
    private boolean userSelfRegister;
    
    /**
     * This count is stored separately and is set through its setter, not derived from users.
     */
    private Integer usersCount;
    
    /** persistent field */
    private List users;
    
    /** non-persistent field */
    private List categories;

    /** mapped for the delete cascade only */
    private List defaultUsers;
    
    public Integer getId() {
        return this.id;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    public boolean isAutomaticApproval() {
        return this.automaticApproval;
    }
    
    public void setAutomaticApproval(boolean automaticApproval) {
        this.automaticApproval = automaticApproval;
    }
    
    public Organisation getOrg() {
        return this.org;
    }
    
    public void setOrg(Organisation org) {
        this.org = org;
    }
    
    public Organisation getSupplier() {
        return this.supplier;
    }
    
    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }
    
    public List getUsers() {
        return this.users;
    }
    
    public void setUsers(List users) {
        this.users = users;
    }
    
    public String toString() {
        return new ToStringBuilder(this)
        .append("id", getId())
        .toString();
    }
    
    public boolean equals(Object other) {
        if ( !(other instanceof ClientOrganisation) ) return false;
        ClientOrganisation castOther = (ClientOrganisation) other;
        return new EqualsBuilder()
        .append(this.getId(), castOther.getId())
        .isEquals();
    }
    
    public int hashCode() {
        return new HashCodeBuilder()
        .append(getId())
        .toHashCode();
    }
    
    /**
     * The method is static and ignores any instance. It returns the category ids of ClientCategory
     * rows whose client has the given id and belongs to the given supplier.
     */
    public static List getCategoryIds( Integer supplierId, Integer clientId ) throws HibernateException{
        List l =  HibernateGet.getMany(
                "select cc.category.id from com.selsarel.da.ClientCategory cc " +
                " inner join cc.client cl " +
                " where cl.supplier.id=? and cc.client.id=?", new Object[]{ supplierId, clientId}, new Type[]{ Hibernate.INTEGER, Hibernate.INTEGER}
        );
        return l;
    }
    
    public CategoryTree getCategoryTree() throws Exception{
        return CategoryTree.getTreeForClient( getSupplier().getId(), getId());
    }
    
    /**
     * A null or non-numeric id makes parseInt throw NumberFormatException, which gives null. For
     * example, "12" looks up 12 and "abc" returns null.
     */
    public ClientUser getClientUser( String id ) throws HibernateException {
        int iId;
        try {
            iId = Integer.parseInt( id );
        } catch ( NumberFormatException nfe ){
            return null;
        }
        return getClientUser( iId );
    }
    
    /**
     * The clientOrg.id condition limits the match to a user of this client organisation. The fetch
     * joins load the client organisation, user, organisation and supplier in the same query.
     */
    public ClientUser getClientUser( int id ) throws HibernateException {
        return ( ClientUser ) HibernateGet.getOne( "select cu from com.selsarel.da.ClientUser cu " +
                " inner join fetch cu.clientOrg co " +
                " inner join fetch cu.user u " +
                " inner join fetch co.org o " +
                " inner join fetch co.supplier " +
                " where cu.clientOrg.id=? and cu.id=?",
                new Object[]{getId(), new Integer( id ) },
                new Type[]{ Hibernate.INTEGER, Hibernate.INTEGER});
    }
    
    public String getSCId() {
        return this.SCId;
    }
    
    public void setSCId(String scid) {
        this.SCId = scid;
    }
    
    public Integer getUsersCount() {
        return usersCount;
    }
    
    public void setUsersCount(Integer userCount) {
        this.usersCount = userCount;
    }
    
    public boolean isUserSelfRegister() {
        return userSelfRegister;
    }
    
    public void setUserSelfRegister(boolean userSelfRegister) {
        this.userSelfRegister = userSelfRegister;
    }
    
    /**
     * If loading the tree fails, the error is logged and the result is false. Otherwise the result
     * is true when the tree holds the category by either hasCategory or hasCategoryCmp.
     */
    public boolean canEditCategory( Category c ){
        CategoryTree tree = null;
        try {
            tree = CategoryTree.getTreeForClient( getSupplier().getId(), getId());
        } catch (Exception e) {
            LogUtils.getLog( ClientOrganisation.class ).error("Somehow could not get the category tree for this clientid=" +
                    getId() + ", supplierId=" + getSupplier().getId() , e);
        }
        return tree != null && ( tree.hasCategory( c ) || tree.hasCategoryCmp( c ));
    }
    
    /**
     * get the categories granted to this client
     */
    public List getGrantedCategories() throws HibernateException{
        // The id is bound as an int through getId().intValue(), so this needs an instance whose id
        // is set.
        return HibernateGet.getMany("select c from com.selsarel.da.ClientCategory cc" +
                " inner join cc.category c" +
                " where cc.client.id=?", getId().intValue());
    }
    
    /**
     * The sort value is a property path relative to a ClientUser, such as "user.login". startFrom
     * bounds the rows on that same path. The SelectionRange is passed on to HibernateGet.getMany
     * for paging.
     */
    public List getUsersStartingFrom(
            User.Filter f, String startFrom,
            String sort, boolean bAsc, SelectionRange sr
    ) throws HibernateException {
        // The sort path is concatenated into the HQL text, so it must pass isPropertyPath before
        // it is used.
        if (!isPropertyPath(sort))
            throw new IllegalArgumentException("Invalid sort property: " + sort);
        QueryFragment qf = new QueryFragment();
        qf.select("cu").from(ClientUser.class, "cu")
        .innerJoin("cu", "user", "u");
        qf.getWhereClause().eq("cu.clientOrg.id", getId());
        // A null filter or User.Filter.ALL adds no user type condition.
        if (
                f != null &&
                !f.equals(User.Filter.ALL)
                )
            qf.getWhereClause().eq("u.type", f.getId());
        // In ascending order the rows start at values greater than or equal to startFrom. In
        // descending order they are values less than or equal to startFrom. A null or empty
        // startFrom adds no bound.
        if (startFrom != null && !"".equals(startFrom)) {
            if (bAsc)
                qf.getWhereClause().gt_eq(
                        "cu." + sort, startFrom
                        );
            else {
                // The string "ZZZZ" is appended to the bound value, not to the sort path,
                // for these two properties.
                if (
                        "user.login".equals(sort) ||
                        "user.email".equals(sort)
                        )
                    startFrom += "ZZZZ";
                qf.getWhereClause().lt_eq("cu." + sort, startFrom);
            }
        }
        qf.orderBy("cu." + sort, bAsc);
        return HibernateGet.getMany(
                qf, sr
                );
    }
    
    /**
     * The path must be non-empty dot-separated segments. Each segment starts with a non-digit and
     * contains only letters, digits or '_'. The split limit of -1 keeps empty segments, so "user."
     * and "a..b" are rejected. "user.login" passes, while "1x" and "name desc" fail.
     */
    private static boolean isPropertyPath(String path) {
        if (path == null || path.length() == 0) return false;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() == 0 || Character.isDigit(part.charAt(0))) return false;
            for (int j = 0; j < part.length(); j++) {
                char ch = part.charAt(j);
                if (!Character.isLetterOrDigit(ch) && ch != '_') return false;
            }
        }
        return true;
    }
    
    /**
     * Comments come back newest first by timestamp.
     */
    public List getComments() throws HibernateException{
        return HibernateGet.getMany(
                "select cc from com.selsarel.da.ClientComment cc" +
                " where cc.client.id=?" +
                " order by cc.timestamp desc",
                getId().intValue()
                );
    }
    
    /**
     *
     * Find the deepest category among all granted cats that is in full path to
     * the specified cat (the access cause for the client)
     */
    public Category getAccessCauseCategory( Category cat) throws HibernateException{
        // The granted categories on the path are matched by the category ids of the given
        // category's full path.
        List pathIds = cat.getFullPathIds();
        
        QueryFragment qf = new QueryFragment();
        qf.select("cc").from(ClientCategory.class, "cc")
        .innerJoin("cc", "category", "cat", true);
        qf.getWhereClause()
        .eq("cc.client.id", getId())
        .in("cc.category.id", pathIds, Hibernate.INTEGER);
        
        List l = HibernateGet.getMany(qf);
        
        if( l != null ){
            Category deepestCat = null;
            
            // Only a strictly greater level replaces the current pick, so on a tie the first row
            // found wins. For example, levels 1, 3 and 2 give the level-3 category. An empty list
            // gives null.
            int maxLevel = -1;
            for( Iterator it = l.iterator(); it.hasNext(); ){
                Category c1 = ((ClientCategory) it.next()).getCategory();
                int level = c1.getLevel();
                if( level > maxLevel ){
                    deepestCat = c1;
                    maxLevel = level;
                }
            }
            return deepestCat;
        } else return null;
    }
    
    /**
     * This list is not persisted and holds whatever a caller set.
     */
    public List getCategories() {
        return categories;
    }
    
    public void setCategories(List categories) {
        this.categories = categories;
    }
    
    /**
     * Only org and supplier are set. The id stays null and both flags stay false until they are
     * set.
     */
    public ClientOrganisation(
            Organisation org,
            Organisation supplier
            ) {
        this.org = org;
        this.supplier = supplier;
    }
    
    public ClientOrganisation() {
    }
    
}
