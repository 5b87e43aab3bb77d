/*
 * Stores, for one category and one owner, four watch modes: requests, proposals, news and
 * questionnaires. The owner is either a user or a default client user. Static queries load these
 * rows by owner and supplier, or by user and category. getEffective merges the rows of every
 * category on this category's full path that belong to the same user, keeping the strongest value
 * of each mode. It returns a new copy and leaves this object unchanged. Every constructor first
 * sets all four modes to MODE_NOWATCH through initDefaults and then assigns the fields it is
 * given.
 */
package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class CategoryOptions implements Serializable {

    /** identifier field */
    private Integer id;

    /** persistent field */
    private WatchMode reqWatchMode;

    /** persistent field */
    private WatchMode propWatchMode;
    
    /**
     * The news and questionnaire modes follow the same rules as the other two: they start at
     * MODE_NOWATCH, are copied by the copy constructor and are merged one by one in getEffective.
     */
    private WatchMode newsWatchMode;
    
    private WatchMode qreWatchMode;

    /** persistent field */
    private User user;

    /** persistent field */
    private Category category;
    
    /**
     * This is the owner used by the DefaultClientUser constructor and by the DefaultClientUser
     * overload of getOptions. The copy constructor carries over both this and user.
     */
    private DefaultClientUser defaultClientUser;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public WatchMode getReqWatchMode() {
        return reqWatchMode;
    }

    public void setReqWatchMode(WatchMode reqWatchMode) {
        this.reqWatchMode = reqWatchMode;
    }

    public WatchMode getPropWatchMode() {
        return propWatchMode;
    }

    public void setPropWatchMode(WatchMode propWatchMode) {
        this.propWatchMode = propWatchMode;
    }

    public WatchMode getNewsWatchMode() {
		return newsWatchMode;
	}

	public void setNewsWatchMode(WatchMode newsWatchMode) {
		this.newsWatchMode = newsWatchMode;
	}
    
	public WatchMode getQreWatchMode() {
		return qreWatchMode;
	}

	public void setQreWatchMode(WatchMode qreWatchMode) {
		this.qreWatchMode = qreWatchMode;
	}

	public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Only the id is printed, so the watch modes and owners do not appear in logs.
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .toString();
    }

    /**
     * Equality rests on the id alone, so two instances that both still have a null id compare
     * equal.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof CategoryOptions) ) return false;
        CategoryOptions castOther = (CategoryOptions) other;
        return new EqualsBuilder()
            .append(this.getId(), castOther.getId())
            .isEquals();
    }

    /**
     * The hash is built from the id only, which keeps it consistent with equals.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(getId())
            .toHashCode();
    }
    
    /**
     * This loads every option row of the given user whose category belongs to the supplier. It
     * runs one HQL find in a transaction on the session from HibernateUtil.currentSession. On a
     * HibernateException it rolls back when a transaction was begun and rethrows the exception.
     */
    public static List getOptions( User user, Organisation supplier ) throws HibernateException{
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        List l = null;
        try {
            tx = session.beginTransaction();
            l = session.find( "select co from com.selsarel.da.CategoryOptions co " +
                    " inner join co.category cat" +
                    " where co.user.id=? and cat.supplier.id=?",
                    new Object[]{user.getId(), supplier.getId()},
                    new Type[]{Hibernate.INTEGER, Hibernate.INTEGER} );
            tx.commit();
            
            return l;
        } catch (HibernateException he) {
            if (tx!=null)
                tx.rollback();
            throw he;
        }
    }
    
    /**
     * This matches rows whose owning user's organisation id differs from the supplier's id and
     * whose category belongs to the supplier. It therefore returns the options of users outside
     * the supplier organisation. The supplier id is bound to both placeholders.
     */
    public static List getClientsOptions( Organisation supplier ) throws HibernateException{
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        List l = null;
        try {
            tx = session.beginTransaction();
            l = session.find( "select co from com.selsarel.da.CategoryOptions co " +
                    " inner join co.category cat" +
                    " inner join co.user u" +
                    " where u.org.id<>? and cat.supplier.id=?",
                    new Object[]{supplier.getId(), supplier.getId()},
                    new Type[]{Hibernate.INTEGER, Hibernate.INTEGER} );
            tx.commit();
            
            return l;
        } catch (HibernateException he) {
            if (tx!=null)
                tx.rollback();
            throw he;
        }
    }
    
    /**
     * This works like the User overload, but it matches on co.defaultClientUser instead of
     * co.user.
     */
    public static List getOptions( DefaultClientUser user, Organisation supplier ) throws HibernateException{
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        List l = null;
        try {
            tx = session.beginTransaction();
            l = session.find( "select co from com.selsarel.da.CategoryOptions co " +
                    " inner join co.category cat " +
                    " where co.defaultClientUser.id=? and cat.supplier.id=?",
                    new Object[]{user.getId(), supplier.getId()},
                    new Type[]{Hibernate.INTEGER, Hibernate.INTEGER} );
            tx.commit();
            
            return l;
        } catch (HibernateException he) {
            if (tx!=null)
                tx.rollback();
            throw he;
        }
    }
    
    /**
     * The parameters are bound in the order category id, then user id, matching the order of the
     * placeholders. The single row is fetched through HibernateGet.getOne.
     */
    public static CategoryOptions getOptions( User user, Category cat) throws HibernateException{
        CategoryOptions copt =  (CategoryOptions) HibernateGet.getOne( "select co from com.selsarel.da.CategoryOptions co " +
                " join co.category c " +
                " where co.category.id=? and co.user.id=?",
                new Object[]{cat.getId(), user.getId()},
                new Type[]{Hibernate.INTEGER, Hibernate.INTEGER} );
        return copt;
    }
    
    //all inherited from the parents category options
    public CategoryOptions getEffective() throws HibernateException{
        // A root category has no ancestors, so the result is just a copy of this object and no
        // query runs.
        if( getCategory().isRoot() ) return new CategoryOptions(this);
        // This selects the same user's option rows for every id in the category's full path,
        // ordered by category position in ascending order.
        QueryFragment qf = new QueryFragment().select("co")
                .from(CategoryOptions.class, "co")
                .innerJoin("co", "category", "c", true);
        qf.getWhereClause()
                    .eq("co.user.id", getUser().getId())
                    .in("co.category.id", getCategory().getFullPathIds(), Hibernate.INTEGER);
        qf.orderBy("c.position", true);
        List copts = HibernateGet.getMany(qf);
        // The merge starts from a copy of this object and folds in each path row in turn. For
        // example, if this row has reqWatchMode MODE_NOWATCH and a path row has a mode that
        // strongerThan reports as stronger, the result takes that row's mode.
        CategoryOptions result = new CategoryOptions(this);
        for( Iterator it = copts.iterator(); it.hasNext(); ){
            CategoryOptions copt = (CategoryOptions) it.next();
            result.setReqWatchMode( calcEffective(result.getReqWatchMode(), copt.getReqWatchMode()) );
            result.setPropWatchMode( calcEffective(result.getPropWatchMode(), copt.getPropWatchMode()));
            result.setNewsWatchMode( calcEffective(result.getNewsWatchMode(), copt.getNewsWatchMode()));
            result.setQreWatchMode( calcEffective(result.getQreWatchMode(), copt.getQreWatchMode()));
        }
        return result;
    }
    
    /**
     * The parent mode wins only when it is not null and strongerThan reports it stronger than the
     * current mode. In every other case, including a null parent, the current mode is kept.
     */
    protected WatchMode calcEffective( WatchMode selfWatchMode, WatchMode parentWatchMode    ){
        if( parentWatchMode != null && parentWatchMode.strongerThan( selfWatchMode )) return parentWatchMode;
        else return selfWatchMode;
    }

    public DefaultClientUser getDefaultClientUser() {
        return defaultClientUser;
    }

    public void setDefaultClientUser(DefaultClientUser user) {
        defaultClientUser = user;
    }
    
    /**
     * The user's options row is found through cat.getUserOptions, and then the path merge above is
     * applied to it.
     */
    public static CategoryOptions getEffective( Category cat, User user ) throws HibernateException{
        return cat.getUserOptions( user).getEffective();
    }
    
    private final void initDefaults() {
        this.reqWatchMode = WatchMode.MODE_NOWATCH;
        this.propWatchMode = WatchMode.MODE_NOWATCH;
        this.newsWatchMode = WatchMode.MODE_NOWATCH;
        this.qreWatchMode = WatchMode.MODE_NOWATCH;
    }
    
    /**
     * Arguments are assigned after initDefaults, so a null mode argument leaves that mode null
     * rather than MODE_NOWATCH. This constructor leaves defaultClientUser unset.
     */
    public CategoryOptions(
        User user, 
        Category category,
                WatchMode reqWatchMode,
                WatchMode propWatchMode,
        WatchMode newsWatchMode,
        WatchMode qreWatchMode
    ) {
        initDefaults();

        this.reqWatchMode = reqWatchMode;
        this.propWatchMode = propWatchMode;
        this.newsWatchMode = newsWatchMode;
        this.qreWatchMode = qreWatchMode;
        this.user = user;
        this.category = category;
    }
    
    /**
     * This sets defaultClientUser instead of user. The user field stays null.
     */
    public CategoryOptions(
        DefaultClientUser user, 
        Category category,
                WatchMode reqWatchMode,
                WatchMode propWatchMode,
        WatchMode newsWatchMode,
        WatchMode qreWatchMode
    ) {
        initDefaults();

        this.reqWatchMode = reqWatchMode;
        this.propWatchMode = propWatchMode;
        this.newsWatchMode = newsWatchMode;
        this.qreWatchMode = qreWatchMode;
        this.defaultClientUser = user;
        this.category = category;
    }
    
    public CategoryOptions() {
        initDefaults();
    }
    
    /**
     * Everything except id is copied, so the copy has a null id. It shares the same category,
     * owner and WatchMode references as the original.
     */
    public CategoryOptions(CategoryOptions other) {
        super();
        initDefaults();
        this.category = other.category;
        this.user = other.user;
        this.defaultClientUser = other.defaultClientUser;
        this.reqWatchMode = other.reqWatchMode;
        this.propWatchMode = other.propWatchMode;
        this.newsWatchMode = other.newsWatchMode;
        this.qreWatchMode = other.qreWatchMode;
    }

}
