package com.selsarel.jsp;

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

/**
 * A servlet page; the container calls _jspService once per request.
 */
public class css_jsp extends HttpJspBase {

    /* get the needed JSP includes */
    private static Vector _jspx_includes;

    static {
        // A single static list shared by all instances, holding the one included page path.
        _jspx_includes = new Vector( 1 );
        _jspx_includes.add( "/resolution.jsp" );
    }

    public List getIncludes( ) {
        // Returns the shared list itself, so a change made by a caller is seen by every later
        // caller.
        return _jspx_includes;
    }




    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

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
            // Set before the page context takes the writer, so the ISO-8859-1 charset applies to
            // all the output below.
            response.setContentType("text/css;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-character buffer, and
            // auto-flush on. Because a session is required, the session used below is not null.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            // Opens a CSS comment that is closed at the end of the diagnostic text, so the lowRes
            // and width values printed inside it never become style rules.
            out.write("\n/*\n");
            out.write("\n");

// Screen widths below 1024 pixels switch to the low resolution styles
Object sw = session.getAttribute("SYS.screenWidth");
// Stays false when the attribute is missing or not a whole number; e.g. "800" sets it true, while
// "1280" and "abc" leave it false.
boolean lowRes = false;
if(sw != null) {
    try {
        int width = Integer.parseInt(sw.toString());
        if(width < 1024) {
            lowRes = true;
        }
    } catch (NumberFormatException nfe) {
        // swallow this exception
    }
}

            out.write("<!--- lowRes is ");
            out.print(lowRes);
            out.write(", width is ");
            // The attribute is read again here, so "null" is printed when it is missing.
            out.print(session.getAttribute("SYS.screenWidth"));
            out.write(" -->");
            out.write("\n*/\n");
 
// The two base font sizes in pixels; in low resolution each drops by one, from 11 to 10 and from
// 10 to 9.
String eleven = lowRes ? "10" : "11";
String ten = lowRes ? "9" : "10";

            // The body font size follows eleven, so most of the page text shrinks with the screen
            // width.
            out.write("\n\nbody { \nfont-family: Verdana, Arial, Helvetica, sans-serif; \nfont-size: ");
            out.print(eleven);
            out.write("px; \nbackground: #FFFFFF;\n/*background-image: url(images/bgleftborder.gif);*/\nscrollbar-base-color: #F2F2F2;\nscrollbar-face-color: white;\nscrollbar-arrow-color: gray;\nscrollbar-track-color: #F2F2F2;\nmargin-top: 10px;\n}\n\nbody.logo { \nfont-family: Verdana, Arial, Helvetica, sans-serif; \nfont-size: ");
            out.print(eleven);
            out.write("px; \nbackground: #FFFFFF;\nscrollbar-base-color: #F2F2F2;\nscrollbar-face-color: white;\nscrollbar-arrow-color: gray;\nscrollbar-track-color: #F2F2F2;\nmargin: 0px;\n}\n\n\n\n/*----------------- LINK STYLES---------------------- */\n\na { color:#0033cc;text-decoration:none}\na:hover { color: #FF0000}\n:link { color:#0033cc;text-decoration:none}\n:visited { color:#0033cc;text-decoration:none}\n:link:hover, :visited:hover { color:#FF0000;text-decoration:none}\n\n.menu_link{\n\ttext-decoration: none;\n\tfont-weight: bold;\n\tcolor: #000000;\n\tfont-size:10px;\n}\na.menu_link:link {color: #00000 }\na.menu_link:hover {    color: #FF0000}\na.menu_link:visited {    color: #000000}\na.menu_link:visited:hover {   font-weight: bold;  color: #FF0000}\n\n.lists { background-color: #FFFFFF}\n\n/*Links for text links and hightlighted text */\n\n.bigger { font-size: 14px }\n\n/*This style should be used to denote an action - ie \"Add User\", \"Vote\"*/\n.biggerLink { \n\tfont-size:");
            out.print(ten);
            out.write("px;\n\tfont-weight:bold;\n}\n\n.emphatic_text {  color: red }\n\n.disabled_link {  color: grey }\n\n.catHiLight { \n\tfont-size: ");
            out.print(eleven);
            out.write("px;\n\tfont-style: italic;\n}\n\n/* ---------------HEADING STYLES-------------------- */\n\nh4 {\n\tfont-family: \"Arial Rounded MT Bold\" , Arial, Helvetica, sans-serif; \n\t/*text-shadow: 3px 5px red;*/\n\ttext-align:center;\n\tfont-size: 16px;\n\t/*color: white;*/\n\tcolor: #808080; \n\t/*font-weight: normal;*/\n\t/*border: 1px groove #000000;*/\n\tmargin-top: 0px\n}\n\n\nh5 {  \n\tfont-family: \"Arial Rounded MT Bold\" , Arial, Helvetica, sans-serif;\n\tfont-size: 12px; \n\tpadding-left: 5px;\n\tbackground-color: #999999;\n\t color: white;\n} \n\nh6 {  \n\tfont-family: \"Arial Rounded MT Bold\" , Arial, Helvetica, sans-serif;\n\tfont-size: 12px; \n\tpadding-left: 5px;\n\tbackground-color: #999999;\n    color: white;\n\tcursor: pointer;\n} \n\nA.newsHeader {   \n\tcolor: #000000;\n\tfont: 100% 9px Arial, sans-serif;\n\tfont-weight: bold;\n}\nA.newsHeader:visited {color: #999999}\n\n.newsContent {padding-left: 8px;}\n\n.errorMsg {\n    font-size: 12px; \n     color: red; font-weight: bold\n}\n\n/* STYLE TO HIGHLIGHT CONFIDENTIAL COMMENTS ADDED TO A REQUEST OR PROPOSAL */\n\n.shadowedConf {  background-color: #FF9966 }\n");
            out.write("\n/*TABLE DEFAULTS \n* Table cells ignore the BODY definition for font size, so it needs re-stating here\n*/\n\ntd \n{ \n\tpadding: 3px;\n\tfont-size: ");
            // td and td.nopadding both take eleven as well.
            out.print(eleven);
            out.write("px;\n}\n\ntd.nopadding\n{ \n\tpadding: 0px;\n\tfont-size: ");
            out.print(eleven);
            out.write("px;\n}\n\n/*TREE CELLS NEED TO BE COMPACT */\n\nTD.tree{\n\tpadding:0px;\n}\n\n/*----------------LIST TABLE STYLES---------------------- */\n\n.stdCell {  \n\tbackground-color: #FFFFFF;\n}\n.stdCellConf {  background-color: #FFFFFF;  color: #FF0000; }\n\n/* USED AS COLUMN OR ROW HEADER DEFINITION (E0E0E0)*/\n.stdCell2 {  background-color: #E0E0E0;}\n\n/*Row or Column Header Cells*/\n\n.headerTD{\n\n\tbackground-color: #E0E0E0;\n\tfont-weight: bold;\n\tfont-size: 10px;\n\n}\n\n.lightStdCell {  background-color: #DFDFDF; }\n\n.stdTable {  \n\tbackground-color: #CCCCCC; \n}\n\n/*------------------SIDE MENU NAVIGATION STYLES----------------*/\n\nTABLE.sidemenu {\n\tbackground-color: #CCCCCC;  \n\tborder:0px solid;\n\tpadding:0px;\n\twidth:");
            // The side menu table is 150px wide, or 130px in low resolution; the sidemenuText
            // width below shrinks by the same 20px (110 to 90), keeping the gap at 40px in both
            // modes.
            out.print(lowRes ? "130" : "150");
            out.write("px;\n}\nTD.sidemenu {\n\tbackground-color: #FFFFFF;\n\tpadding:1px;\n\tpadding-left: ");
            // The side menu cell padding and header font both use ten, so they shrink with the
            // smaller text.
            out.print(ten);
            out.write("px;\n}\n\nTH.sidemenu{\n\n\tbackground-color: #999999;\n\tfont-size:");
            out.print(ten);
            out.write("px;\n\tfont-weight:bold;\n\tcolor:#FFFFFF;\n\n}\n\n/*-------------TOP NAVIGATION BAR MENU STYLES--------------------*/\n\n\n.topNavPlaceHolder{\n\twidth: 100%;\n\tborder-width: 0px;\n\tpadding: 0px;\n\tmargin: 0px;\n}\n\n.topmenu {\n\ttext-align: center;\n\tmargin: 0px;\n\tborder-width: 0px;\n\tfont-family: Arial, Helvetica, sans-serif; \n\tfont-size: 11px; \n\tfont-weight: bold;\n\tcolor: #000000; \n\ttext-decoration: none;\n    white-space: nowrap;\n}\na.topmenu { color: #000000; }\n\n\nTABLE.topmenu {\n\tbackground-color:  #FFFFFF; \n\twidth: 100%;\n\tborder-width:0px;\n}\nTD.topmenu {\n\tpadding: 0px;\n\tbackground-color: #E0E0E0;\n\ttext-align: center;\n/*\twidth: 20%;*/\n}\nTD.topmenubg {\n\tpadding: 0px;\n}\n\nTD.topmenu_selected {\n\tbackground-color: #white;\n\ttext-align: center;\n\tpadding: 0px;\n/*\twidth: 20%;\n\tmargin-bottom: 0px;\n\tborder: 1px solid grey;*/\n}\n\n\n.sub_topmenu{\n\ttext-align: center;\n\tbackground-color: white;\n\tpadding: 0px;\n\tborder-width:0px;\n\tfont-family: Arial, Helvetica, sans-serif;\n\tfont-size: ");
            out.print(eleven);
            out.write("px; \n\tfont-weight: bold; \n\tmargin-top: 10px;\n\tmargin-bottom: 50px;\n}\n\n.sub_topmenu_edge{\n\tbackground-color: white;\n\tbackground-image: url(images/bgleftborder.gif);\n\tpadding: 0px;\n\tborder-width:0px;\n\tpadding-right: 10px;\n}\n\n\nTABLE.sub_topmenu{\n/*\tbackground-color: #CCCCCC;*/\n}\nTD.sub_topmenu{\n/*\tbackground-color: #F2F2F2;\n\tpadding-left: 5px;*/\n\tpadding-right: 10px;\n\ttext-align: center;\n\tpadding-top: 10px;\n\tpadding-bottom: 50px;\n\tfont-weight: bold; \n}\n\nTD.underLine {\n\tbackground-color: #A3A2A2;\n\tpadding: 0px;\n}\nTD.underLine_selected {\n\tbackground-color: #white;\n\tpadding: 0px;\n}\n\n\n/*--------------VOTE TABLE STYLES --------------------*/\n\n.voteCell{\n\tbackground-color: pink;\n}\n\n/*-------------STYLES FOR THE SECTION HEADINGS IN ITEMS DETAILS----------*/\n\n.showHideHeader \n{ \n\tbackground-color: #999999; \n\tcolor: white; \n\tfont-weight:bold; \n\theight: 14px; \n\tcursor: pointer;\n}\n.hide_able \n{\n\tpadding-left: 8; \n\tpadding-top: 4;\n}\n\n/*-----------------FORM ELEMENT STYLES--------------*/\n\nselect {  \n\tfont-size:10px;\n\tborder: 1px solid #793C03; \n");
            // Static rules continue here; the next value that depends on lowRes is the
            // sidemenuText width.
            out.write("\tbackground-color: #F2F2F2; \n\tbackground: #F2F2F2; \n}\ntextarea {  \n\tfont-family: Verdana, Arial, Helvetica, sans-serif; \n\tfont-size:11px;\n\tborder: 1px solid #793C03; \n\tbackground-color: #F2F2F2 \n}\n\n.sidemenuText{\n    width:");
            // 110px normally and 90px in low resolution.
            out.print(lowRes ? "90" : "110");
            out.write("px;\n}\n\ninput {\n\tfont-size:11px;\n\t/*border: 1px solid #793C03*/\n\tbackground-color: #F2F2F2;\n\tpadding: 0px;\n}\n\noption {\n\tbackground-color: #F2F2F2;\n}\n/*\n* MUST BE APPLIED TO ALL CHECKBOXES AND RADIO BUTTONS, \n* OTHERWISE A BORDER APPEARS AROUND THEM\n*/\n.check_radio{\n\tbackground-color: transparent;\n}\noption.eventType {\n\tbackground-color: #F2F2F2;\n\tfont-weight: bold;\n}\n");
        } catch( Throwable t ) {
            // Any CSS already buffered is discarded before the error is handled, so a partial
            // stylesheet is not sent ahead of the error output; this is skipped when there is no
            // writer or no buffer.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) {
                // Skipped when the failure came before the page context existed, e.g. if the
                // factory call threw.
                pageContext.handlePageException(t);
            }
        } finally {

            // The finally block releases the page context whether or not the body threw.
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }

    /* Constructor */
    public css_jsp( ) {
	}
}
