/*
 * Applies a supplier's submitted form edits to its request types and saves them. The form can set
 * a name, a short name, an active flag and an optional icon for each type, plus a list position.
 * Fields numbered from 1 are matched by index to the order of RequestType.getTypes. List positions
 * come from a pool of free numbers, with removeNumber taking a requested number out of that pool.
 * The result is saved through RequestTypeActions.updateRequestTypes, then the browser is
 * redirected to request_types.jsp.
 */
package com.selsarel.jsp.supplier;

import com.selsarel.Role;
import com.selsarel.actions.RequestTypeActions;
import com.selsarel.da.Organisation;
import com.selsarel.da.request.RequestType;
import com.selsarel.util.Params;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.upload.FileUpload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.jasper.runtime.HttpJspBase;

public class UpdateTypes_jsp extends HttpJspBase {

    /**
     * Returns true after removing the first pool entry equal to newPos, or false when no entry
     * matches, for example when an earlier row already claimed that position.
     */
    boolean removeNumber(List numbers, int newPos) {
	for(int i = 0; i < numbers.size(); i++) {
	    if(((Integer) numbers.get(i)).intValue() == newPos) {
		numbers.remove(i);
		return true;
	    }
	}
	return false;
    }

    private static Vector _jspx_includes;
    static {
        _jspx_includes = new Vector(1);
        _jspx_includes.add("/supplier/session_check.jsp");
    }

    public java.util.List getIncludes() {
        return _jspx_includes;
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException  {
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
            response.setContentType("text/html;charset=utf-8");
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();  // let's instantiate all variables, and store them where appropriate
            _jspx_out = out;

            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');


 /*******************************************************************************************
 * RAP-X
 * Rapid Problem Exchange System
 *
 * Role daInstance - UpdateType actions (Modify request types)
 *******************************************************************************************/


 


 /*******************************************************************************************
 * RAP-X
 * Rapid Problem Exchange System
 *
 * Filter for supplier scripts: checks, if supplier has been logged in or not
 *******************************************************************************************/

String errorPageName="../relogin.jsp";

// The request stops here when checkSupplier returns null.
if(SessionUtils.checkSupplier(request, response,errorPageName)==null) return;
Role _role=SessionUtils.getRole(session);


 /*******************************************************************************************
 * RAP-X
 * Rapid Problem Exchange System
 *
 * Prevent cache
 *******************************************************************************************/

response.addHeader("expires", "0");
response.addHeader("pragma", "no-cache");
response.addHeader("Cache-Control", "no-cache");


            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');



 		Organisation supplier = _role.getHostOrg();
		List types =  RequestType.getTypes(supplier);

		FileUpload upload = new FileUpload();
		// The per-file limit is 10240 bytes and the request limit is that times the number of
		// types, so 3 types allow 30720 bytes.
		int maxFileSize = 5 * 2 * 1024;
		upload.setMaxFileSize( maxFileSize );
		upload.setSizeMax( types.size() * maxFileSize );

		try {
		    // If parsing fails, the uploaded files are deleted and the request is forwarded to the
		    // too-large page before any type is changed.
		    upload.parseRequest( request );
		} catch(FileUploadException ufe) {
		    upload.deleteFiles();
		    pageContext.forward( "../common/tooLargeFiles.jsp" );
		    return;
		}

		File uploaddir = Params.getInstance().getUploadDirPath();

		for( int i= 0; i < types.size(); i++) {
		    RequestType rt = (RequestType) types.get(i);
		    String newName = upload.getParameter( "newName" + (i + 1) );

		    if( newName != null && newName.trim().length() != 0 ) {
			    rt.setName(newName);
		    }
		    // A blank short name, like a blank name, leaves the stored value as it is.
		    String newShortName = upload.getParameter( "newShortName" + (i + 1) );

		    if( newShortName != null && newShortName.trim().length() != 0 ) {
			    rt.setShortName(newShortName);
		    }
		    // Because unticked checkboxes send nothing, a missing newActiveN sets the type
		    // inactive.
		    boolean active = false;
		    if( upload.getParameter( "newActive" + (i + 1) ) != null ) {
			active = true;

		    }
		    rt.setActive( active );
		    FileItem item = upload.getFile( "icon" + (i + 1) );

		    // Saved icon bytes get a file name from composeIconFileName, and the type records the
		    // client's original name and content type.
		    if(item != null) {
			   // save
		       item.write(new File(uploaddir, rt.composeIconFileName()));
		       // remember the original file name and type
		       rt.setIconFileName( item.getName() );
		       rt.setIconMimeType( item.getContentType() );
		    }
		    types.set(i, rt);
		}

		List newTypes = new ArrayList();
	    List numbers = new ArrayList();

	    for(int i = 0; i < types.size(); i++) {
		numbers.add(new Integer(i + 1));
	    }

	    // Positions are read by index while types is still complete, so newListPosN refers to the
	    // Nth type.
	    for(int i = 0; i < types.size(); i++) {
		String newListPos = upload.getParameter("newListPos" + (i + 1));

		if(newListPos == null || newListPos.trim().length() == 0) continue;

		RequestType rt = (RequestType) types.get(i);

		// A non-numeric position throws NumberFormatException, which reaches the outer catch
		// before updateRequestTypes runs, so no type is saved.
		Integer newPos = Integer.valueOf(newListPos);

		// With pool [1,2] and both rows asking 2, the first row gets 2 and the second gets 1.
		if(removeNumber(numbers, newPos.intValue())) {
		    rt.setListPos(newPos.intValue());
		} else {
		    rt.setListPos(((Integer) numbers.get(0)).intValue());
		    numbers.remove(0);
		}

		newTypes.add(rt);
	    }

	    // Rows that were placed are dropped from types, matched by equals, so only unplaced types
	    // remain for the last loop.
	    for(int i = 0; i < newTypes.size(); i++) {
		RequestType rt = (RequestType) newTypes.get(i);
		types.remove(rt);
	    }

	    // Each remaining type takes the smallest free position in its current order, so the n
	    // types use up the n numbers.
	    for(int i = 0; i < types.size(); i++) {
		RequestType rt = (RequestType) types.get(i);
		rt.setListPos(((Integer) numbers.get(0)).intValue());
		numbers.remove(0);
		newTypes.add(rt);
	    }

	    boolean bUseTypeIcons;
	    bUseTypeIcons = false;
	    if( upload.getParameter("useIcons") != null ) {
		    bUseTypeIcons = true;
	    }

		RequestTypeActions.updateRequestTypes(newTypes, bUseTypeIcons, _role);

		response.sendRedirect("request_types.jsp");

            out.write('\n');
        } catch (Throwable t) {
            // On any exception, buffered output is cleared and the page's error handling takes
            // over.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
