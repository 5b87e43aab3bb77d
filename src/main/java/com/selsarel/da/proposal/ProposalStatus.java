/*
 * Defines the per-supplier set of proposal statuses: each row pairs a fixed numeric code from the
 * constants with a display name, a colour and the owning organisation. addDefaultStatuses builds
 * one row for every code in ALL, names each through getSystemName, and saves them through
 * updateList in the caller's session. getStatusList later reads a supplier's rows back sorted by
 * code. equals and hashCode rest on the database id alone, so code and name play no part in
 * comparisons. toXML and toXMLInner render a row, with its supplier nested, through XMLWriter.
 */
package com.selsarel.da.proposal;

import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ProposalStatus implements Serializable {

    public static final int STATUS_REGISTERED = 10;

    public static final int STATUS_PREVIEW = 20;

    public static final int STATUS_PUBLISHED = 30;

    public static final int STATUS_ACTIVE = 50;

    public static final int STATUS_ACCEPTANCE = 60;

    public static final int STATUS_COMPLETED = 70;

    public static final int STATUS_CANCELLED = 90;

    public static final int STATUS_SUSPENDED = 91;

    public static final int STATUS_DELETED = 99;

    /**
     * Holds every code above once, and addDefaultStatuses walks it to create one row per code. A
     * new constant must be added here to get a default row, and to getSystemName to get a name
     * other than Unknown.
     */
    public static final int[] ALL = new int[] { STATUS_REGISTERED, STATUS_PREVIEW,
            STATUS_PUBLISHED, STATUS_ACTIVE, STATUS_ACCEPTANCE, STATUS_COMPLETED,
            STATUS_SUSPENDED, STATUS_CANCELLED, STATUS_DELETED };


    /** identifier field */
    private Integer id;

    /** nullable persistent field */
    private String name;

    /** nullable persistent field */
    private String colour;

    /** nullable persistent field */
    private Organisation supplier;

    /** persistent field */
    private int code;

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

    public String getColour() {
        return this.colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public Organisation getSupplier() {
        return this.supplier;
    }

    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }

    public String toString() {
        return new ToStringBuilder(this)
                .append("id", getId())
                .toString();
    }

    /**
     * Compares ids only, so two unsaved instances whose ids are both null count as equal, while
     * rows with the same code but different ids do not.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof ProposalStatus) ) return false;
        ProposalStatus castOther = (ProposalStatus) other;
        return new EqualsBuilder()
                .append(this.getId(), castOther.getId())
                .isEquals();
    }

    /**
     * Hashes only the id, matching equals.
     */
    public int hashCode() {
        return new HashCodeBuilder()
                .append(getId())
                .toHashCode();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Fetches the supplier's statuses sorted by ascending code, for example 10, 20, 30. The
     * supplier must have a non-null id, because intValue is called on it.
     */
    public static List getStatusList(Organisation supplier) throws HibernateException {
        return HibernateGet.getMany(
            "select ps from com.selsarel.da.proposal.ProposalStatus ps " +
            " where ps.supplier.id=? order by ps.code", supplier.getId().intValue());
    }

    /**
     * Calls saveOrUpdate on each element, in list order, within the given session. Every element
     * must be a ProposalStatus or the cast fails, and flushing or committing is left to the
     * caller.
     */
    public static void updateList(List statusList, Session s) throws HibernateException {
        for (Iterator it = statusList.iterator(); it.hasNext();) {
            ProposalStatus ps = (ProposalStatus) it.next();
            s.saveOrUpdate(ps);
        }
    }

    /**
     * Creates nine rows, one per entry of ALL, each with its system name, a null colour and the
     * supplier taken from sd. For example, code 60 gets the name Acceptance.
     */
    public static void addDefaultStatuses(SupplierData sd, Session s) throws HibernateException {
        List slist = new ArrayList();
        for (int i=0; i < ALL.length; i++) {
            ProposalStatus rs = new ProposalStatus(ALL[i], getSystemName(ALL[i]), null, sd.getSupplier());
            slist.add(rs);
        }
        updateList(slist, s);
    }

    /**
     * Maps a code to its fixed English name; any code not among the constants, such as 40, falls
     * through to Unknown.
     */
    public static String getSystemName(int statusId) {
        switch (statusId) {
        case STATUS_REGISTERED:
            return "Registered";
        case STATUS_PREVIEW:
            return "Preview";
        case STATUS_PUBLISHED:
            return "Published";
        case STATUS_ACTIVE:
            return "Active";
        case STATUS_ACCEPTANCE:
            return "Acceptance";
        case STATUS_COMPLETED:
            return "Completed";
        case STATUS_CANCELLED:
            return "Cancelled";
        case STATUS_SUSPENDED:
            return "Suspended";
        case STATUS_DELETED:
            return "Deleted";
        }
        return "Unknown";
    }

	/**
	 * Looks up by the database id, the primary key, not by the status code.
	 */
	public static ProposalStatus getById(int id) throws HibernateException {
		return (ProposalStatus) HibernateGet.getOne(
      "from com.selsarel.da.proposal.ProposalStatus where id=?", id);
	}

    public String toXML() {
        return toXML("status");
    }

    /**
     * Builds a standalone fragment in which the caller's tag name wraps what toXMLInner writes;
     * the no-argument form uses status.
     */
    public String toXML(String tagName) {
        XMLWriter xw = new XMLWriter();
        xw.openTag(tagName);
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }

    /**
     * Writes the id as an attribute, empty when still null, then name, colour and code elements. A
     * supplier element is always written and stays empty when supplier is null, so the output has
     * the same shape either way.
     */
    public void toXMLInner(XMLWriter xw) {
        xw.attr("id", id==null?"":id.toString())
           .entag("name", name)
           .entag("colour", colour)
           .entag("code", code);

        xw.openTag("supplier");
        if (supplier != null) {
           supplier.toXMLInner(xw);
        }
        xw.closeTag();
    }

    /**
     * Gives colour an empty-string starting value, so objects from the default and minimal
     * constructors hold no null colour until a setter changes it.
     */
    private final void setDefaultColour() {
        colour = "";
    }

	/** full constructor */
    public ProposalStatus(int code, String name, String colour, Organisation supplier) {
        // Runs before the assignments below, so the colour argument, even a null one, replaces the
        // empty default.
        setDefaultColour();
        this.code = code;
        this.name = name;
        this.colour = colour;
        this.supplier = supplier;
    }
    /** default constructor */
    public ProposalStatus() {
        setDefaultColour();
    }
    /** minimal constructor */
    public ProposalStatus(Organisation supplier) {
        setDefaultColour();
        this.supplier = supplier;
    }
}
