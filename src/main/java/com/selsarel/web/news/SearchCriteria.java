/*
 * Keeps the news search criteria, a status and a posted-date range, in session variables and
 * copies them into the inherited criteria fields. load reads the role from the session and parses
 * the inputs with the supplier's input date format; it must run before getUrlParams, which formats
 * dates with that same format to rebuild the query string.
 */
package com.selsarel.web.news;

import com.selsarel.Role;
import com.selsarel.da.news.News;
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

public class SearchCriteria extends News.SearchCriteria {

    /**
     * Prefix of the session keys, giving "sc_news_status", "sc_news_datePostedStart" and
     * "sc_news_datePostedEnd".
     */
    protected static final String SC = "sc_news_";

    public static final String STATUS_SC_NAME = "status";
    public static final String DATEPOSTEDSTART_SC_NAME = "datePostedStart";
    public static final String DATEPOSTEDEND_SC_NAME = "datePostedEnd";
    
    protected IntSessionVariable svStatusSC;
    protected SessionVariable svDatePostedStartSC;
    protected SessionVariable svDatePostedEndSC;
    /**
     * Set by load and null until then.
     */
    public DateFormat df;

    public void clear(HttpSession session) {
        svStatusSC.clear(session);
        svDatePostedStartSC.clear(session);
        svDatePostedEndSC.clear(session);
    }

    /**
     * Replaces each set date with role.getUserDate of it; getNews calls this after its URLs are
     * built, so they keep the dates as entered.
     */
    public void adjustDates(Role role) {
        if (creationStartDate != null) {
            creationStartDate = role.getUserDate(creationStartDate);
        }
        if (creationEndDate != null) {
            creationEndDate = role.getUserDate(creationEndDate);
        }
    }

    public void load(HttpServletRequest request, HttpSession session) throws HibernateException {
        Role role = (Role) session.getAttribute("role");
        df = role.getHostOrg().getSupplierData().getInputDateFormat();

        svStatusSC.load(request, session);
        // Status is looked up by the stored integer code, falling back to the default -1 when none
        // was given.
        status = role.getHostOrg().getNewsStatusByCode(svStatusSC.getValue());
        try {
            svDatePostedStartSC.load(request, session);
            // The empty default also fails to parse, so an unset field ends up null here as well.
            creationStartDate = df.parse(svDatePostedStartSC.getValue());
        } catch (Exception e) {
            // if the value for creation start date is invalid, we ignore it
            creationStartDate = null;
        }
        try {
            svDatePostedEndSC.load(request, session);
            creationEndDate = df.parse(svDatePostedEndSC.getValue());
        } catch (Exception e) {
            // if the value for creation end date is invalid, we ignore it
            creationEndDate = null;
        }
    }

    /**
     * Joins the set criteria with '&' and no leading separator; status code 2 with no dates gives
     * "status=2", and nothing set gives an empty string. Only the dates are URL-encoded.
     */
    public String getUrlParams() throws UnsupportedEncodingException {
        List l = new ArrayList();
        final String utf8 = "utf-8";

        if (status != null) {
            l.add(STATUS_SC_NAME + '=' + status.getCode());
        }
        if (creationStartDate != null) {
            l.add(DATEPOSTEDSTART_SC_NAME + '=' + URLEncoder.encode(df.format(creationStartDate), utf8));
        }
        if (creationEndDate != null) {
            l.add(DATEPOSTEDEND_SC_NAME + '=' + URLEncoder.encode(df.format(creationEndDate), utf8));
        }
        StringBuffer sb = new StringBuffer(100);
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append('&');
            }
        }
        return sb.toString();
    }

    private final void this_() {
        svStatusSC = new IntSessionVariable(STATUS_SC_NAME, SC + STATUS_SC_NAME, -1);
        svDatePostedStartSC = new SessionVariable(DATEPOSTEDSTART_SC_NAME, SC + DATEPOSTEDSTART_SC_NAME, "");
        svDatePostedEndSC = new SessionVariable(DATEPOSTEDEND_SC_NAME, SC + DATEPOSTEDEND_SC_NAME, "");
    }

    public SearchCriteria() {
        this_();
    }

}
