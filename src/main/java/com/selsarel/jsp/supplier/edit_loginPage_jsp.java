/*
 * Renders a supplier's login-page settings form as HTML. The request first passes a supplier
 * session check, which may end the page early; the role stored in the session then gives the host
 * organisation, its supplier data and a translator, and every label and current setting on the
 * page is read from these. The main form posts the chosen values to UpdateLoginPage.jsp. A second,
 * hidden form lets the current textarea content be posted to ../index.jsp in a new window as a
 * preview. An "updated" request parameter adds a success message above the form.
 */
package com.selsarel.jsp.supplier;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.i18n.Translator;
import com.selsarel.web.SessionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

public class edit_loginPage_jsp extends HttpJspBase {
    /**
     * Paths of pages included into this one, reported through getIncludes; the list is built once
     * when the class loads.
     */
    private static Vector _jspx_includes;
    static {
        _jspx_includes = new Vector(1);
        _jspx_includes.add("/supplier/session_check.jsp");
    }

    public List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Writes the whole page into a page-context buffer of 8192 bytes with auto flush. Any
     * throwable discards the buffered output and is passed to the page context's error handling.
     * The page context is released in every case.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            // Set before the page context and its writer are obtained, so the writer encodes its
            // output as UTF-8.
            response.setContentType("text/html;charset=utf-8");
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");

	Role r=null;
	// A null result means the request does not carry a supplier session; the check is given the
	// response and ../relogin.jsp for that case, and this page then returns without writing
	// anything more.
	if  ((r = SessionUtils.checkSupplier(request, response, "../relogin.jsp"))== null) {
		return;
	}
	// The role used for the rest of the page is read again from the session rather than taken from
	// the check's result.
	r = SessionUtils.getRole(session);

            out.write("\n");

	// this should make sure the browser doesn't load a cached page
	response.addHeader("expires","0");
	// These headers only take effect if they are added before the buffered output is first flushed
	// to the client.
	response.addHeader("pragma","no-cache");
	response.addHeader("Cache-Control","no-cache");

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");

    // The supplier data holds every setting shown below. A null organisation or null data would
    // throw here, and the catch block would route the exception to the page's error handling.
    Organisation supplier = r.getHostOrg();
    SupplierData sd = supplier.getSupplierData();
    Translator translator = r.getTranslator();

