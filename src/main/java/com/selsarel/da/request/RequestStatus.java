/*
 * Holds one request status belonging to a supplier: a numeric stage code, a display name and a
 * colour. The static helpers look up a supplier's status by code, list a supplier's statuses in
 * code order, and seed one status per entry of ALL through addDefaultStatuses, which persists them
 * with updateList. Equality and hashing use the id alone, so two unsaved instances (both ids null)
 * compare equal. toXML wraps toXMLInner, which writes the fields and then nests the supplier's own
 * XML.
 */
package com.selsarel.da.request;

import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class RequestStatus implements Serializable
{
  public static final int   STATUS_CLIENT_REVIEW           = 10;
  public static final int   STATUS_SUPPLIER_REVIEW         = 20;
  public static final int   STATUS_UNALLOCATED             = 30;
  public static final int   STATUS_OPEN                    = 40;
  public static final int   STATUS_DONE                    = 45;
  public static final int   STATUS_CLOSED                  = 50;
  /**
   * Codes in ascending order; addDefaultStatuses creates one status per entry, so a new code here
   * also needs a case in getSystemName or its default name becomes "Unknown".
   */
  public static final int[] ALL                            = new int[] { STATUS_CLIENT_REVIEW, STATUS_SUPPLIER_REVIEW,
      STATUS_UNALLOCATED, STATUS_OPEN, STATUS_DONE, STATUS_CLOSED                                };

  /** identifier field */
  private Integer           id;

  private Organisation      supplier;

  private String            name;

  private String            colour;

  /**
   * The stage number that fromCode matches on and getStatusList sorts by; it is separate from id,
   * which is the row key.
   */
  private int               code;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getColour()
  {
    return this.colour;
  }

  public void setColour(String colour)
  {
    this.colour = colour;
  }

  public int getCode()
  {
    return this.code;
  }

  public Integer getId()
  {
    return this.id;
  }

  public Organisation getSupplier()
  {
    return this.supplier;
  }

  public void setCode(int code)
  {
    this.code = code;
  }

  public void setId(Integer id)
  {
    this.id = id;
  }

  public void setSupplier(Organisation supplier)
  {
    this.supplier = supplier;
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof RequestStatus)) return false;
    RequestStatus castOther = (RequestStatus) other;
    return new EqualsBuilder().append(this.getId(), castOther.getId()).isEquals();
  }

  public int hashCode()
  {
    return new HashCodeBuilder().append(this.getId()).toHashCode();
  }

  public String toString()
  {
    return new ToStringBuilder(this).append("id", this.getId()).toString();
  }

  /**
   * Finds the status of the supplier in supData that has this code, for example 40 for the open
   * stage; supData.getSupplier() must not be null because its id is read before the query runs.
   */
  public static RequestStatus fromCode(int code, SupplierData supData) throws HibernateException
  {
    return (RequestStatus) HibernateGet.getOne(
        "select s from com.selsarel.da.request.RequestStatus s " + " where s.supplier.id=? and s.code=?",
        new Object[] { supData.getSupplier().getId(), new Integer(code) }, new Type[] { Hibernate.INTEGER,
            Hibernate.INTEGER });
  }

  public static Integer getStatusClientReviewCode()
  {
    return new Integer(STATUS_CLIENT_REVIEW);
  }

  public static Integer getStatusSupplierReviewCode()
  {
    return new Integer(STATUS_SUPPLIER_REVIEW);
  }

  public static Integer getStatusUnallocatedCode()
  {
    return new Integer(STATUS_UNALLOCATED);
  }

  public static Integer getStatusDoneCode()
  {
    return new Integer(STATUS_DONE);
  }

  public static Integer getStatusOpenCode()
  {
    return new Integer(STATUS_OPEN);
  }

  public static Integer getStatusClosedCode()
  {
    return new Integer(STATUS_CLOSED);
  }

  /**
   * Maps a stage code to the fixed name used for seeded statuses; STATUS_DONE maps to "Completed",
   * not "Done", and any other value, such as 35, gives "Unknown".
   */
  public static String getSystemName(int statusId)
  {
    switch (statusId)
    {
    case STATUS_CLIENT_REVIEW:
      return "ClientReview";
    case STATUS_SUPPLIER_REVIEW:
      return "SupplierReview";
    case STATUS_UNALLOCATED:
      return "Unallocated";
    case STATUS_OPEN:
      return "Open";
    case STATUS_DONE:
      return "Completed";
    case STATUS_CLOSED:
      return "Closed";
    }
    return "Unknown";
  }

  /**
   * Ordering by code keeps the list in stage order from 10 to 50; supplier.getId() must be
   * non-null, or intValue() throws a NullPointerException.
   */
  static public List getStatusList(Organisation supplier) throws HibernateException
  {
    return HibernateGet.getMany("select s from com.selsarel.da.request.RequestStatus s "
        + " where s.supplier.id=? order by s.code", supplier.getId().intValue());
  }

  /**
   * Each element must be a RequestStatus, or the cast throws; statuses are only handed to the
   * caller's session here, and flushing or committing is left to the caller.
   */
  static public void updateList(List statusList, Session s) throws HibernateException
  {
    for (Iterator it = statusList.iterator(); it.hasNext();)
    {
      RequestStatus rs = (RequestStatus) it.next();
      s.saveOrUpdate(rs);
    }
  }

  static public void addDefaultStatuses(SupplierData sd, Session s) throws HibernateException
  {
    List slist = new ArrayList();
    for (int i = 0; i < ALL.length; i++)
    {
      // The colour passed is null, and the constructor assigns it after initFields, so seeded
      // statuses end up with a null colour rather than "".
      RequestStatus rs = new RequestStatus(ALL[i], getSystemName(ALL[i]), null, sd.getSupplier());
      slist.add(rs);
    }
    updateList(slist, s);
  }

  static public RequestStatus getById(int id) throws HibernateException
  {
    return (RequestStatus) HibernateGet.getOne(
        "from com.selsarel.da.request.RequestStatus rs where rs.id=?", id);
  }

  public String toXML()
  {
    return toXML("status");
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
    // An unsaved status (null id) gets an empty id attribute instead of failing on toString.
    xw.attr("id", id != null ? id.toString() : "").entag("name", name).entag("colour", colour)
        .entag("code", code);
    xw.openTag("supplier");
    // The supplier element is always written and is left empty when no supplier is set.
    if (supplier != null) supplier.toXMLInner(xw);
    xw.closeTag();
  }

  private final void initFields()
  {
    // Gives colour a non-null default; the four-argument constructor then overwrites it with
    // whatever it is passed.
    colour = "";
  }

  public RequestStatus(int code, String name, String colour, Organisation supplier)
  {
    initFields();
    this.code = code;
    this.name = name;
    this.colour = colour;
    this.supplier = supplier;
  }

  public RequestStatus()
  {
    initFields();
  }

  public RequestStatus(int code)
  {
    initFields();
    this.code = code;
  }

}
