package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.MappedString;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.expression.Expression;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The object representing User of the system.
 *
 * Note that org may be NULL, i.e. may not point to any Organisation.
 */
public class User implements Serializable
{
	//-----------------------------------------------------------------------
	//	USER TYPES
	//-----------------------------------------------------------------------
	public static final int TYPE_ORDINARY 	= 10; 	// ordinary user, without any specials
	public static final int TYPE_TEMPLATE   = 20;	
	public static final int TYPE_AWAITING_FOR_CONFIRMATION = 30;
	public static final int TYPE_DELETED = 40;
	public static final int TYPE_ANONYMOUS = 50;
	//
	//	END USER TYPES
	//-----------------------------------------------------------------------

	/**
	 * Names of the fields users may be sorted by.
	 */
	public static final String SORT_BY_ID = "id";
	public static final String SORT_BY_NAME = "login";
	public static final String SORT_BY_PHONE = "phone";
	public static final String SORT_BY_EMAIL = "email";
	public static final String SORT_BY_GMT = "gmt";
	public static final String SORT_BY_CREATE_CATEGORIES = "createCategories";
	public static final String SORT_BY_CREATE_PROPOSALS = "createProposals";
	public static final String SORT_BY_CREATE_USERS = "createUsers";
	public static final String SORT_BY_CREATE_CLIENTS = "createClients";
	
	//-----------------------------------------------------------------------
	//	DOMAIN PROPERTIES
	//-----------------------------------------------------------------------
	private Integer id;
	private String login;						// user's token for login
	private String password;					// user's password
	private String fullName;					// full name of the person
	private String email;
	private String phone;
	/**
	 * New users start as ordinary. The type values match the ids of the Filter constants below.
	 */
	private int type = TYPE_ORDINARY;
	private GmtOffset gmt;
	private boolean createProposals;
	private boolean createClients;
	private boolean createCategories;
	private boolean createUsers;
	
	private Organisation org;
	private Date lastLogin;
	//
	//	END DOMAIN PROPERTIES
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	//	ACCESSORS
	//-----------------------------------------------------------------------
	
	public Integer getId() {return this.id;}
	public void setId(Integer id) {this.id = id;}

	public String getLogin() {return this.login;}
	public void setLogin(String login) {this.login = login;}

	public String getPassword() {return this.password;}
	public void setPassword(String password) {this.password = password;}

	public String getFullName() {return this.fullName;}
	public void setFullName(String fullName) {this.fullName = fullName;}

	public String getEmail() {return this.email;}
	public void setEmail(String email) {this.email = email;}

	public String getPhone() {return this.phone;}
	public void setPhone(String phone) {this.phone = phone;}

	public int getType() {return this.type;}
	public void setType(int type) {this.type = type;}

	public GmtOffset getGmt() {return this.gmt;}
	public void setGmt(GmtOffset gmt) {this.gmt = gmt;}

	public Organisation getOrg() {return this.org;}
	public void setOrg(Organisation org) {this.org=org;}
	//
	//	END ACCESSORS
	//-----------------------------------------------------------------------
	
	public String toString()
	{
		return new ToStringBuilder(this)
			.append("id", getId())
			.toString();
	}

	public boolean equals(Object other)
	{
		if ( !(other instanceof User) ) return false;
		User castOther = (User) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
	}

	public int hashCode()
	{
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	/**
	 * Return user respecting User ID.
	 *
	 * @param id The ID of the User to return.
	 *
	 * @return User.
	 *
	 * @throws net.sf.hibernate.HibernateException rethrown as is.
	 */
	public static User getById( int id ) throws HibernateException
	{
		return (User) HibernateGet.getOne("from com.selsarel.da.User u where u.id=?", id);
	}

	/**
	 * Return user with the ID given as String.
	 *
	 * @param id The String-ified ID of the User to return.
	 *
	 * @return User || null if the ID is not a valid number.
	 *
	 * @throws net.sf.hibernate.HibernateException rethrown as is.
	 */
	public static User getById( String id )  throws HibernateException
	{
		// A string that is not a valid int, null included, returns null without any query being
		// run.
		int idi = 0;
		try
		{
			idi = Integer.parseInt(id);
		}
		catch ( NumberFormatException nfe )
		{
			// an ID that is not a number is treated as if no ID were given
			return null;
		}
		return User.getById(idi);
	}
	
	/**
	 * Determine whether a String is already used as some user's login.
	 *
	 * @param candidateLogin String - the login to be checked.
	 *
	 * @return true - the login is used by some user; false - the login is free to use.
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is.
	 *
	 */
	public static boolean isLoginInUse( String candidateLogin ) throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
		Transaction tx = null;
		List result = null;
		try
		{
			tx = session.beginTransaction();
				// The login is compared with an exact equality criterion, so whether case matters
				// depends on the database.
				result = session.createCriteria(User.class)
					.add( Expression.eq("login", candidateLogin) )
					.list();
			tx.commit();
		}
		catch (HibernateException he)
		{
			if (tx != null) tx.rollback();
			throw he;
		}
		// in use if found
		boolean inUse = false;
		// result cannot be null here, because any failure above is thrown again before this point.
		if ( result.size() > 0 ) inUse = true;
		return inUse;
	}
	
	/**
	 * Set the time the User logged in last time.
	 *
	 * @param ll Date - the last login date and time.
	 */
	public void setLastLogin( Date ll ) {this.lastLogin = ll;}

	/**
	 * Return date/time when the user last logged in.
	 *
	 * @return Date - date/time the user last logged in the system.
	 */
	public Date getLastLogin() {return this.lastLogin;}
	