            out.write("\n");
            out.write("<html>\n    ");
            out.write("<head>\n        ");
            out.write("<title>");
            out.print( sd.getSystemName() );
            out.write("</title>\n        ");
            out.write("<meta http-equiv=\"Expires\" content=\"0\">\n        ");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n        ");
            out.write("<link rel=\"stylesheet\" href=\"../css.jsp\" type=\"text/css\">\n\t\t");
            out.write("<script type=\"text/javascript\" src=\"../js/general_functions.js\">");
            out.write("</script>\n\t\t");
            // The organisation picker opened further down calls orgChosen back, which fills the
            // hidden selfRegisterClientId field and the visible client name span.
            // previewCustomLoginPage copies the textarea into the hidden preview form and submits
            // it.
            out.write("<script type=\"text/javascript\">\n      function orgChosen(clientId, clientName){\n          document.supplier.selfRegisterClientId.value = clientId;\n          client = document.getElementById(\"self_register_client_name\");\n          client.innerHTML = clientName;\n      }\n      function previewCustomLoginPage(){\n      \tdocument.testCustomLoginPage.customPageText.value = document.supplier.logonText.value;\n      \tdocument.testCustomLoginPage.submit();\n      }\n\t\t");
            out.write("</script>\n\n    ");
            out.write("</head>\n    ");
            out.write("<body>\n\n\n");
            out.write("<h4>");
            out.print( translator.translate("Login Page Settings") );
            out.write("</h4>\n\n");
            // A separate form, so the preview posts only the text with preview=true to index.jsp
            // in a new window instead of saving anything.
            out.write("<form name=\"testCustomLoginPage\" action=\"../index.jsp\" method=\"POST\" target=\"_blank\">\n\t");
            out.write("<input type=\"hidden\" name=\"preview\" value=\"true\">\n\t");
            out.write("<input type=\"hidden\" name=\"customPageText\">\n");
            out.write("</form>\n\n");
            // Only the presence of the parameter matters, not its value; for example, ?updated=
            // with an empty value still shows the message.
            if (request.getParameter("updated") != null) {
                out.write("\n");
                out.write("<p class=\"emphatic_text\">");
                out.print( translator.translate("Your changes have been updated successfully.") );
                out.write("</p>\n");
            }
            out.write("\n\n\t");
            out.write("<p>");
            out.print( translator.translate("Login Page Configuration Note") );
            out.write("</p>\n\t\n\t");
            out.write("<form action=\"UpdateLoginPage.jsp\" method=\"post\" name=\"supplier\">\n\t");
            out.write("<h5>\n\t");
            out.print( translator.translate("Login Page Function Settings") );
            out.write("\n\t");
            out.write("</h5>\n\t");
            out.write("<p>\n\t\t");
            out.write("<b>");
            out.print( translator.translate("Allow Automatic Logon") );
            out.write("</b>\n\t");
            out.write("</p>\n\t");
            out.write("<p>\n\t\t");
            out.print( translator.translate("Automatic Login Note") );
            out.write("\n\t");
            out.write("<p>\n\n  ");
            out.write("<select name=\"allowAutoLogon\" class=\"lists\">\n    ");
            // The two tests are complementary, so exactly one option carries "selected"; the value
            // posted is 1 or 0.
            out.write("<option value=\"1\"");
 if(   sd.isAllowAutoLogon() ) { out.write(" selected "); } 
            out.write(">");
            out.print( translator.translate("Yes") );
            out.write("</option>\n    ");
            out.write("<option value=\"0\"");
 if( !sd.isAllowAutoLogon() ) { out.write(" selected "); } 
            out.write(">");
            out.print( translator.translate("No") );
            out.write("</option>\n  ");
            out.write("</select>\n  \n\t");
            out.write("<hr/>\n  ");
            out.write("<p>\t\n  \t");
            out.write("<b>\n  \t\t");
            out.print( translator.translate("Show \"Forgotten Your Password?\" Link on the Login Page") );
            out.write("\n  \t");
            out.write("</b>\n  ");
            out.write("</p>\n  ");
            out.write("<p>\n  \tThis option will show a link where a user can enter his username and password, and an email containing his\n  \tpassword will be sent back to the user. \n  ");
            out.write("</p>\n\n    ");
            out.write("<select name=\"showPasswordForgotten\" class=\"lists\">\n      ");
            out.write("<option value=\"1\"");
 if(   sd.isShowPasswordForgotten() ) { out.write(" selected "); } 
            out.write(">");
            out.print( translator.translate("Yes") );
            out.write("</option>\n      ");
            out.write("<option value=\"0\"");
 if( !sd.isShowPasswordForgotten() ) { out.write(" selected "); } 
            out.write(">");
            out.print( translator.translate("No") );
            out.write("</option>\n    ");
            out.write("</select>\n\n\t");
            out.write("<hr/>\n\n  ");
            out.write("<p>");
            out.write("<b>\n  \t");
            out.print( translator.translate("Allow Self Registration from the Login Page") );
            out.write("\n  ");
            out.write("</b>");
            out.write("</p>\n\n\t");
            out.write("<p>\n\t\t");
            out.print( translator.translate("Self Registration Setting Note") );
            out.write("\n\t");
            out.write("</p>\n\n  ");
            out.write("<select name=\"allowSelfRegisterFromLogin\" class=\"lists\">\n    ");
            out.write("<option value=\"1\"");
 if(   sd.isAllowSelfRegisterFromLogin() ) { out.write(" selected"); } 
            out.write(">");
            out.print( translator.translate("Yes") );
            out.write("</option>\n    ");
            out.write("<option value=\"0\"");
 if( !sd.isAllowSelfRegisterFromLogin() ) { out.write(" selected"); } 
            out.write(">");
            out.print( translator.translate("No") );
            out.write("</option>\n  ");
            out.write("</select>\n\n\t");
            out.write("<hr/>\n  ");
            out.write("<p>");
            out.write("<b>");
            out.print( translator.translate("Default Client for Self Registration from the Login Page") );
            out.write("\n  ");
            out.write("</b>");
            out.write("</p>\n  ");

     // Placeholders used when no self-registration client is set: a non-breaking space fills the
     // name span, and the hidden id posts as an empty string.
     String clientName = "&nbsp;";
     String clientOrgId = "";
     ClientOrganisation selfRegisterClient = sd.getSelfRegisterClient();
     if (selfRegisterClient != null) {
         // The client name is escaped before it goes into the HTML; the id is printed in its
         // string form.
         clientName = Utils.xmlEscape(selfRegisterClient.getOrg().getName());
         clientOrgId = selfRegisterClient.getOrg().getId().toString();
     }

