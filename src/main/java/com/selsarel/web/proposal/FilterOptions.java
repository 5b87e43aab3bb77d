/*
 * Keeps the proposal list's status filter in the session. load lets the base class read its
 * options first, then reads the filter; getFilter turns the stored int code into a
 * Proposal.StatusFilter for a role; clear drops both.
 */
package com.selsarel.web.proposal;

import com.selsarel.Role;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.web.IntSessionVariable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

/**
 *  Filter options for the proposal list
 *
 */
public class FilterOptions extends com.selsarel.web.FilterOptions {

  public static final String FILTER_ATT_NAME = "filter";

  protected IntSessionVariable svFilter;

  public String getName() { return "proposal"; }

  public void load( HttpServletRequest request, HttpSession session ) {
    super.load( request, session );
    svFilter.load( request, session );
  }

  public Proposal.StatusFilter getFilter( Role role ) throws HibernateException {
    return Proposal.StatusFilter.getByCode( svFilter.getValue(), role );
  }

  public void clear( HttpSession session ) {
    super.clear( session );
    svFilter.clear( session );
  }

  private final void init(){
      // The session key is built from getName(), giving "proposal_filter"; -1 is the default value
      // passed in.
      svFilter = new IntSessionVariable( FILTER_ATT_NAME, getName()+"_filter", -1 );
  }

  public FilterOptions(){
      init();
  }
}
