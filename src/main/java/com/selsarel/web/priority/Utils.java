package com.selsarel.web.priority;

import com.selsarel.da.Priority;
import com.selsarel.i18n.Translator;

/**
 * Example methods: <br>
 * showIconHTML      : &lt;img src="../images/priorityicons/myIcon.gif" title="Priority - Low"&gt; <br>
 * showLabelHTML     : Low <br>
 * showIconWithLabelHTML:&lt;table border="0" cellpadding="0" cellspacing="0"&gt;<br>
 *                       &nbsp;&lt;tr&gt;&lt;td&gt;Low&lt;/td&gt;&lt;td valign="middle"&gt;&lt;img src="../images/priorityicons/myIcon.gif" title="Priority - Low"&gt;&lt;/td&gt;&lt;/tr&gt;<br>
 *                       &lt;/table&gt; <br>
 * showIconOrLabelHTML   - dependently on needs showIconHTML or showLabelHTML is used <br>
 * showIconWithLabelOrLabelHTML - dependently on needs showIconWithLabelHTML or showLabelHTML is used <br>
 * getIconFilePath - "../images/priorityicons/myIcon.gif" in all above examples <br>
 * getIconFileNameEx - returns either name of uploaded file or "default: &lt;default icon file name&gt;" <br>
 *                                    or "no icon uploaded"
 */
public class Utils {

    private static final String NOT_VALID_PRIORITY_HTML = "<i>Unknown priority</i>";

    private static final String NOT_VALID_PRIORITY_FILENAME = "unknown_priority";

    // check if priority icons are shown
    public static boolean isShowIcons(Priority priority) {
        // Whether icons are shown is a supplier setting, not a per-priority setting; a null
        // priority throws here.
        return priority.getSupplier().getSupplierData().isUsePriorityIcons();
    }

    // <img src="../images/priorityicons/myIcon.gif" title="Priority - name">
    public static String showIconHTML(Priority priority) {
        // Only the priority name is escaped; the translated "Priority" text is inserted as it is.
        return "<img src=\"" + getIconFilePath(priority)
                + "\" title=\"" + priority.getSupplier().getSupplierData().getTranslator().translate("Priority") + " - "+ com.selsarel.Utils.xmlEscape(priority.getName()) + "\">";
    }
    
    // ../images/priorityicons/myIcon.gif
    public static String getIconFilePath(Priority priority) {
        // An uploaded icon is served through icon.jsp by id and supplier; only without one is the
        // default image file used.
        if (priority.getIconFileName() != null) {
        	return "../common/icon.jsp?kind=priority&id=" + priority.getId() + "&supplier_id=" + priority.getSupplier().getId();
        } else if (priority.getDefaultIconFileName() != null) {
            return "../images/priorityicons/" + priority.getDefaultIconFileName();
        } else {
            // need to somehow display "no icon uploaded"
            return "no_icon_uploaded";
        }
    }
    
    public static String showIconOrLabelHTML(Priority priority) {
        if (isShowIcons(priority)) {
            return showIconHTML(priority);
        } else {
            return showLabelHTML(priority);
        }
    }

    public static String showLabelHTML(Priority priority) {
        // Only this method accepts null and shows the unknown-priority text; the icon methods need
        // a non-null priority.
        if (priority != null) {
           return com.selsarel.Utils.xmlEscape(priority.getName());
        } else {
           return NOT_VALID_PRIORITY_HTML;
        }
    }
    
    // <table border="0" cellpadding="0" cellspacing="0">
    //   <tr>
    //      <td>Low</td>
    //      <td valign="middle"><img src="../images/priorityicons/myIcon.gif" title="Priority - Low"></td>
    //   </tr>
    // </table>
    public static String showIconWithLabelHTML(Priority priority) {
        return "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
            +"<tr>"
            +"<td>" + showLabelHTML(priority) + "</td>"
            +"<td valign=\"middle\">" + showIconHTML(priority) + "</td>"
            +"</tr>"
        +"</table>"; 
    }

    
    public static String showIconWithLabelOrLabelHTML(Priority priority) {
        if (isShowIcons(priority)) {
            return showIconWithLabelHTML(priority);
        } else {
            return showLabelHTML(priority);
        }
    }
    
    
    // either name of uploaded file or "default: <default icon file name>" or "no icon uploaded"
    public static String getIconFileNameEx(Priority priority) {
    	Translator t = priority.getSupplier().getSupplierData().getTranslator();
        // Uploaded name first, then the translated "default" with the default name, and otherwise
        // the translated "no icon uploaded".
        if (priority.getIconFileName() != null) {
            return priority.getIconFileName();
        } else if (priority.getDefaultIconFileName() != null) {
            return t.translate("default") + ": " + priority.getDefaultIconFileName();
        } else {
            return t.translate("no icon uploaded");
        }
    } 
    
    
}
