/*
 * Builds supplier-specific URLs, finds the supplier for an incoming request, renders the supplier
 * logo block and adds formatted dates to XML. Host and key parts come from the global Params
 * together with the supplier's own host name. getSupplierUrl joins host, page, key parameter and
 * extra parameters in that order. A configured single supplier overrides every other way of
 * finding the supplier, both in getSupplier and in whether the key parameter is added.
 */
package com.selsarel.web.supplier;

import com.selsarel.Role;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.util.Params;
import com.selsarel.web.SessionUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

public class SupplierUtils
{
    public static final String DATETIME_TAG = "datetime";
    public static final String DATE_TAG = "date";
    public static final String TIME_TAG = "time";

    public static String getSupplierHost(SupplierData supplier)
    {
        Params p = Params.getInstance();

        // A missing or empty host name falls back to the default login host. In both cases the
        // result is schema, ://, host and a trailing slash, so a page URL can be appended
        // directly.
        if ((supplier.getHostName() == null) || (supplier.getHostName().equals("") ) )
        {
            return new StringBuffer().append(p.getLoginSchema()).
            append("://").
            append(p.getLoginDefaultHost()).
            append('/').toString();
        }
        else
        {
            return new StringBuffer().append(p.getLoginSchema()).
            append("://").
            append(supplier.getHostName()).
            append('/').toString();
        }
    }

    public static String getKeyUrlParams(SupplierData supplier)
    {
        Params p = Params.getInstance();

        // The hash id goes into the URL only when neither the supplier's host name nor a
        // single-supplier setting can identify it. The login key text is joined to the hash id
        // with no separator added here.
        if (((supplier.getHostName() == null) ||
             (supplier.getHostName().equals("") ) ) &&
            ((p.getSingleSupplier() == null) ||
             (p.getSingleSupplier().equals("") ) ) )
        {
            return new StringBuffer().append(p.getLoginKey()).
            append(supplier.getHashId()).toString();
        }
        else
            return "";
    }

    public static String getSupplierUrl(SupplierData supplier, String pageUrl, String params)
    {
        return new StringBuffer().
        append(getSupplierHost(supplier)).
        append(pageUrl).
        append(getKeyUrlParams(supplier)).
        append(params).toString();
    }

    public static String getSupplierUrl(SupplierData supplier, String pageUrl)
    {
        return getSupplierUrl(supplier, pageUrl, "");
    }

    public static SupplierData getSingleSupplier() throws HibernateException
    {
        String supId = Params.getInstance().getSingleSupplier();
        if (supId != null && !"".equals(supId))
            return SupplierData.get(supId);
        else
            return null;
    }    
    
	public static SupplierData getSupplier(HttpServletRequest request) throws HibernateException,
            UnsupportedEncodingException
    {
    	// Lookup order is: the single supplier from configuration, the supplier bound to the
    	// server name, the key request parameter, the host organisation of the role in an existing
    	// session, then the supplier_id cookie. The first non-null result wins, and null is
    	// returned if all fail.
    	SupplierData singleSupplier = getSingleSupplier();
    	if (singleSupplier != null) return singleSupplier;
    	
        SupplierData supplier = SupplierData.getByHostName(request.getServerName());

        if (supplier == null)
            supplier = SupplierData.getByHashId(request.getParameter("key"));

        if (supplier == null)
        {
            // Passing false keeps this lookup from creating a session for a request that has none.
            HttpSession session = request.getSession(false);
            if (session != null)
            {
                Role role = SessionUtils.getRole(session);
                if ((role != null) && (role.getHostOrg() != null) )
                    supplier = role.getHostOrg().getSupplierData();
            }
        }

        if (supplier == null && request.getCookies() != null)
        {
            // Stops at the first supplier_id cookie even if no supplier is found for its value.
            for (Cookie cookie : request.getCookies())
                if ("supplier_id".equals(cookie.getName()))
                {
                  supplier = SupplierData.get(cookie.getValue());
                  break;
                }
        }
        
        return supplier;
    }

    public static String getSupplierLogoHTML(SupplierData supplier)
    {
        return getSupplierLogoHTML(supplier, "../");
    }

    public static String processUrl(String url)
    {
        if ((url == null) || "".equals(url.trim()))
            return null;

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = new StringBuffer("http://").append(url).toString();

        return url;
    }

    public static String getSupplierLogoHTML(SupplierData supplier, String relativePath)
    {
         Organisation org = supplier.getSupplier();
         String homeSiteUrl = org.getHomeURL();
         boolean bHasURL = false;
         if ((homeSiteUrl != null) && !"".equals(homeSiteUrl.trim()))
         {
            bHasURL = true;
         }
         homeSiteUrl = processUrl(homeSiteUrl);
         String html = "";
         if (bHasURL)
         {
             // With a home URL, a script defines homeSite() to open it in a window named
             // SupplierHome. An anchor that calls it wraps the logo or name and is closed at the
             // end. The URL goes through jsEscape because it sits inside a single-quoted
             // JavaScript string.
             html = new StringBuffer(html).append("<script language='JavaScript'>\nfunction homeSite(){\n").
             append("open('").
             append(jsEscape(homeSiteUrl)).
             append("', 'SupplierHome');\n").
             append("}\n").
             append("</script>\n").
             append("<a href='javascript:homeSite()'>\n").toString();
         }
            // A stored logo is shown as an image from the icon page, titled either with the
            // organisation name or with a Go to home site text. Without a logo, the escaped name
            // is shown as a heading.
            if ((supplier.getLogo() != null) && (!supplier.getLogo().equals("")))
                html = new StringBuffer(html)
                .append("<img src='")
                .append(relativePath)
                .append("common/icon.jsp?kind=logo&supplier_id=")
                .append(supplier.getId())
                .append("' border='0' title=\"")
                .append(com.selsarel.Utils.xmlEscape(bHasURL ?
                        new StringBuffer("Go to ").
                        append(org.getName()).
                        append(" home site ").
                        append(homeSiteUrl).toString() :
                        (org.getName())))
                .append("\">\n")
                .toString();
            else
                html = new StringBuffer(html)
                        .append("<h3>")
                        .append(com.selsarel.Utils.xmlEscape(org.getName())).
                        append("</h3>").toString();

         if (bHasURL)
            html = new StringBuffer(html).append("</a>\n").toString();

        return html;
    }

    private static String jsEscape(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each backslash, quote, angle bracket, ampersand, control character and Unicode line
            // or paragraph separator is written as backslash-u plus four hex digits of its code;
            // for example < (hex 3c) gives backslash-u003c. None of these characters then appears
            // literally in the quoted string.
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                || c < 0x20 || c == '\u2028' || c == '\u2029')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    public static void appendDateTime(Element dateEl, Date date, Role role)
            throws Exception
    {
        // A null date adds nothing. Otherwise the role must have a host organisation whose
        // supplier supplies the date format, and the role first shifts the date into the user's
        // time. Two children are added: the date, and the time in 24-hour HH:mm form.
        if (date != null)
        {
            DateFormat df = role.getHostOrg().getSupplierData().getOutputDateFormat();
            DateFormat tf = new SimpleDateFormat("HH:mm");
            Date userDate = role.getUserDate(date);
            dateEl.addElement(SupplierUtils.DATE_TAG).setText(df.format(userDate));
            dateEl.addElement(SupplierUtils.TIME_TAG).setText(tf.format(userDate));
        }
    }
}
