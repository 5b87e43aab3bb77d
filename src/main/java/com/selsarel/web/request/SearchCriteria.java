/*
 * Builds the request search criteria from HTTP parameters and session-held values, filling the
 * fields inherited from Request.SearchCriteria. The constructor creates one session variable per
 * filter, each stored in the session under the SC prefix plus its form name. load reads every
 * variable, turns its text into domain objects, dates or booleans, and keeps the custom-field
 * search in the session. getUrlParams turns the filled fields back into a query string using the
 * date format that load sets, so load must run first whenever dates are present. The three clear
 * methods reset separate, non-overlapping groups of session variables.
 */
package com.selsarel.web.request;

import com.selsarel.Role;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestCustomFieldValue;
import com.selsarel.query.SetFormatter;
import com.selsarel.web.IntSessionVariable;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.SessionVariable;
import com.selsarel.web.cf.CustomFieldLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

public class SearchCriteria extends Request.SearchCriteria
{
    /**
     * Session attribute that keeps the loaded custom-field search between requests; unlike the
     * other variables it carries no SC prefix.
     */
    public static final String CF_VAL_SC_NAME = "cf_val";

  /** Prefix applied to all session variables related to search criteria for Request objects. */
  protected static final String SC = "sc_req_";
  
  // user-friendly names of form fields.
  public static final String STATUS_SC_NAME = "status";
  public static final String TYPE_SC_NAME = "type";
  public static final String PRIORITY_SC_NAME = "priority";
  public static final String DATEPOSTEDSTART_SC_NAME = "datePostedStart";
  public static final String DATEPOSTEDEND_SC_NAME = "datePostedEnd";
  public static final String ALLOCATEDTOUID_SC_NAME = "allocto_user_id";
  public static final String POSTEDBYUID_SC_NAME = "postedby_user_id";
  public static final String POSTEDBYCID_SC_NAME = "postedby_org_id";
  public static final String VISIBILITY_SC_NAME = "visibility";
  public static final String WATCHED_SC_NAME = "watched";
  public static final String FAQ_SC_NAME = "faq";
  public static final String DISCUSSION_SC_NAME = "discussion";

  /**
   * Status uses an integer variable with default -2; every other filter is a string variable with
   * an empty default, all created in initSessionVariables.
   */
  protected IntSessionVariable svStatusSC; 
  protected SessionVariable svTypeSC; 
  protected SessionVariable svPrioritySC; 
  protected SessionVariable svDatePostedStartSC; 
  protected SessionVariable svDatePostedEndSC; 
  protected SessionVariable svAllocToUserIdSC;
  protected SessionVariable svPostedByUserIdSC;
  protected SessionVariable svPostedByOrgIdSC;
  protected SessionVariable svVisibilitySC;
  protected SessionVariable svWatchedSC;
  protected SessionVariable svFaqSC;
  protected SessionVariable svDiscussionSC;


  // used to format / parse creation dates.
  public DateFormat df;
  
  /**
   * Removes only the status and type variables from the session; fields already loaded on this
   * object keep their values.
   */
  public void clearFilters(HttpSession session)
  {
    svStatusSC.clear(session);
    svTypeSC.clear(session);
  }
  
  /**
   * Removes only the allocated-to user and watched variables.
   */
  public void clearPersonalFilters(HttpSession session)
  {
    svAllocToUserIdSC.clear(session);
    svWatchedSC.clear(session);
  }
  
  /**
   * Clears the variables that neither clearFilters nor clearPersonalFilters touches, plus the
   * stored custom-field search, so a full reset needs all three calls.
   */
  public void clear(HttpSession session)
  {
    svPostedByUserIdSC.clear(session);
    svPostedByOrgIdSC.clear(session);
    svDatePostedStartSC.clear(session);
    svDatePostedEndSC.clear(session);
    svPrioritySC.clear(session);
    svVisibilitySC.clear(session);
    svFaqSC.clear(session);
    svDiscussionSC.clear(session);
    
    // custom field session clearing.
    session.removeAttribute(CF_VAL_SC_NAME);
  }
  
  
  /**
   * Only non-null bounds go through the role's getUserDate, so an unset bound stays null.
   */
  public void adjustDates(Role r)
  {
    if (super.creationStartDate != null)
      super.creationStartDate = r.getUserDate(super.creationStartDate);
    if (super.creationEndDate != null)
      super.creationEndDate = r.getUserDate(super.creationEndDate);
  }

