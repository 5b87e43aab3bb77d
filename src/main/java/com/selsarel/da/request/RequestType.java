/*
 * Describes one request category of a supplier: a name, a short name, a colour, icon details and
 * an active flag; the list position and the supplier come from SortableItem. addDefaultTypes seeds
 * a Bug type and an Enhancement type, getTypes lists a supplier's types by list position, and
 * canDelete allows deletion only when no request uses the type. composeIconFileName derives the
 * stored icon file name from the type id and the supplier id, and toXML nests the supplier's XML
 * after the type's own fields. Equality uses the id only.
 */
package com.selsarel.da.request;

import com.selsarel.da.Organisation;
import com.selsarel.da.SortableItem;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class RequestType extends SortableItem implements Serializable
{

	/** identifier field */
	private Integer id;

	private String colour;

	private String name;

	private String iconMimeType;

	private boolean active;

	private String iconFileName;

	private String shortName;

	private String defaultIconFileName;

	/**
	 * Icon names given as defaultIconFileName to the two seeded types.
	 */
	protected static final String DEFAULT_TYPE_BUG_ICON = "bug.gif";

	protected static final String DEFAULT_TYPE_ENH_ICON = "enh.gif";

	public Integer getId()
	{
		return this.id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getColour()
	{
		return this.colour;
	}

	public void setColour(String colour)
	{
		this.colour = colour;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIconMimeType()
	{
		return this.iconMimeType;
	}

	public void setIconMimeType(String iconMimeType)
	{
		this.iconMimeType = iconMimeType;
	}

	public boolean isActive()
	{
		return this.active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public String getIconFileName()
	{
		return this.iconFileName;
	}

	public void setIconFileName(String iconFileName)
	{
		this.iconFileName = iconFileName;
	}

	public String getShortName()
	{
		return this.shortName;
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}

	public String getDefaultIconFileName()
	{
		return this.defaultIconFileName;
	}

	public void setDefaultIconFileName(String defaultIconFileName)
	{
		this.defaultIconFileName = defaultIconFileName;
	}

	public String toString()
	{
		return new ToStringBuilder(this).append("id", getId()).toString();
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof RequestType)) return false;
		RequestType castOther = (RequestType) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
	}

	public int hashCode()
	{
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	static public void addDefaultTypes(Organisation supplier, Session s)
			throws HibernateException
	{
		// List positions 1 and 2 put Bug before Enhancement in getTypes; the short constructor
		// sets colour "black", marks the type active and leaves the icon mime type and file name
		// null.
		RequestType bug = new RequestType("Bug", 1, "BUG", RequestType.DEFAULT_TYPE_BUG_ICON,
				supplier);
		RequestType enh = new RequestType("Enhancement", 2, "ENH",
				RequestType.DEFAULT_TYPE_ENH_ICON, supplier);
		// save always inserts these new objects, so each call adds another pair of types for the
		// supplier.
		s.save(bug);
		s.save(enh);
	}

	/**
	 * Counts, in the caller's session, the requests whose type is this one; only a count of zero
	 * allows deletion.
	 */
	public boolean canDelete(Session s) throws HibernateException
	{
		int cnt = 0;
		cnt = ((Integer) s.iterate("select count(*) from com.selsarel.da.request.Request r where r.type.id=?",
				getId(), Hibernate.INTEGER).next()).intValue();
		return cnt == 0;
	}

	static public List getTypes(Organisation supplier) throws HibernateException
	{
		return HibernateGet
				.getMany(
						"select t from com.selsarel.da.request.RequestType t where t.supplier.id=? order by t.listPos",
						supplier.getId().intValue());
	}

	/**
	 * For example, id 7 and supplier 3 give "sup_3_type_7.icon"; a null id is appended as "null",
	 * giving "sup_3_type_null.icon".
	 */
	static public String composeIconFileName(Integer id, Integer supplierId)
	{
		return new StringBuffer("sup_").append(supplierId).append("_type_").append(id).append(
				".icon").toString();
	}

	/**
	 * Requires a supplier to be set, since its id is read.
	 */
	public String composeIconFileName()
	{
		return composeIconFileName(getId(), getSupplier().getId());
	}

	static public RequestType getById(int id) throws HibernateException
	{
		return (RequestType) HibernateGet
				.getOne("from com.selsarel.da.request.RequestType where id=?", id);
	}

	static public RequestType getById(String id) throws HibernateException
	{
		try
		{
			return getById(Integer.parseInt(id));
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}

	public String getItemName()
	{
		return "type";
	}

	public String toXML()
	{
		return toXML("type");
	}

	public String toXML(String tagName)
	{
		XMLWriter xw = new XMLWriter();
		xw.openTag(tagName);
		toXMLInner(xw);
		xw.closeup();
		return xw.toString();
	}

	public void toXMLInner(XMLWriter xw)
	{
		xw.attr("id", id != null ? id.toString() : "").entag("name", name).entag("colour", colour)
				.entag("iconMimeType", iconMimeType).entag("iconFileName", iconFileName).entag(
						"active", active).entag("shortName", shortName).entag(
						"defaultIconFileName", defaultIconFileName);
		xw.openTag("supplier");
		// The supplier element is written even when it is null, and is then left empty.
		if (supplier != null) supplier.toXMLInner(xw);
		xw.closeTag();
	}

	private final void initFields()
	{
		colour = "";
	}

	public RequestType(String name, int listPos, String shortName, String defaultIconFileName,
			Organisation supplier)
	{
		// Defaults used for newly created types: colour "black", no icon mime type or file, and
		// active.
		this(name, listPos, shortName, defaultIconFileName, "black", null, true, null, supplier);
	}

	public RequestType(String name, int listPos, String shortName, String defaultIconFileName,
			String colour, String iconMimeType, boolean active, String iconFileName,
			Organisation supplier)
	{
		this.initFields();
		this.colour = colour;
		this.name = name;
		this.iconMimeType = iconMimeType;
		this.active = active;
		this.iconFileName = iconFileName;
		// listPos and supplier are inherited fields, set here directly rather than through
		// setters.
		this.listPos = listPos;
		this.shortName = shortName;
		this.defaultIconFileName = defaultIconFileName;
		this.supplier = supplier;
	}

	public RequestType()
	{
		initFields();
	}

	public RequestType(Organisation supplier)
	{
		initFields();
		this.supplier = supplier;
	}

}