	/**
	 * Determine whether the User may create a new Category.
	 */
	public boolean isCreateCategories() {return this.createCategories;}

	/**
	 * Determine whether the User may create a new Client.
	 */
	public boolean isCreateClients() {return this.createClients;}

	/**
	 * Determine whether the User may create a new Proposal.
	 */
	public boolean isCreateProposals() {return this.createProposals;}
	/**
	 * Determine whether the User may create a new User.
	 */
	public boolean isCreateUsers() {return this.createUsers;}
	
	/**
	 * Set boolean field determining whether the User may create Categories
	 */
	public void setCreateCategories( boolean cc_bool ) {this.createCategories = cc_bool;}
	/**
	 * Set boolean field determining whether the User may create Clients
	 */
	public void setCreateClients( boolean cc_bool ) {this.createClients = cc_bool;}
	/**
	 * Set boolean field determining whether the User may create Proposals
	 */
	public void setCreateProposals( boolean cp_bool ) {this.createProposals = cp_bool;}
	/**
	 * Set boolean field determining whether the User may create Users
	 */
	public void setCreateUsers( boolean cu_bool ) {this.createUsers = cu_bool;}
	
	/**
	 * Return xml containing info about the user. The XML starts with tag
	 * <user>, entags contain name, value pairs and the organisation is
	 * embedded in an <org> tag.
	 *
	 * @return String - the resulting XML.
	 */
	public String toXML()
	{
		return this.toXML("user");
	}

	/**
	 * Return xml containing info about the user with custom root tag name.
	 *
	 * @param tagName String - custom tag name to be used instead of default (see above method)
	 *
	 * @return String - the resulting XML.
	 */
	public String toXML( String tagName )
	{
		XMLWriter xw = new XMLWriter();
		xw.openTag(tagName);
		this.toXMLInner(xw);
		xw.closeup();
		return xw.toString();
	}
	
	public void toXMLInner ( XMLWriter xw )
	{
		// A null id or null gmt is written as an empty value rather than failing.
		xw.attr("id", id!=null? this.id.toString(): "")
			.entag("login", this.login)
			.entag("fullName", this.fullName)
			.entag("email", this.email)
			.entag("phone", this.phone)
			.entag("gmt", gmt!=null? gmt.toString(): "")
			.entag("type", this.type)
			.entag("lastLogin", this.lastLogin)
			.entag("createProposals", this.createProposals)
			.entag("createClients", this.createClients)
			.entag("createCategories", this.createCategories)
			.entag("createUsers", this.createUsers)
			;
		// the org is enveloped into org tag
		xw.openTag("org");
			// The org tag is always written; it stays empty when the user has no organisation.
			if ( org != null ) org.toXMLInner(xw);
		xw.closeTag();
	}
	
	/**
	 * Determine the number of users whose organisation has SupplierData.
	 *
	 * @return int - the number of users of supplier organisations.
	 */
	public static int countAllSupplierUsers() throws HibernateException
	{
		// Only users that have an org which has supplierData are counted; users with no org drop
		// out of the inner joins.
		return ( (Integer) HibernateUtil.currentSession().iterate(
	        "select count(*) from com.selsarel.da.User u"
	      + " inner join u.org org"
	      + " inner join org.supplierData sd"
        ).next()).intValue();
  }
    
    /**
     * Filter object for user listings. The constants declared here
     * correspond with user's types.
     */
    public static class Filter extends MappedString
	{
        /**
         * Filter ids 10 to 50 match the TYPE_ constants; 0 is used only by ALL and matches no user
         * type.
         */
        public static final Filter ALL         = new Filter( 0, "All", "All" );
        public static final Filter ORDINARY    = new Filter( 10, "Ordinary Users", "O" );
        public static final Filter TEMPALTE    = new Filter( 20, "Template Users", "T" );
        public static final Filter UNCONFIRMED = new Filter( 30, "Unconfirmed Registration", "U" );
        public static final Filter DELETED     = new Filter( 40, "Deleted", "D" );
        public static final Filter ANONYMOUS   = new Filter( 50, "Anonymous", "A" );

		public static final List ALL_FILTERS;
		static {
			// The lists hold six items, so the initial capacity of 5 is simply exceeded.
			List pf = new ArrayList( 5 );
			pf.add(ALL);
			pf.add(ORDINARY);
            pf.add(TEMPALTE);
            pf.add(UNCONFIRMED);
            pf.add(DELETED);
            pf.add(ANONYMOUS);
			// The list is made unmodifiable, and fromInt depends on its order.
			ALL_FILTERS = Collections.unmodifiableList(pf);
		}
		
        /**
         * Return the filter corresponding to the integer quoted.
         * Unknown int(s) are represented by ALL.
         */
        public static Filter fromInt( int id )
        {
            for(Iterator it = ALL_FILTERS.iterator(); it.hasNext();) {
                Filter f = (Filter) it.next();
                if( f.getId() == id ) return f;
            }
            // Any id without a match, including a type constant added later without a filter,
            // falls back to ALL.
            return ALL;
        }


        private String shortName;
        
        public String getShortName() {return this.shortName;}
        public void setShortName( String shortName ) {this.shortName = shortName;}

		private Filter( int id, String name, String shortName )
		{
			super( id, name );
            this.shortName = shortName;
		}
	}
	
	/**
	 * Construct a new User object linked to the given Organisation.
	 *
	 * @param org Organisation - the Organisation the new user is joined with
	 */
	public User ( Organisation org )
	{
		this();
		this.setOrg(org);
	}

	//-----------------------------------------------------------------------
	//	CONSTRUCTORS
	//-----------------------------------------------------------------------
	public User() {
	}	
}