  /**
   * The input date format comes from the host organisation's supplier data and is kept in df for
   * later formatting in getUrlParams. Type, priority and status catch only NumberFormatException,
   * and a failure leaves the earlier value in place. A failed date parse instead sets its bound to
   * null.
   */
  public void load(HttpServletRequest request, HttpSession session) throws SQLException, HibernateException
  {
      Role role = SessionUtils.getRole(session);
      df = role.getHostOrg().getSupplierData().getInputDateFormat();
      Organisation supplier = role.getHostOrg();
      
    try
    {
      svTypeSC.load(request, session); 
      // An empty or non-numeric value makes parseInt throw before getRequestType is called, so the
      // previous type is kept; for example "" leaves type unchanged.
      super.type = supplier.getRequestType(Integer.parseInt(svTypeSC.getValue()));
    }
    catch (NumberFormatException e)
    {}
    
    try
    {
      svPrioritySC.load(request, session); 
      super.priority = supplier.getPriority(Integer.parseInt(svPrioritySC.getValue()));
    }
    catch (NumberFormatException e)
    {}

        try
        {
            svStatusSC.load(request, session);
            // The status code is resolved against the current role rather than the supplier.
            super.statusFilter = Request.StatusFilter.getByCode(svStatusSC.getValue(), role);
        }
        catch(NumberFormatException e) {}
        
    // Start and end are loaded in separate tries, so a bad or blank date clears only its own
    // bound.
    try
    {
      svDatePostedStartSC.load(request, session); 
      // Catching Exception covers blank and malformed text alike, so an empty field clears the
      // start bound.
      super.creationStartDate = df.parse(svDatePostedStartSC.getValue());
    }
    catch (Exception e)
    {
      super.creationStartDate = null;
    }
    
    try
    {
      svDatePostedEndSC.load(request, session); 
      super.creationEndDate = df.parse(svDatePostedEndSC.getValue());
    }
    catch (Exception e)
    {
      super.creationEndDate = null;
    }
    
    svPostedByUserIdSC.load(request, session); 
    svPostedByOrgIdSC.load(request, session);
    
    // The organisation and user lookups run only when the variable value is non-null.
    if(svPostedByOrgIdSC.getValue() != null)
        super.postedByOrg = Organisation.get(svPostedByOrgIdSC.getValue());
    if(svPostedByUserIdSC.getValue() != null)
        super.postedBy = User.getById(svPostedByUserIdSC.getValue());
    

    svAllocToUserIdSC.load(request, session);
    
        if(svAllocToUserIdSC.getValue() != null)
            super.allocToUser = User.getById(svAllocToUserIdSC.getValue());

    svVisibilitySC.load(request, session);
    // The Boolean(String) constructor gives true only for "true" in any case and false for any
    // other text; an empty value leaves privateFlag unchanged.
    if (svVisibilitySC.getValue() != null && svVisibilitySC.getValue().length()>0)
        super.privateFlag = new Boolean(svVisibilitySC.getValue());
    
    svWatchedSC.load(request, session);
    if (svWatchedSC.getValue() != null && svWatchedSC.getValue().length()>0)
        super.watched = new Boolean(svWatchedSC.getValue());
    
    svFaqSC.load(request, session);
    if (svFaqSC.getValue() != null && svFaqSC.getValue().length()>0)
    {
        super.faq = new Boolean(svFaqSC.getValue());
    }
    
    svDiscussionSC.load(request, session);
    if (svDiscussionSC.getValue() != null && svDiscussionSC.getValue().length()>0)
        super.discussion = new Boolean(svDiscussionSC.getValue());
    
    // exclude ids.
    super.excludeIds = new ArrayList();
    // Exclusions come straight from the request, not from a session variable, and excludeIds is
    // replaced by a new list on every call, so they do not carry over between requests.
    String ids = request.getParameter("exclude_ids");
    if (ids != null)
    {
        StringTokenizer st = new StringTokenizer(ids, ",");
        // A bad token ends parsing but keeps the ids read before it; for example "3,x,5" yields
        // [3].
        try
        {
          while(st.hasMoreTokens())
            super.excludeIds.add(new Integer(st.nextToken()));
        }
        catch (NumberFormatException e)
        {
        }
    }
    
    // custom fields searching.
    CustomFieldLoader cfLoader = new CustomFieldLoader(role, request);
    // A non-null result from this request replaces the stored value; null falls back to whatever
    // an earlier call kept in the session, which may itself be null.
    rcfVal = cfLoader.loadSearch();
    if (rcfVal != null)
    {
      session.setAttribute(CF_VAL_SC_NAME, rcfVal);
    }
    else
    {
      rcfVal = (RequestCustomFieldValue) session.getAttribute(CF_VAL_SC_NAME);
    }
  }
  
