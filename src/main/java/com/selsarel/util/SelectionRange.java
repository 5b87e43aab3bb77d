/*
 * Tracks one page of a list (start offset, page length, total count) for a servlet page and
 * renders paging links for it. The start offset is read from a request parameter and can be kept
 * in the session. The link builders write that same parameter name, so following a link leads back
 * through load. Rendering divides by pageSize, so pageSize must be nonzero, and totalSize starts
 * at -1 until it is set. Link text goes through the translator, which defaults to DummyTranslator.
 */
package com.selsarel.util;

import com.selsarel.i18n.DummyTranslator;
import com.selsarel.i18n.Translator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SelectionRange {
    public final static int DEFAULT_RANGE_LENGTH = 20;
    public final static String DEFAULT_START_NAME = "start";
    public final static int PAGES_HTML_MAXLEN = 10;

    protected int rangeStart;

    protected int rangeLength;

    /**
     * Step used by the prev, next and page links; it is fixed to the constructor's rangeLength, so
     * setRangeLength moves the shown end but not the link offsets.
     */
    protected int pageSize;

    /**
     * -1 until setTotalSize is called.
     */
    protected int totalSize;

    //parameter name in servlet request
    protected String startName;

    protected String enabledClass;
    protected String disabledClass;

    protected Translator translator;

    public void setTranslator(Translator t) {
        translator = t;
    }

    public int getRangeLength() {
        return rangeLength;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        // Clamps the end to the total: start 40, length 20 and total 45 give 45.
        return Math.min(totalSize, rangeStart + rangeLength);
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setRangeLength(int rangeLength) {
        this.rangeLength = rangeLength;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Leaves rangeStart unchanged when the parameter is missing or is not an integer.
     */
    public void load(HttpServletRequest req) {
        String st = req.getParameter(startName);
        if (st != null) {
            try {
                rangeStart = Integer.parseInt(st);
            } catch (NumberFormatException ignore) {
            }
        }
    }

    /**
     * A parsed parameter wins and its text is kept in the session; without one, the stored value
     * is used. A missing attribute passes null to parseInt, whose NumberFormatException is
     * swallowed, so rangeStart stays as it was. An unparsable parameter is neither applied nor
     * stored.
     */
    public void load(HttpServletRequest req, HttpSession session) {
        String st = req.getParameter(getStartName());
        if (st != null) {
            try {
                rangeStart = Integer.parseInt(st);
                session.setAttribute(getStartName(), st);
            } catch (NumberFormatException ignore) {
            }
        }
        else {
            st = (String) session.getAttribute(getStartName());
            try {
                rangeStart = Integer.parseInt(st);
            } catch (NumberFormatException ignore) {
            }
        }
    }

    public void clear(HttpSession session) {
        session.removeAttribute(getStartName());
    }

    public String getPrevParams() {
        // Floors at zero: start 10 with page size 20 links to 0, not -10.
        return new StringBuffer().append(startName).append('=').append(Math.max(0, rangeStart - pageSize)).toString();
    }

    public boolean hasPrev() {
        boolean result = false;
        if (rangeStart > 0) {
            result = true;
        }

        return result;
    }

    public String getNextParams() {
        // No upper bound here; callers check hasNext first.
        return new StringBuffer().append(startName).append('=').append(rangeStart + pageSize).toString();
    }

    public String getFirstParams() {
        return new StringBuffer().append(startName).append("=0").toString();
    }

    public String getCurrentParams() {
        return new StringBuffer().append(startName).append('=').append(rangeStart).toString();
    }

    public String getLastParams() {
        // Offset where the last page starts: total 45 and size 20 give 45 - 5 = 40; total 40 gives
        // 40 - 20 = 20, because an exact multiple would otherwise point past the end.
        return new StringBuffer().append(startName).append('=').append(totalSize - (totalSize % pageSize != 0 ? totalSize % pageSize : pageSize)).toString();
    }

    public boolean hasNext() {
        boolean result = false;
        // Start 40, size 20 and total 45 give 60 < 45, which is false, so there is no next page.
        if ((rangeStart + pageSize) < totalSize) {
            result = true;
        }

        return result;
    }

    public String getShowString() {
        // The shown range is one-based: start 40, end 45 and total 45 read "Showing 41-45 of 45".
        return translator.translate("Showing $1-$2 of $3", String.valueOf(getRangeStart() + 1), String.valueOf(getRangeEnd()), String.valueOf(getTotalSize()));
    }

    public String getShowStringShort() {
        return translator.translate("$1-$2 of $3", String.valueOf(getRangeStart() + 1), String.valueOf(getRangeEnd()), String.valueOf(getTotalSize()));
    }

    /**
     * Joins params to urlBase with '&', so urlBase must already carry a query string. Disabled
     * entries become spans with no href.
     */
    protected String showLinkHTML(String urlBase, String urlParams, String linkLabel, boolean bEnabled) {
        StringBuffer sb = new StringBuffer();
        if (bEnabled) {
            sb.append("<a");
            if (enabledClass != null) {
                sb.append(" class=\"").append(enabledClass).append("\"");
            }
            sb.append(" href=\"").append(urlBase).append("&").append(urlParams).append("\">").append(linkLabel).append("</a>");
        } else {
            sb.append("<span");
            if (disabledClass != null) {
                sb.append(" class=\"").append(disabledClass).append("\"");
            }
            sb.append(">").append(linkLabel).append("</span>");
        }

        return sb.toString();
    }

    public String getPagesHTML(String url) {
        // A single page, or a total still at -1, gets no page list.
        if (totalSize <= pageSize) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Current page as a disabled span; its empty params are never used.
        sb.append(showLinkHTML(url, "", String.valueOf(rangeStart / pageSize + 1), false)).append("&nbsp;");

        int prevCounter = 0;
        int prevRangeStart = rangeStart;
        int nextCounter = 0;
        int nextRangeStart = rangeStart;

        // Each pass steps one page further on both sides, prepending earlier pages and appending
        // later ones, so the current page stays central until one side runs out. Only added links
        // count toward the limit of 10. Size 20, total 100 and start 40 yield pages 1 2 [3] 4 5,
        // and the loop stops on the third pass when both sides are exhausted.
        while (prevCounter + nextCounter < PAGES_HTML_MAXLEN) {
            prevRangeStart -= pageSize;
            if (prevRangeStart >= 0) {
                sb.insert(0, new StringBuffer()
                        .append(showLinkHTML(url, new StringBuffer().append(startName).append('=').append(prevRangeStart).toString(), String.valueOf(prevRangeStart/ pageSize + 1), true))
                        .append("&nbsp;").toString());
                ++prevCounter;
            }
            nextRangeStart += pageSize;
            if (nextRangeStart < totalSize) {
                sb.append(new StringBuffer()
                        .append(showLinkHTML(url, new StringBuffer().append(startName).append('=').append(nextRangeStart).toString(), String.valueOf(nextRangeStart / pageSize + 1), true))
                        .append("&nbsp;").toString());
                ++nextCounter;
            }
            if ((prevRangeStart < 0) && (nextRangeStart >= totalSize)) {
                break;
            }
        }
        return sb.toString();
    }

    public String getNextHTML(String url) {
        if (hasNext()) {
            // hasNext is true inside this branch, so the link is always enabled; an unavailable
            // Next is left out rather than shown as a span.
            return showLinkHTML(url, getNextParams(), translator.translate("Next"), hasNext());
        } else {
            return "";
        }
    }

    public String getPrevHTML(String url) {
        if (hasPrev()) {
            return showLinkHTML(url, getPrevParams(), translator.translate("Previous"), hasPrev());
        } else {
            return "";
        }
    }

    public String getLastHTML(String url) {
        if (hasNext()) {
            return showLinkHTML(url, getLastParams(), translator.translate("Last"), hasNext());
        } else {
            return "";
        }
    }

    public String getFirstHTML(String url) {
        if (hasPrev()) {
            return showLinkHTML(url, getFirstParams(), translator.translate("First"), hasPrev());
        } else {
            return "";
        }
    }

    public String getPrevNextHTML(String url) {
        return new StringBuffer()
                .append((totalSize / pageSize > 1 + PAGES_HTML_MAXLEN) ? new StringBuffer().append(getFirstHTML(url)).append("&nbsp;").toString(): "")
                .append(getPrevHTML(url)).append("&nbsp;").
                        append(getPagesHTML(url)).append(getNextHTML(url)).append("&nbsp;")
                .append(totalSize / pageSize > 1 + PAGES_HTML_MAXLEN ? getLastHTML(url) : "").toString();
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getDisabledClass() {
        return disabledClass;
    }

    public String getEnabledClass() {
        return enabledClass;
    }

    public void setDisabledClass(String disabledClass) {
        this.disabledClass = disabledClass;
    }

    public void setEnabledClass(String enabledClass) {
        this.enabledClass = enabledClass;
    }

    private void initFields() {
        translator = new DummyTranslator();
        // -1 marks the total as not yet known.
        totalSize = -1;
        startName = DEFAULT_START_NAME;
        enabledClass = null;
        disabledClass = "disabled_link";
    }

    public SelectionRange() {
        this(0, DEFAULT_RANGE_LENGTH);
    }

    public SelectionRange(String startName) {
        this();
        setStartName(startName);
    }

    public SelectionRange(int rangeStart, int rangeLength) {
        initFields();
        this.rangeStart = rangeStart;
        pageSize = rangeLength;
        this.rangeLength = rangeLength;
    }
}
