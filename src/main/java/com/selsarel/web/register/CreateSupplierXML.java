/*
 * Servlet that creates a supplier on remote request and answers with an XML document. GET and POST
 * both run doService. It authenticates the caller as a manager, validates the parameters, then
 * builds the organisation, its supplier settings, a first user with a random password, relabelled
 * request statuses, a helpdesk category and default request settings, in that order. Any exception
 * along the way stops the sequence and is reported as a status "error" element instead of the
 * credentials and URL.
 */
package com.selsarel.web.register;

import com.selsarel.HibernateUtil;
import com.selsarel.ManagerUserRole;
import com.selsarel.SupplierUserRole;
import com.selsarel.da.Category;
import com.selsarel.da.GmtOffset;
import com.selsarel.da.ManagementData;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.supplier.SupplierUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
* Create a new supplier over the network and report the result as XML.
*/
public class CreateSupplierXML
    extends HttpServlet
{

  public CreateSupplierXML()
  {
    super();
  }

  public void doGet( HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    doService( request, response );
  }

  public void doPost( HttpServletRequest request, HttpServletResponse response )
  throws ServletException, IOException
  {
    doService( request, response );
  }

  public void doService( HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    // Opened before any work so that the success and error paths both write to the same response.
    PrintWriter out = response.getWriter();
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("createEnvironment");

    String userName=request.getParameter("username");
    String email=request.getParameter("email");
    String org=request.getParameter("org_name");
    request.getParameter("lang");
    String loginName=request.getParameter("login");
    String loginPass=request.getParameter("pword");

    String password = null;
    String url = null;

      try
      {
        // A role that is not a ManagerUserRole makes the cast throw, and like a null role this is
        // reported through the error XML.
        ManagerUserRole role=(ManagerUserRole)SessionUtils.login(loginName,loginPass); 
        if (role==null)
          throw new Exception("remote login failed");
        // The field checks come after the login check, so bad credentials are reported even when
        // fields are also missing.
        if (userName==null)
          throw new Exception("username not set");
        if (email==null)
          throw new Exception("email not set");
        if (org==null)
          throw new Exception("organisation name (org_name) not set");
        
        Organisation neworg = new Organisation();
        neworg.setName(org);
        neworg.setGmt(GmtOffset.getDefault());

        SupplierData sd = new SupplierData();
        sd.setWelcomePageMode(3);
        sd.setVisibilityProposals(0);
        sd.setVisibilityRequests(1);
        sd.setVisibilityOppMap(0);
        sd.setVisibilityNews(1);
        sd.setVisibilityQuestionnaires(0);
        sd.setAllowAutoLogon(true);
        sd.setShowPasswordForgotten(true);
        sd.setAllowSelfRegisterFromLogin(false);
        sd.setShowLogonText(true);
        sd.setLogonText("<p>You can modify this login page</p>");
        sd.setUseRequestAllocToClientField(false);
        sd.setUseRequiredBy(true);
        sd.setUseCost(false);
        sd.setUseValue(false);
        sd.setUseVotes(false);
        sd.setUseReferenceId(false);
        sd.setUseDiscussion(false);
        sd.setNewReqPrivate(true);
        sd.setClientCanOverride(false);
        sd.setSupplierCanOverride(true);
        sd.setSearchReqBeforePost(false);
        sd.setClientLabel("Customer");
        sd.setClientsLabel("Customers");
        sd.setQreLabel("Web Survey");
        sd.setManyQreLabel("Web Surveys");
        ManagementData md = new ManagementData();
        md.setUseType(ManagementData.UTFilter.PROSPECT);
        md.setPaymentPeriod(ManagementData.Period.NOT_SET);
        // Registers the organisation before the user is created with it, and before the statuses,
        // priorities and types are looked up for it.
        com.selsarel.actions.SupplierActions.addSupplier(neworg, md, sd);
        sd.makeSelfRegisteredWelcomePage();
        User newuser = new User(neworg);
        newuser.setLogin(userName);
        newuser.setEmail(email);
        newuser.setGmt(GmtOffset.getDefault());
        // The password is the absolute value of a random long written in base 36. For example,
        // -46656 gives 46656, which is "1000" in base 36.
        Random rnd = new SecureRandom();
        long pnum = rnd.nextLong();
        newuser.setPassword(Long.toString(Math.abs(pnum), 36));
        newuser.setCreateCategories(true);
        newuser.setCreateProposals(true);
        newuser.setCreateUsers(true);
        newuser.setCreateClients(true);
        newuser.setType(10);
        com.selsarel.actions.UserActions.addSupplierUser(newuser, null);

        // Statuses with codes 10, 20, 30, 40, 45 and 50 get new names. Any other code keeps its
        // existing name, and a null list skips relabelling entirely.
        List statuses=RequestStatus.getStatusList(neworg);
        if ( statuses!=null )
        {
          // assign new labels
          Iterator s=statuses.iterator();
          for (; s.hasNext(); )
          {
            RequestStatus stat=(RequestStatus)s.next();
            if ( stat.getCode()==10 )
              stat.setName("Draft");
            else if ( stat.getCode()==20 )
              stat.setName("Unactioned");
            else if ( stat.getCode()==30 )
              stat.setName("Acknowledged");
            else if ( stat.getCode()==40 )
              stat.setName("Active");
            else if ( stat.getCode()==45 )
              stat.setName("For signoff");
            else if ( stat.getCode()==50 )
              stat.setName("Closed");
          }
          // The update runs under the new user's role, so the user must already be added at this
          // point.
          com.selsarel.actions.RequestStatusActions.updateRequestStatuses(statuses, new SupplierUserRole(newuser));
        }
        Category rootc = sd.getRootCategory();
        Category helpdesk = new Category();
        helpdesk.setName("General Helpdesk");
        helpdesk.setDescription("General Helpdesk");
        helpdesk.setSupplier(neworg);
        helpdesk.setRestriction(0);
        helpdesk.setParent(rootc);
        // Places the helpdesk one position after the root category.
        helpdesk.setPosition(rootc.getPosition()+1);
        com.selsarel.actions.CategoryActions.addCategory(helpdesk, new SupplierUserRole(newuser));
        // the default request category, priority and type: the category above, the first default
        // priority and type
        sd.setDefaultRequestCategoryId(helpdesk.getId().toString());
        // Takes the first priority and the first type; an empty list throws, and the exception is
        // reported as an error.
        sd.setDefaultRequestPriorityId(((Priority) Priority.getPriorities(neworg).get(0)).getId().toString());
        sd.setDefaultRequestTypeId(((RequestType) RequestType.getTypes(neworg).get(0)).getId().toString());
        // Persists the default category, priority and type set above on the supplier data.
        HibernateUtil.safeUpdate(sd);

        url=SupplierUtils.getSupplierUrl(sd, "index.jsp?");
        password=newuser.getPassword();
      }
      catch (Exception e)
      {
        // The exception's message becomes the errorMessage text, and no success fields are
        // written.
        String error = e.getLocalizedMessage();
        root.addElement("status").addText("error");
        root.addElement("errorMessage").addText(error);
        doc.write(out);
        return;
      }

      // Reached only when every step in the try block succeeded, so password and url are set.
      root.addElement("status").addText("success");
      root.addElement("username").addText(userName);
      root.addElement("password").addText(password);
      root.addElement("email").addText(email);
      root.addElement("orgname").addText(org);
      root.addElement("url").addText(url);
      doc.write(out);
      out.flush();
      out.close();
  }

}
