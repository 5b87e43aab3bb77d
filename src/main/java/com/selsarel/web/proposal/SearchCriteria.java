/*
 * Proposal search criteria backed by the session. load fetches the role from the session, takes
 * its input date format, then fills status, the creation date range and exclude_ids from request
 * or session values. getUrlParams renders the same criteria back into a query string using that
 * format, so load must run before it; adjustDates converts the dates into the role's user dates.
 */
package com.selsarel.web.proposal;

import com.selsarel.Role;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.web.IntSessionVariable;
import com.selsarel.web.SessionVariable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

public class SearchCriteria extends Proposal.SearchCriteria
{

  /**
   * Prefix for the session keys, e.g. "sc_prop_status".
   */
  protected static final String SC = "sc_prop_";
  public static final String STATUS_SC_NAME = "status";
  public static final String DATEPOSTEDSTART_SC_NAME = "datePostedStart";
  public static final String DATEPOSTEDEND_SC_NAME = "datePostedEnd";

  protected IntSessionVariable svStatusSC;
  protected SessionVariable svDatePostedStartSC;
  protected SessionVariable svDatePostedEndSC;

  /**
   * Set by load; getUrlParams needs it whenever both dates are set.
   */
  public DateFormat df;

  public void clear( HttpSession session ){

    svStatusSC.clear( session );
    svDatePostedStartSC.clear( session );
    svDatePostedEndSC.clear( session );
  }

  public void adjustDates( Role role ){
    if (creationStartDate != null)
      creationStartDate = role.getUserDate( creationStartDate );
    if (creationEndDate != null)
      creationEndDate = role.getUserDate( creationEndDate );
  }

  /**
   * Throws NullPointerException when the session has no "role" attribute.
   */
  public void load( HttpServletRequest req, HttpSession session ) throws HibernateException{

      Role role = (Role) session.getAttribute("role");
      df = role.getHostOrg().getSupplierData().getInputDateFormat();

      svStatusSC.load( req, session );
      status = role.getHostOrg().getProposalStatusByCode( svStatusSC.getValue() );

      // A failure in either parse nulls both dates, so the range is used only when both parse. The
      // empty defaults are parsed too, and the end value is loaded only after the start parses.
      try{
          svDatePostedStartSC.load( req, session );
          creationStartDate = df.parse( svDatePostedStartSC.getValue() );
          svDatePostedEndSC.load( req, session );
          creationEndDate = df.parse( svDatePostedEndSC.getValue() );
      } catch (Exception ex){
          creationStartDate = null;
          creationEndDate = null;
      }

      // Read from the request alone, so it is not kept in the session between requests.
      exclude_ids = req.getParameter( "exclude_ids" );
  }

  public String getUrlParams() throws UnsupportedEncodingException{

    List parts = new ArrayList();
    String utf8 = "utf-8";

    if (status != null)
      parts.add( new StringBuffer( "status=" ).append( status.getCode() ).toString() );

    // A single date is dropped; both must be present. E.g. status code 2, both dates and no
    // exclude_ids give "status=2&datePostedStart=...&datePostedEnd=...".
    if (creationStartDate != null && creationEndDate != null)
      parts.add( new StringBuffer( "datePostedStart=" )
                   .append( URLEncoder.encode( df.format( creationStartDate ), utf8 ) )
                   .append( "&datePostedEnd=" )
                   .append( URLEncoder.encode( df.format( creationEndDate ), utf8 ) )
                   .toString() );

    if (exclude_ids != null)
      parts.add( new StringBuffer( "exclude_ids=" ).append( URLEncoder.encode( exclude_ids, utf8 ) ).toString() );

    StringBuffer sb = new StringBuffer( 100 );
    for (Iterator i = parts.iterator(); i.hasNext();){

      sb.append( i.next() );
      if (i.hasNext())
        sb.append( '&');
    }

    return sb.toString();
  }

   private final void init() {
       // Status defaults to 0 and the dates to "", which df.parse rejects, leaving the range null.
       this.svStatusSC          = new IntSessionVariable(STATUS_SC_NAME, SC + STATUS_SC_NAME, 0);

       this.svDatePostedStartSC = new SessionVariable(DATEPOSTEDSTART_SC_NAME, SC + DATEPOSTEDSTART_SC_NAME, "");
       this.svDatePostedEndSC   = new SessionVariable(DATEPOSTEDEND_SC_NAME, SC + DATEPOSTEDEND_SC_NAME, "");    
   }

  public SearchCriteria(){

    init();
  }
}
