/*
 * Holds the filters for a log search: supplier, organisation, user, item, event class and type,
 * date range and sort direction. load fills them from request parameters and the session role.
 * getURLParameters writes them back as a query string with the same parameter names, so a search
 * can be repeated from a link. The convert methods move the two dates between the user's time and
 * the role's time.
 */
package com.selsarel.web.log;

import com.selsarel.Role;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.web.BoolSessionVariable;
import com.selsarel.web.SessionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

public class LogSearchCriteria
{
  /**
   * Emitted by getURLParameters, but load never reads it. load always takes the supplier from the
   * session role.
   */
  public static final String SUPPLIER_ID = "supId";

  public static final String ORG_ID = "orgId";

  public static final String USER_ID = "uid";

  public static final String ITEM_ID = "itemId";

  public static final String EVENT_CLASS = "evtClass";

  public static final String EVENT_TYPE = "evtType";

  public static final String DATE_FROM = "dtFrom";

  public static final String DATE_TO = "dtTo";

  public static final String SORT_ASC = "logSearchSortAsc";

  private Organisation supplier;

  private Organisation org;

  private User user;

  private Date fromDate;

  private Date toDate;

  private String eventClass;

  private String eventType;

  private String itemId;

  /**
   * The two exclude fields are set only through their setters. load and getURLParameters neither
   * fill nor emit them.
   */
  private String excludeEventClass;

  private String excludeEventType;

  private boolean bSortAscending;

  public Organisation getSupplier()
  {
    return supplier;
  }

  public void setSupplier(Organisation supplier)
  {
    this.supplier = supplier;
  }

  public Organisation getOrg()
  {
    return org;
  }

  public User getUser()
  {
    return user;
  }

  public Date getFromDate()
  {
    return fromDate;
  }

  public void setFromDate(Date fromDate)
  {
    this.fromDate = fromDate;
  }

  public Date getToDate()
  {
    return toDate;
  }

  public void setToDate(Date toDate)
  {
    this.toDate = toDate;
  }

  public String getEventClass()
  {
    return eventClass;
  }

  public String getEventType()
  {
    return eventType;
  }

  public void setEventType(String eventType)
  {
    this.eventType = eventType;
  }

  public String getExcludeEventClass()
  {
    return excludeEventClass;
  }

  public void setExcludeEventClass(String excludeEventClass)
  {
    this.excludeEventClass = excludeEventClass;
  }

  public String getExcludeEventType()
  {
    return excludeEventType;
  }

  public void setExcludeEventType(String excludeEventType)
  {
    this.excludeEventType = excludeEventType;
  }

  public String getItemId()
  {
    return itemId;
  }

  public boolean isSortAscending()
  {
    return bSortAscending;
  }

  public void setSortAscending(boolean bSortAscending)
  {
    this.bSortAscending = bSortAscending;
  }

  public void convertFromRole(Role role)
  {
    // Dates are replaced in place, so calling the same convert method twice applies the conversion
    // twice. Null dates are skipped.
    if (fromDate != null)
    {
      fromDate = role.getDateFromUser(fromDate);
    }

    if (toDate != null)
    {
      toDate = role.getDateFromUser(toDate);
    }
  }

  public void convertToRole(Role role)
  {
    if (fromDate != null)
    {
      fromDate = role.getUserDate(fromDate);
    }

    if (toDate != null)
    {
      toDate = role.getUserDate(toDate);
    }
  }

  public String ignoreEmpty(String s)
  {
    // Blank input becomes null, but other input is returned untrimmed: "  " gives null and " 5 "
    // stays " 5 ".
    return ((s == null) || s.trim().equals("")) ? null : s;
  }

  public void load(HttpServletRequest req, HttpSession session)
      throws HibernateException
  {
    Role role = SessionUtils.getRole(session);
    supplier = role.getHostOrg();
    // The user is looked up among the supplier's users, not globally.
    org = Organisation.get(ignoreEmpty(req.getParameter(ORG_ID)));
    user = supplier.getUser(ignoreEmpty(req.getParameter(USER_ID)));
    itemId = ignoreEmpty(req.getParameter(ITEM_ID));
    eventClass = ignoreEmpty(req.getParameter(EVENT_CLASS));
    eventType = ignoreEmpty(req.getParameter(EVENT_TYPE));

    // The sort direction is read through a session variable whose default is false, so without a
    // parameter the result is descending.
    BoolSessionVariable sort = new BoolSessionVariable(SORT_ASC, false);
    sort.load(req, session);
    this.bSortAscending = sort.getValue();

    DateFormat df = role.getHostOrg().getSupplierData().getInputDateFormat();

    // An absent or unparseable date leaves fromDate and toDate as they were. They are not cleared,
    // so values from an earlier load or setter remain.
    String dt = ignoreEmpty(req.getParameter(DATE_FROM));
    if (dt != null)
    {
      try
      {
        fromDate = df.parse(dt);
      }
      catch (ParseException ignored)
      {
      }
    }

    dt = ignoreEmpty(req.getParameter(DATE_TO));
    if (dt != null)
    {
      try
      {
        toDate = df.parse(dt);
      }
      catch (ParseException ignored)
      {
      }
    }
  }

  public void invertSort()
  {
    bSortAscending = !bSortAscending;
  }

  protected String makeParam(String name, String value)
      throws UnsupportedEncodingException
  {
    // A null value gives "" and drops the parameter. Otherwise the value is UTF-8 URL-encoded, so
    // ("evtType", "a b") gives "&evtType=a+b".
    return (value != null)
        ? new StringBuffer("&").append(name).append('=').append(
            URLEncoder.encode(value, "UTF-8")).toString()
        : "";
  }

  public String getURLParameters(DateFormat df)
      throws UnsupportedEncodingException
  {
    StringBuffer sb = new StringBuffer();
    // A missing supplier, org or user passes "" instead of null, so "&supId=" and the others are
    // still written with empty values. Null item, class or type fields are left out completely.
    sb.append(makeParam(SUPPLIER_ID, (supplier != null) ? supplier.getId()
        .toString() : ""));
    sb.append(makeParam(ORG_ID, (org != null) ? org.getId().toString() : ""));
    sb.append(makeParam(USER_ID, (user != null) ? user.getId().toString() : ""));
    sb.append(makeParam(ITEM_ID, itemId));
    sb.append(makeParam(EVENT_CLASS, eventClass));
    sb.append(makeParam(EVENT_TYPE, eventType));
    sb.append(makeParam(SORT_ASC, String.valueOf(bSortAscending)));

    // Dates are written only when set, and they use the caller's format. That format should match
    // the input format load parses, or a round trip will fail to parse.
    if (fromDate != null)
    {
      sb.append(makeParam(DATE_FROM, df.format(fromDate)));
    }

    if (toDate != null)
    {
      sb.append(makeParam(DATE_TO, df.format(toDate)));
    }

    return sb.toString();
  }
}
