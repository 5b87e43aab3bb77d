/*
 * Applies a supplier's submitted form edits to its priorities and saves them. After the session
 * check it loads the supplier's priorities and parses the multipart request. It then sets each
 * row's name, active flag and optional icon, and gives every row a list position. Positions come
 * from a pool of free numbers managed with removeNumber, so no number is handed out twice. Form
 * fields are numbered from 1 and matched by index to the order of Priority.getPriorities. The
 * edited list is saved through PriorityActions.updatePriorities, then the browser is redirected to
 * priorities.jsp.
 */
package com.selsarel.jsp.supplier;

import com.selsarel.Role;
import com.selsarel.actions.PriorityActions;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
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

public class UpdatePriorities_jsp extends HttpJspBase {

    /**
     * Removes the first entry equal to newPos from the pool of free positions and returns true, or
     * returns false when that position was already taken, so the caller falls back to the lowest
     * free one.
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


 /*******************************************************************************************
 * RAP-X
 * Rapid Problem Exchange System
 *
 * Role daInstance - UpdatePriority actions
 *******************************************************************************************/


 


            out.write("\n");
            out.write("\n");
            out.write("\n");

 /*******************************************************************************************
 * RAP-X
 * Rapid Problem Exchange System
 *
 * Filter for supplier scripts: checks, if supplier has been logged in or not
 *******************************************************************************************/

String errorPageName="../relogin.jsp";

// A null result from checkSupplier ends the request here, before any form data is read or anything
// is saved.
if(SessionUtils.checkSupplier(request, response, errorPageName)==null) return;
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
            out.write('\n');



 		Organisation supplier = _role.getHostOrg();
		List priorities =  Priority.getPriorities(supplier);

		FileUpload upload = new FileUpload();
		// Each icon may be at most 5 * 2 * 1024 = 10240 bytes, and the whole request that much per
		// priority; with 4 priorities the limit is 40960 bytes.
		int maxFileSize = 5 * 2 * 1024;
		upload.setMaxFileSize( maxFileSize );
		upload.setSizeMax( priorities.size() * maxFileSize );

		try {
		    // Parsing must come before any getParameter or getFile call; on failure the stored
		    // files are deleted and nothing is changed.
		    upload.parseRequest( request );
		} catch(FileUploadException ufe) {
		    upload.deleteFiles();
		    pageContext.forward( "../common/tooLargeFiles.jsp" );
		    return;
		}

		File uploaddir = Params.getInstance().getUploadDirPath();

		for( int i= 0; i < priorities.size(); i++) {
		    Priority priority = (Priority) priorities.get(i);
		    String newName = upload.getParameter( "newName" + (i + 1) );

		    if( newName != null && newName.trim().length() != 0 ) {
			priority.setName(newName);
		    }
		    // A checkbox is only sent when ticked, so a missing newActiveN makes that priority
		    // inactive.
		    boolean active = false;
		    if( upload.getParameter( "newActive" + (i + 1) ) != null ) {
			active = true;

		    }
		    priority.setActive( active );
		    FileItem item = upload.getFile( "icon" + (i + 1) );

		    // The icon bytes go to the upload directory under a name from composeIconFileName,
		    // while the client's file name and content type are kept on the priority.
		    if(item != null) {
			   // save
		       item.write(new File(uploaddir, priority.composeIconFileName()));
		       // remember the original file name and type
		       priority.setIconFileName( item.getName() );
		       priority.setIconMimeType( item.getContentType() );
		    }
		    priorities.set(i, priority);
		}

		// numbers starts as the free positions 1..n; rows that ask for a position take one, and
		// the rest go to the other rows.
		List newPriorities = new ArrayList();
	    List numbers = new ArrayList();

	    for(int i = 0; i < priorities.size(); i++) {
		numbers.add(new Integer(i + 1));
	    }

	    // Rows are read by index before any are removed from priorities, so newListPosN still
	    // matches the Nth priority; a blank field leaves the row for the final loop.
	    for(int i = 0; i < priorities.size(); i++) {
		String newListPos = upload.getParameter("newListPos" + (i + 1));

		if(newListPos == null || newListPos.trim().length() == 0) continue;

		Priority rp = (Priority) priorities.get(i);

		// A value that is not an integer falls back to the priority's current list position as its
		// request.
		Integer newPos = new Integer(rp.getListPos());
		try {
		    newPos = Integer.valueOf(newListPos);
		} catch(NumberFormatException nfe) {}

		// Example with pool [1,2,3]: row 1 asks 3 and gets it, leaving [1,2]; row 2 also asks 3,
		// finds it gone and gets 1, leaving [2]; a blank row 3 gets 2 below.
		if(removeNumber(numbers, newPos.intValue())) {
		    rp.setListPos(newPos.intValue());
		} else {
		    rp.setListPos(((Integer) numbers.get(0)).intValue());
		    numbers.remove(0);
		}

		newPriorities.add(rp);
	    }

	    // Placed rows are dropped from priorities by List.remove, which matches by equals, so the
	    // next loop numbers only the others.
	    for(int i = 0; i < newPriorities.size(); i++) {
		Priority rp = (Priority) newPriorities.get(i);
		priorities.remove(rp);
	    }

	    // Unplaced priorities keep their order and take the remaining positions in ascending
	    // order, after the requested rows in newPriorities.
	    for(int i = 0; i < priorities.size(); i++) {
		Priority rp = (Priority) priorities.get(i);
		rp.setListPos(((Integer) numbers.get(0)).intValue());
		numbers.remove(0);
		newPriorities.add(rp);
	    }

	    boolean bUsePriorityIcons;
	    bUsePriorityIcons = false;
	    if( upload.getParameter("useIcons") != null ) {
		    bUsePriorityIcons = true;
	    }

		PriorityActions.updatePriorities(newPriorities, bUsePriorityIcons, _role);

		response.sendRedirect("priorities.jsp");

            out.write('\n');
        } catch (Throwable t) {
            // Any exception, including a failed icon write, clears buffered output and goes to the
            // page's error handling.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
