/*
 * Renders a request type as HTML for pages: an icon image, an escaped name or short name, or both
 * in a one-row table. The supplier's settings, reached through the type, decide whether icons are
 * shown and supply the translator for titles and texts. The icon is looked up in a fixed order:
 * the type's own uploaded icon, then its default icon file, then nothing.
 */
package com.selsarel.web.requestType;

import com.selsarel.da.request.RequestType;
import com.selsarel.i18n.Translator;

public class Utils
{
    private static final String NOT_VALID_TYPE_HTML = "<i>Unknown type</i>";
    private static final String NOT_VALID_TYPE_FILENAME = "unknown_type";

    public static String showIconHTML(RequestType rt)
    {        
        // The title is the translated word for Type, a dash, then the escaped type name. The src
        // comes from getIconFilePath, so it is empty when the type has neither kind of icon.
        return new StringBuffer("<img src=\"").append(getIconFilePath(rt)).
        append("\" title=\"").
        append(rt.getSupplier().getSupplierData().getTranslator().translate("Type")).
        append(" - ").
        append(com.selsarel.Utils.xmlEscape(rt.getName())).
        append("\">")
        .toString();
    }

    public static boolean isShowIcons(RequestType rt)
    {
        return rt.getSupplier().getSupplierData().isUseTypeIcons();
    }
    
    public static String getIconFilePath(RequestType rt)
    {
    	// An uploaded icon wins over the default one and is served through the icon page by type
    	// id and supplier id. Both paths are relative, one level up from the requesting page.
    	if (rt.getIconFileName() != null)
            return new StringBuffer("../common/icon.jsp?kind=type&id=")
            .append(rt.getId())
            .append("&supplier_id=")
            .append(rt.getSupplier().getId())
            .toString();
        else
        {
            if (rt.getDefaultIconFileName() != null)
            {
            	return new StringBuffer("../images/typeicons/").append(rt.getDefaultIconFileName()).toString();
            }
            else
            	return "";
        }
    }

    public static String showIconOrShortNameHTML(RequestType rt)
    {
        return isShowIcons(rt) ?
               showIconHTML(rt) :
               showShortNameHTML(rt);
    }

    public static String showIconOrLabelHTML(RequestType rt)
    {
        return isShowIcons(rt) ?
               showIconHTML(rt) :
               showLabelHTML(rt);
    }

    public static String showLabelHTML(RequestType rt)
    {
        return com.selsarel.Utils.xmlEscape(rt.getName());
    }

    public static String showShortNameHTML(RequestType rt)
    {
        return com.selsarel.Utils.xmlEscape(rt.getShortName());
    }

    public static String showIconWithLabelHTML(RequestType rt)
    {
        return new StringBuffer(
            "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>").	
            append(showLabelHTML(rt)).
            append("</td><td valign=\"middle\">").
            append(showIconHTML(rt)).
            append("</td></tr></table>")
            .toString();
    }

    public static String showIconWithLabelOrLabelHTML(RequestType rt)
    {
        if (isShowIcons(rt))
            return showIconWithLabelHTML(rt);
              else
        return showLabelHTML(rt);
    }

    /**
     * Returns a label for display, not a path. It gives the uploaded file name as is, else the
     * translated word for default, a colon and the default file name, else a translated no-icon
     * message.
     */
    public static String getIconFileNameEx(RequestType rt)
    {
    	Translator t = rt.getSupplier().getSupplierData().getTranslator();
    	
    	if (rt.getIconFileName() != null)
        {
    		return rt.getIconFileName();
        }
        else
        {
            if (rt.getDefaultIconFileName() != null)
            {
            	return new StringBuffer().append(t.translate("default")).append(": ").append(rt.getDefaultIconFileName()).toString();
            }
            else
            	return t.translate("no icon uploaded");
        }
    }
}
