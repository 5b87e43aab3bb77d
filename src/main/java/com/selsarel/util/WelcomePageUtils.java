package com.selsarel.util;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.SupplierData;
import com.selsarel.stat.Statistics;
import com.selsarel.xsl.XSLCache;
import com.selsarel.xsl.XSLResource;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.xml.transform.TransformerException;

/**
 *welcome page management class
 *
 */
public class WelcomePageUtils {

    /**
     * Constructs welcome page xml from template and statistics
     * 
     * @param welcomePageTemplateFile
     * @param statisticsFile
     * @return xml to be transformed with welcome page xsl
     * @throws IOException 
     */
    public static String constructWelcomePageXml(File welcomePageTemplateFile, File statisticsFile) throws IOException {
        return constructWelcomePageXml(Utils.readFile(welcomePageTemplateFile, "utf-8"),
                Utils.readFile(statisticsFile, "utf-8"));
    }

    /**
     * Concatenation only; both strings must already be well-formed XML fragments.
     */
    public static String constructWelcomePageXml(String pageTemplateXML, String statisticsXML) {
        return new StringBuffer("<template>").append(pageTemplateXML).append(statisticsXML).append("</template>").toString();
    }

    public String preview(String pageTemplate, Role role) throws TransformerException, Exception {
        if (pageTemplate != null) {
            String pageTemplateXML = transform(pageTemplate);
            // The template is converted into page XML first, then rendered with the statistics of
            // the given role.
            XSLResource res = XSLCache.getCache().get("welcome/dashboard.xsl");
            return res.transform(constructWelcomePageXml(pageTemplateXML, new Statistics(role).getXML()));
        } else {
            return "";
        }
    }

    public String makeWelcomePage(Role role) throws TransformerException, IOException, Exception {
        boolean bRerender = false;
        SupplierData sd = role.getHostOrg().getSupplierData();
        Statistics stat = new Statistics(role);
        //keep the stored page only if statistic files exist, the page exists,
        //it is not older than the refresh time and the template has not
        //changed since it was written; otherwise render it again
        if (stat.checkStatisticFiles() && sd.getWelcomePageFile(role).exists() &&
                (new Date().getTime() - sd.getWelcomePageFile(role).lastModified()) <= sd.getWelcomePageRefreshTime()
                ) {
            // A template edited after the page was written forces a rerender even inside the
            // refresh time.
            if (sd.getWelcomePageTemplateFile().lastModified() > sd.getWelcomePageFile(role).lastModified()) {
                bRerender = true;
            }
        } else {
            bRerender = true;
        }
        if (bRerender) {
            XSLResource res = XSLCache.getCache().get("welcome/dashboard.xsl");
            String page = res.transform(constructWelcomePageXml(Utils.readFile(sd.getWelcomePageTemplateFile(), "utf-8"), stat.getXML()));
            // The fresh page is written to the role's file so later calls can reuse it until it
            // expires.
            Utils.writeFile(sd.getWelcomePageFile(role), page, "utf-8");
            return page;
        } else {
            return Utils.readFile(sd.getWelcomePageFile(role), "utf-8");
        }
    }

    /**
     * Wraps the page source in a page element: rapx- tags are copied as they
     * are, the text between them is escaped into text elements.
     * @param pageSource
     * @return String
     */
    public String transform(String pageSource) {
        StringBuffer sb = new StringBuffer();

        sb.append("<page>");

        final String PREFIX = "<rapx-";
        final String SUFFIX = "/>";
        int start = 0, pos = -1;

        // Each "<rapx-" tag runs to the next "/>" and is copied untouched; everything else becomes
        // escaped text. If another "<" comes before the "/>", the prefix is treated as text and
        // scanning resumes at that "<".
        while ((pos = pageSource.indexOf(PREFIX, start)) != -1) {
            appendText(sb, pageSource.substring(start, pos));

            int endPos = pageSource.indexOf(SUFFIX, pos + PREFIX.length());
            if (endPos == -1) {
                appendText(sb, pageSource.substring(pos));
                start = pageSource.length();
                break;
            }
            int nextOpen = pageSource.indexOf('<', pos + 1);
            if (nextOpen != -1 && nextOpen < endPos) {
                appendText(sb, pageSource.substring(pos, nextOpen));
                start = nextOpen;
                continue;
            }
            // A "<rapx-" with no following "/>" has been copied as text above.
            sb.append(pageSource.substring(pos, endPos + SUFFIX.length()));
            start = endPos + SUFFIX.length();
        }

        if (start < pageSource.length()) {
            appendText(sb, pageSource.substring(start));
        }

        sb.append("</page>");

        return sb.toString();
    }

    /**
     * Used in the welcome page edit form, where elements that are rendered
     * on a welcome page have to be shown as a list/tree.
     *
     * @param supplier
     * @return String
     */
    public String getWelcomePageTemplateForEdit(SupplierData supplier) throws IOException, TransformerException {
        String templateXML = Utils.readFile(supplier.getWelcomePageTemplateFile(), "utf-8");
        // An empty or blank template yields an empty string rather than a transform of nothing.
        if ((templateXML != null) && !templateXML.trim().equals("")) {
            XSLResource res = XSLCache.getCache().get("welcome/original_template.xsl");
            return Utils.xmlEscape(res.transform(templateXML));
        } else {
            return "";
        }
    }

    public void updateWelcomePageTemplate(SupplierData supplier, String pageTemplate) throws IOException {
        // A null template is stored as an empty page element.
        String templateXML = transform(pageTemplate!=null ? pageTemplate : "");
        Utils.writeFile(supplier.getWelcomePageTemplateFile(), templateXML, "utf-8");
    }

    private final void appendText(StringBuffer sb, String string) {
        sb.append("<text>").append(Utils.xmlEscape(string)).append("</text>");
    }

}
