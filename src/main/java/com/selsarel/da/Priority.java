package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * POJO to represent and manipulate info about one priority in the application.
 * Priority represents the relative importance of a Request or Proposal.
 */
public class Priority extends SortableItem implements Serializable
{
	protected static final String DEFAULT_PRIORITY_CRITICAL_ICON = "critical.gif";
	protected static final String DEFAULT_PRIORITY_HIGH_ICON     = "high.gif";
	protected static final String DEFAULT_PRIORITY_MEDIUM_ICON   = "medium.gif";
	protected static final String DEFAULT_PRIORITY_LOW_ICON      = "low.gif";

	//-----------------------------------------------------------------------
	//	DOMAIN PROPERTIES
	//-----------------------------------------------------------------------
    private Integer id;
    private String colour;				// Web colour
    private String name;				// Priority name ("Critical", "Medium" etc.)
    private String iconMimeType;		// MIME type of the icon associated with the priority
	private boolean active;
    private String iconFileName;
	private String defaultIconFileName;

	//-----------------------------------------------------------------------
	//	ACCESSORS
	//-----------------------------------------------------------------------
    public Integer getId() { return this.id; }
    public void setId(Integer id) { this.id = id; }

    public String getColour() { return this.colour; }
    public void setColour(String colour) { this.colour = colour; }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }

	public String getIconMimeType() { return iconMimeType; }
	public void setIconMimeType(String iconMimeType) { this.iconMimeType = iconMimeType; }

    public boolean isActive() { return this.active; }
    public void setActive(boolean active) { this.active = active; }
	
    public String getIconFileName() { return this.iconFileName; }
    public void setIconFileName(String iconFileName) { this.iconFileName = iconFileName; }

	public String getDefaultIconFileName() { return this.defaultIconFileName; }
	public void setDefaultIconFileName(String defaultIconFileName) { this.defaultIconFileName = defaultIconFileName; }
	//
    //	END ACCESSORS
    //-----------------------------------------------------------------------

    public String toString()
	{
        return new ToStringBuilder(this).append("id", getId()).toString();
    }

    /**
     * Equality depends only on id, so any two unsaved instances, both with a null id, compare
     * equal. This also holds in hashCode.
     */
    public boolean equals(Object other)
	{
		if ( !(other instanceof Priority) ) return false;
		Priority castOther = (Priority) other;
        return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
    }

    public int hashCode()
	{
        return new HashCodeBuilder().append(getId()).toHashCode();
    }
	
	/**
	 * Return set of default priorities.
	 *
	 * @return Priority[] - the set of default priorities.
	 */
	public static Priority[] getDefaultPriorities()
	{
		// The listPos values run from 4 for Critical down to 1 for Low, so a list ordered by
		// listPos puts Low first. Each call builds new, unsaved objects with no id and no
		// supplier.
		return new Priority[]
			{
				new Priority("Critical", 4, DEFAULT_PRIORITY_CRITICAL_ICON),
				new Priority("High", 3, DEFAULT_PRIORITY_HIGH_ICON),
				new Priority("Medium", 2, DEFAULT_PRIORITY_MEDIUM_ICON),
				new Priority("Low", 1, DEFAULT_PRIORITY_LOW_ICON)
			};
	}

	/**
	 * Add set of default priorities asociated with Organisation 'supplier'.
	 *
	 * @param supplier Organisation - the supplier Organisation these default priorities
	 * are to be added for.
	 * @param s Session - the session to be used.
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static void addDefaultPriorities
		( Organisation supplier, Session s ) throws HibernateException
	{
		// A fresh array per call matters here, because each element gets a supplier set and is
		// saved; sharing instances would attach one object to several suppliers.
		Priority[] priorities = getDefaultPriorities();
		for ( int i=0; i < priorities.length; i++ )
		{
			Priority p = priorities[i];
			p.setSupplier(supplier);
			// The session is owned by the caller, so no transaction is opened or committed here.
			s.save(p);
		}
	}

	/**
	 * Determine whether this Priority may be deleted from the system
	 *
	 * @param s Session - session to be used.
	 * 
	 * @return true - if there are no items in the system in which this Priority is used;
	 * false otherwise
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public boolean canDelete( Session s ) throws HibernateException
	{
		int cnt = 0;
		// A count(*) query always returns one row, so next() never runs off the end. The later
		// checks run only while cnt is still zero, so the first table that uses this priority ends
		// the checks.
		cnt = ( (Integer) s.iterate(
				"select count(*) from com.selsarel.da.request.Request r "+
				"where r.priority.id=?",
				this.getId(), Hibernate.INTEGER
			).next() ).intValue();
		if ( cnt == 0 )
			cnt = ( (Integer) s.iterate(
				"select count(*) from com.selsarel.da.request.RequestSupport rs "+
				"where rs.priority.id=?",
				this.getId(), Hibernate.INTEGER
			).next() ).intValue();
		if ( cnt == 0 )
			cnt = ( (Integer) s.iterate(
				"select count(*) from com.selsarel.da.proposal.ProposalSupport ps "+
				"where ps.priority.id=?",
				this.getId(), Hibernate.INTEGER
			).next() ).intValue();
		// True only when none of Request, RequestSupport and ProposalSupport refers to this
		// priority's id.
		return ( cnt == 0 );
	}

	/**
	 * Populate list with all priorities associated with supplier Organisation,
	 * ordered by listPos. The returned objects are evicted from the session.
	 *
	 * @param supplier Organisation - the supplier whose priorities are to be listed.
	 *
	 * @return List - list of Priority objects.
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static List getPriorities( Organisation supplier ) throws HibernateException
	{
		Session session = HibernateUtil.currentSession();
		List l = null; 
		// With no priorities for the supplier the result is an empty list, not null.
		l = session.find(
			"select p from com.selsarel.da.Priority p "+ 
			"where p.supplier.id=? "+
			"order by p.listPos",
			supplier.getId(), Hibernate.INTEGER
		);
		// detach the loaded priorities from the session
		Iterator it = l.iterator();
		while ( it.hasNext() ) session.evict(it.next());
		// The returned objects are detached, so later changes to them are not saved unless they
		// are passed back to a session, as updateList does.
		return l;
	}
	
	/**
	 * Look up Priority by PK.
	 *
	 * @param id int - the PK of the Priority to be returned.
	 *
	 * @return Priority - the found Priority.
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static Priority getById( int id ) throws HibernateException
	{
		return (Priority) HibernateGet.getOne("from com.selsarel.da.Priority where id=?", id);
	}
	
	/**
	 * Look up Priority by String-ified PK.
	 *
	 * @param id String - the String-ified PK of the Priority to be returned.
	 *
	 * @return Priority - the found Priority (null if PK is not valid).
	 *
	 * @throws net.sf.hibernate.HibernateException - rethrown as is
	 */
	public static Priority getById( String id ) throws HibernateException
	{
		// we don't wanna deal with data layer if input PK is not correct number format...
		try {
			// A string that is not a valid int, for example "12a" or one beyond Integer range,
			// gives null without any query being run.
			return Priority.getById(Integer.parseInt(id));
		}
		catch ( NumberFormatException nfe ) {
			return null;
		}
	}

	/**
	 * Return the item name of this sortable item.
	 *
	 * @return String - "priority".
	 */
	public String getItemName ()
	{
		return "priority";
	}
	
	/**
	 * The name is built from the supplier id and the priority id, for example supplier 7 and
	 * priority 3 give "sup_7_priority_3.icon". It needs a non-null supplier, and an unsaved
	 * priority gives "null" in place of its id.
	 */
	public String composeIconFileName()
	{
		return new StringBuffer("sup_").append(this.getSupplier().getId())
			.append("_priority_").append(this.getId())
			.append(".icon").toString();
	}

	/**
	 * Return xml containing info about priority. The XML starts with tag
	 * <priority>, entags contain name, value pairs and the supplier is
	 * embedded in a <supplier> tag.
	 *
	 * @return String - the resulting XML.
	 */
	public String toXML()
	{
		return this.toXML("priority");
	}

	/**
	 * Return xml containing info about priority with custom root tag name.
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

	/**
	 * XML object builder routine factored out for convenience.
	 *
	 * @param xw XMLWriter - the XMLWriter to be used for building the XML.
	 *
	 */
	public void toXMLInner ( XMLWriter xw )
	{
		// An unsaved priority with a null id is written with an empty id attribute rather than
		// failing.
		xw.attr("id", id!=null? this.id.toString(): "")
			.entag("name", this.name)
			.entag("colour", this.colour)
			.entag("iconMimeType", this.iconMimeType)
			.entag("iconFileName", this.iconFileName)
			.entag("active", this.active)
			.entag("defaultIconFileName", this.defaultIconFileName);
		// the supplier is enveloped into supplier tag
		xw.openTag("supplier");
			// The supplier tag is written even when there is no supplier; it is then simply left
			// empty.
			if ( supplier != null ) supplier.toXMLInner(xw);
		xw.closeTag();
	}
	
    //-----------------------------------------------------------------------
	//	CONSTRUCTORS AND INITIALIZERS
	// All constructors call initDefaults()
	//-----------------------------------------------------------------------
	private final void initDefaults()
	{
		// Every constructor calls this first, so any value it sets is overwritten by the
		// constructor parameters that follow.
		this.colour = "";
	}

    public Priority(
        String colour,
        String name,
		String iconMimeType,
		boolean active,
        String iconFileName,
		int listPos,
		String defaultIconFileName,
		Organisation supplier) {

		this.initDefaults();
		this.colour = colour;
        this.name = name;
		this.iconMimeType = iconMimeType;
        this.active = active;
        this.iconFileName = iconFileName;
		this.listPos = listPos;
		this.defaultIconFileName = defaultIconFileName;
		this.supplier = supplier;
    }

    public Priority() {
		this.initDefaults();
    }

	public Priority(boolean active, int listPos, Organisation supplier)
	{
		this.initDefaults();
		this.active = active;
		this.listPos = listPos;
		this.supplier = supplier;
	}

	/**
	 * Constructor for using with addDefaultPriorities method.
	 */
	public Priority(String name, int listPos, String defaultIconFileName)
	{
		// Constructor used for the default priorities: always active, and with supplier left unset
		// until addDefaultPriorities sets it.
		this.initDefaults();
		this.name = name;
		this.active = true;
		this.listPos = listPos;
		this.defaultIconFileName = defaultIconFileName;
	}
	//
	//	END CONSTRUCTORS AND INITIALIZERS
}
