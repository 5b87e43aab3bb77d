/*
 * Holds the paging state for one list view: the first row index (start), the rows per page (page),
 * the row count (total) and a base URL for links. The start index is read from the "_start"
 * request parameter by load. The derived values count and end are computed from these fields.
 * getShowString, getCurrentPageUrlParemeters and getNavigationHTML first reset start to 0 when it
 * lies beyond the last row, then build a caption, a query fragment or Previous/Next links.
 */
package com.selsarel.web;

import com.selsarel.i18n.Translator;

import javax.servlet.http.HttpServletRequest;

public class PagingContext {
  public int start;
  public int page;
  public int total;
  public String url;

  /**
   * Rows on the current page; e.g. start=20, page=10, total=25 gives min(10, 5) = 5.
   */
  public int count() {
    return Math.min(page, total - start);
  }

  /**
   * Zero-based index of the last shown row, capped at total-1; start=20, page=10, total=25 gives
   * min(29, 24) = 24.
   */
  public int end() {
    return Math.min(start + page - 1, total - 1);
  }
  
  /**
   * With start=20, page=10, total=25 the caption arguments are 21, 25 and 25, all one-based.
   */
  public String getShowString(Translator t) {
    if (start + 1 > total) 
      start = 0;
    return t.translate("Showing $1-$2 of $3", String.valueOf(start+1), String.valueOf(end()+1), String.valueOf(total));
  }

  public static final int DEFAULT_PAGE_SIZE = 10;
  public static final String START_PARAMETER_NAME = "_start";

  /**
   * A missing or non-numeric parameter leaves start at 0; negative numbers are kept as parsed.
   */
  public void load(HttpServletRequest req) {
    String st = req.getParameter(START_PARAMETER_NAME);
    start = 0;
    if (st != null) {
      try {
        start = Integer.parseInt(st);
      } catch (NumberFormatException e) {
      }
    }
  }
  
  public String getCurrentPageUrlParemeters() {
    if (start + 1 > total) 
      start = 0;
    return new StringBuffer()
      .append("_start=")
      .append(start)
      .toString();
  }

  public String getNavigationHTML(Translator t) {
    if (start + 1 > total) 
      start = 0;
    StringBuffer sb = new StringBuffer(100);
    // The Previous link appears only for start above 1 and targets max(0, start-page); e.g.
    // start=10, page=10 links to 0.
    if (start > 1) {
      // Links are url + "&_start=N", so url is expected to already carry a query part.
      sb
      .append(new StringBuffer()
        .append("<a href=\"")
        .append(url)
        .append("&")
        .append(START_PARAMETER_NAME)
        .append("=")
        .append(Math.max(0, start - page))
        .append("\">&lt;&lt; ")
        .append(t.translate("Previous"))
        .append("</a>")
        .toString());
    }
    sb.append("&nbsp;&nbsp;");
    // With start=10, page=10, total=25 the Next link targets 20; at start=20 no Next link is
    // written.
    if (start + page < total) {
      sb
        .append(new StringBuffer()
          .append("<a href=\"")
          .append(url)
          .append("&")
          .append(START_PARAMETER_NAME)
          .append("=")
          .append(Math.min(total, start + page))
          .append("\">")
          .append(t.translate("Next"))
          .append(" &gt;&gt;</a>")
          .toString());
    }
    return sb.toString();
  }

  private final void initPageSize() {
    page = DEFAULT_PAGE_SIZE;
  }
  
  public PagingContext(int start, int page, int total, String url) {
    this(total, url);
    this.start = start;
    this.page = page;
  }

  /**
   * Page size starts at DEFAULT_PAGE_SIZE, and start is left at 0 unless the four-argument
   * constructor overrides both.
   */
  public PagingContext(int total, String url) {
    initPageSize();
    this.total = total;
    this.url = url;
  } 
}