  /**
   * Builds the string from the non-null fields in a fixed order, using the same names load reads;
   * for example type id 4 plus watched true give "type=4&watched=true". Only the dates and the
   * exclude list are URL-encoded, and formatting a date needs the df set by load.
   */
  public String getUrlParams() throws UnsupportedEncodingException
  {
    String utf8 = "utf-8";
    List l = new ArrayList();
    
    if (type != null)
        l.add(new StringBuffer("type=").append(type.getId()).toString());
    if (statusFilter != null)	
        l.add(new StringBuffer("status=").append(statusFilter.getCode()).toString());
      
    if (priority != null)
        l.add(new StringBuffer("priority=").append(priority.getId()).toString());

    if (creationStartDate != null)
        l.add(new StringBuffer("datePostedStart=").append(URLEncoder.encode(df.format(creationStartDate), utf8)).toString());
    if (creationEndDate != null)
        l.add(new StringBuffer("datePostedEnd=").append(URLEncoder.encode(df.format(creationEndDate), utf8)).toString());
    if (allocToUser != null)
        l.add(new StringBuffer("allocto_user_id=").append(allocToUser.getId()).toString());
    if (postedBy != null)
        l.add(new StringBuffer("postedby_user_id=").append(postedBy.getId()).toString());
    if (postedByOrg != null)
        l.add(new StringBuffer("postedby_org_id=").append(postedByOrg.getId()).toString());

    if (privateFlag != null)
        l.add(new StringBuffer("visibility=").append(privateFlag).toString());
    if (watched != null)
        l.add(new StringBuffer("watched=").append(watched).toString());
    if (faq != null)
        l.add(new StringBuffer("faq=").append(faq).toString());
    if (discussion != null)
        l.add(new StringBuffer("discussion=").append(discussion).toString());
    
    if (excludeIds != null)
    {
      // The ids are joined with commas, matching the separator load tokenizes on; a null result
      // adds no parameter.
      SetFormatter sf = new SetFormatter(",");
      String s = sf.format(excludeIds);
      if (s != null)
        l.add(new StringBuffer("exclude_ids=").append(URLEncoder.encode(s, utf8)).toString());
    }
      
    StringBuffer sb = new StringBuffer(100);
    // The separator goes only between entries, so there is no leading or trailing '&', and empty
    // criteria give an empty string.
    for(Iterator it = l.iterator(); it.hasNext();)
    {
      sb.append(it.next());
      if(it.hasNext()) sb.append('&');
    }
    
    return sb.toString();
  }

  /**
   * Each variable pairs its form name with the session key SC plus that name, for example "type"
   * and "sc_req_type".
   */
  private final void initSessionVariables()
  {
    svStatusSC = new IntSessionVariable(STATUS_SC_NAME, SC + STATUS_SC_NAME, -2);
    svTypeSC = new SessionVariable(TYPE_SC_NAME, SC + TYPE_SC_NAME, "");

    svPrioritySC = new SessionVariable(PRIORITY_SC_NAME, SC + PRIORITY_SC_NAME, "");

    svDatePostedStartSC = new SessionVariable(DATEPOSTEDSTART_SC_NAME, SC + DATEPOSTEDSTART_SC_NAME, "");
    svDatePostedEndSC = new SessionVariable(DATEPOSTEDEND_SC_NAME, SC + DATEPOSTEDEND_SC_NAME, "");

    svAllocToUserIdSC = new SessionVariable(ALLOCATEDTOUID_SC_NAME, SC + ALLOCATEDTOUID_SC_NAME, "");
    svPostedByUserIdSC = new SessionVariable(POSTEDBYUID_SC_NAME, SC + POSTEDBYUID_SC_NAME, "");
    svPostedByOrgIdSC = new SessionVariable(POSTEDBYCID_SC_NAME, SC + POSTEDBYCID_SC_NAME, "");

    svVisibilitySC = new SessionVariable(VISIBILITY_SC_NAME, SC + VISIBILITY_SC_NAME, "");
    svWatchedSC = new SessionVariable(WATCHED_SC_NAME, SC + WATCHED_SC_NAME, "");
    svFaqSC = new SessionVariable(FAQ_SC_NAME, SC + FAQ_SC_NAME, "");
    svDiscussionSC = new SessionVariable(DISCUSSION_SC_NAME, SC + DISCUSSION_SC_NAME, "");
  }

    
  /**
   * The session variables must exist before any load or clear call, because those methods use them
   * without null checks.
   */
  public SearchCriteria()
  {
    super();
    initSessionVariables();
  }
  
}