            out.write("\n  ");
            out.write("<input type=\"hidden\" name=\"selfRegisterClientId\" value=\"");
            out.print( clientOrgId );
            out.write("\">\n   ");
            out.write("<p>         \t");
            out.write("<span id=\"self_register_client_name\">");
            out.print( clientName );
            out.write("</span>\n   \n  [");
            // Opens the organisation list in a popup restricted to clients and tells it, through
            // funcName, to report the choice to orgChosen.
            out.write("<a href=\"javascript:open('../requests/org_list.jsp?funcName=orgChosen&clientsOnly=1', 'chooseOrg', 'width=600,height=500,resizable,dependent,status');void(0)\">");
            out.print( translator.translate("choose") );
            out.write("</a>]\n\t");
            out.write("</p>\n\n");
            out.write("<br>\n\n");
            out.write("<h5>\n");
            out.print( translator.translate("Customize Login Page Content") );
            out.write("\n");
            out.write("</h5>\n");
            out.write("<p>\n");
            out.print( translator.translate("Description of Login Page Customisation") );
            out.write("\n");
            out.write("</p>\n\t");
            out.write("<ul>\n\t\t");
            out.write("<li>\n\t\t\t");
            out.print( translator.translate("Customise login page introductory note") );
            out.write("\n\t\t");
            out.write("<li>\n\t\t\t");
            out.print( translator.translate("Customise full login page content") );
            out.write("\n\t\t");
            out.write("</li>\n\t");
            out.write("</ul>\n\n\t");

	// The three options follow the two flags. When neither flag is set, useDefault is selected.
	// When showLogonText is set, useNote is selected. When useCustomLoginPage is set, usePage is
	// selected.
	boolean bUseDefault = false;
	if (!sd.isShowLogonText() && !sd.isUseCustomLoginPage()) {
		bUseDefault = true;
	}

            out.write("\n\n\t");
            out.write("<select name=\"loginPageContentLogic\">\n\t\t");
            out.write("<option ");
 if (bUseDefault) { out.write(" selected "); } 
            out.write(" value = \"useDefault\">\n\t\t\t\tShow default login page\n\t\t");
            out.write("</option>\n\t\t");
            out.write("<option ");
 if (sd.isShowLogonText()) { out.write(" selected "); } 
            out.write("  value = \"useNote\">\n\t\t\tUse custom text as note\n\t\t");
            out.write("</option>\n\t\t");
            out.write("<option ");
 if (sd.isUseCustomLoginPage()) { out.write(" selected "); } 
            out.write(" value = \"usePage\">\n\t\t\tUse custom text as full page content\n\t\t");
            out.write("</option>\n\t");
            out.write("</select>\n\n\t");
            out.write("<!--Start Custom Text Table-->\n\n  ");
            out.write("<p>");
            out.print( translator.translate("Login Page Text (HTML permitted)") );
            out.write("<p>\n        ");

            // A null logon text shows as an empty textarea. Escaping keeps stored HTML as literal
            // text inside the textarea, so markup such as a closing textarea tag in the text can't
            // end the element.
            String text = (sd.getLogonText() != null) ? sd.getLogonText() : "";
            text = Utils.xmlEscape(text);

            out.write("\n        ");
            out.write("<textarea name=\"logonText\" cols=\"80\" rows=\"15\"  wrap=\"VIRTUAL\">");
            out.print( text );
            out.write("</textarea>\n        ");
            out.write("<br>\n        ");
            // The preview uses the unsaved textarea content, not the stored text.
            out.write("<a href=\"javascript:previewCustomLoginPage();void(0)\">\n        \t");
            out.print( translator.translate("Preview as custom login page") );
            out.write("\n        ");
            out.write("</a>\n\n        ");
            out.write("<p>");
            out.write("<input type=\"submit\" value=\"");
            out.print( translator.translate("Update") );
            out.write("\">");
            out.write("</p>\n  ");
            out.write("</form>\n ");
            out.write("</body>\n\n");
            out.write("</html>\n");
        } catch (Throwable t) {
            // Returns to the original writer and drops any output not yet sent, so error output
            // isn't appended to a half-written page. Content already flushed stays sent.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // This also runs after the early return when the session check fails.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
