/*
 * Defines the sortable columns of the request table and restores the chosen sort column and
 * direction from the request and session. Each HeaderInfo is registered in a static map keyed by
 * its sort parameter, which getSortMapping exposes. load picks the current sort and falls back to
 * the status column when none is given. The map is shared by all instances and refilled by each
 * constructor.
 */
package com.selsarel.web.request;

import com.selsarel.web.BoolSessionVariable;
import com.selsarel.web.SessionVariable;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions
{
  public static final HeaderInfo UPDATED
      = new HeaderInfo("Updated", "upd", "updateTimestamp", false);
  public static final HeaderInfo REQUIRED_BY_DATE
      = new HeaderInfo("Required by", "reqby", "requiredByDate", false);
  public static final HeaderInfo CREATED
      = new HeaderInfo("Created", "creat", "timestamp", false);
  public static final HeaderInfo STATUS
      = new HeaderInfo("Status", "stat", "status.code", true);
  public static final HeaderInfo PRIORITY
      = new HeaderInfo ("Pr", "pri", "priority.listPos", false,
                 "Priority", false);
  public static final HeaderInfo NO 
      = new HeaderInfo ("No.", "no", "no", true);
  public static final HeaderInfo TITLE 
      = new HeaderInfo ("Title", "title", "title", true);
  public static final HeaderInfo VOTES
      = new HeaderInfo ("Votes", "vot", "votesCount", false);
  public static final HeaderInfo TYPE
          = new HeaderInfo("Type", "type", "type.listPos", false);
  
  public static final HeaderInfo PRIVATE
      = new HeaderInfo("<img src=\"../images/public.gif\" border=\"0\">",
                       "private", "priv", false, 
                       "Visibility - Public or Private", true);

  public static final HeaderInfo COST
      = new HeaderInfo("Cost", "cost", "estimateCost", false);

  public static final HeaderInfo PERCEIVED_VALUE
      = new HeaderInfo("Perceived Value", "pval", "perceivedValue", false);

  /**
   * Static and refilled by every constructor; putting the same keys again replaces entries rather
   * than adding new ones.
   */
  private static Map sortMapping = new HashMap();

  protected SessionVariable svThoSortParam;
  protected BoolSessionVariable svThoSortAscParam;

  public Map getSortMapping() { return sortMapping; }
  public HeaderInfo getDefault() { return STATUS; }

  /**
   * The request-only base load runs first. An empty or missing stored sort falls back to STATUS's
   * sort parameter, so a request with no "sort" sorts by status. The direction variable defaults
   * to STATUS's default-ascending flag.
   */
  public void load(HttpServletRequest request, HttpSession session)
  {
    load(request);
    svThoSortParam.load(request, session); 
    currentSort = svThoSortParam.getValue();
    if (currentSort == null || "".equals(currentSort))
      currentSort = getDefault().getSortParam();
    svThoSortAscParam.load(request, session); 
    currentAscending = svThoSortAscParam.getValue();
  }

  public void clear(HttpSession session)
  {
    svThoSortParam.clear(session);
    svThoSortAscParam.clear(session);
  }

  private final void initSessionVariablesAndSortMapping()
  {
    // The form names "sort" and "sortAsc" are kept in the session as "thoreq_sort" and
    // "thoreq_sortAsc".
    svThoSortParam = new SessionVariable("sort", "thoreq_sort", "");
    svThoSortAscParam = new BoolSessionVariable("sortAsc", "thoreq_sortAsc",
                                      getDefault().isDefaultAscending());

    sortMapping.put(UPDATED.getSortParam(), UPDATED);
    sortMapping.put(REQUIRED_BY_DATE.getSortParam(), REQUIRED_BY_DATE);
    sortMapping.put(CREATED.getSortParam(), CREATED);
    sortMapping.put(STATUS.getSortParam(), STATUS);
    sortMapping.put(PRIORITY.getSortParam(), PRIORITY);
    sortMapping.put(NO.getSortParam(), NO);
    sortMapping.put(TITLE.getSortParam(), TITLE);
    sortMapping.put(VOTES.getSortParam(), VOTES);
    sortMapping.put(TYPE.getSortParam(), TYPE);
    sortMapping.put(PRIVATE.getSortParam(), PRIVATE);
    sortMapping.put(COST.getSortParam(), COST);
    sortMapping.put(PERCEIVED_VALUE.getSortParam(), PERCEIVED_VALUE);
  }

  public TableHeaderOptions()
  {
    super();
    initSessionVariablesAndSortMapping();
  }

}
