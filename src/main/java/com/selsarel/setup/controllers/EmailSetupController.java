package com.selsarel.setup.controllers;

import com.selsarel.setup.ResellerInfo;
import com.selsarel.setup.WizardStep;
import com.selsarel.setup.commands.EmailSetupCommand;
import com.selsarel.util.Params;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;

/**
 *	Controller for handling user prompting for email config data capture.
 * <p/>
 * Any set of values is acceptable. No connection to the SMTP server is
 * attempted here.
 *
 */
public class EmailSetupController extends AbstractFormController {

    private String formView;
    private String successView;
    /**
     * Used without a null check in onSubmit, so it must be injected before a form is submitted.
     */
    private WizardStep wizardStep;

    private ResellerInfo resellerInfo;

    public EmailSetupController() {
    }

    @Override
    protected final ModelAndView showForm(
        HttpServletRequest request,
        HttpServletResponse response,
        BindException errors
        ) throws Exception {

        Map controlModel = new HashMap();
        controlModel.put("currentPage", "email");

        // Guess the base URL and include in the model
        String hostName = InetAddress.getLocalHost().getHostName();
        int port = request.getServerPort();
        String scheme =  request.getScheme();
        String urlPath = null;

        if( port != 80 ) {
            urlPath = (new StringBuffer())
                      .append( scheme )
                      .append( "://" )
                      .append( hostName )
                      .append( ':' )
                      .append( port )
                      .append( request.getContextPath() ).toString();
        } else {
            urlPath = (new StringBuffer())
                      .append( scheme )
                      .append( "://" )
                      .append( hostName )
                      .append( request.getContextPath() ).toString();
        }
        controlModel.put("guessURL", urlPath);
        controlModel.put("resellerInfo", getResellerInfo());
        return this.showForm(request, errors, getFormView(), controlModel);
    }

    @Override
    protected ModelAndView processFormSubmission(
        HttpServletRequest request,
        HttpServletResponse response,
        Object command,
        BindException errors
        ) throws Exception  {

        // Re-running this class's showForm recomputes guessURL for the redisplayed form.
        if (errors.hasErrors()) {
            logger.debug("Data binding errors: " + errors.getErrorCount());
            return this.showForm(request, response, errors);
        } else {
            logger.debug("No errors -> processing submit");
            // Real processing
            ModelAndView mv = onSubmit(request, response, command, errors);
            return mv;
        }
    }

    protected ModelAndView onSubmit(
        HttpServletRequest request,
        HttpServletResponse response,
        Object command,
        BindException errors
        ) throws Exception {
        EmailSetupCommand ems = (EmailSetupCommand)command;
        Params params = Params.getInstance();

        /* save Setup parameters */
        params.setSMTPHost(ems.getSmtpURL());
        String domainName = ems.getDomainName();
        if(ems.getDomainName().startsWith("http://")) {
            domainName = ems.getDomainName().substring(7);
        }
        params.setLoginDefaultHost(domainName);
        params.setSendBugsTo(ems.getAdminEmailAddress());
        // A single store call persists all three values set above.
        params.store();

        Map model = new HashMap();
        model.put("currentPage", "email");
        model.put("SuccessMessage", this.wizardStep.getSuccessMessage());
        model.put("NextURL", this.wizardStep.getSuccessPage() );
        model.put("resellerInfo", getResellerInfo());
        // The view name is the literal "Success"; successView is not read here.
        return new ModelAndView("Success", model);
    }

    // Properties

    public WizardStep getWizardStep() {
        return wizardStep;
    }

    public void setWizardStep(WizardStep pWizardStep) {
        wizardStep = pWizardStep;
    }

    /**
     * @return Returns the formView.
     */
    public String getFormView() {
        return formView;
    }

    /**
     * @return Returns the successView.
     */
    public String getSuccessView() {
        return successView;
    }

    /**
     * @param pFormView The formView to set.
     */
    public void setFormView(String pFormView) {
        formView = pFormView;
    }

    /**
     * @param pSuccessView The successView to set.
     */
    public void setSuccessView(String pSuccessView) {
        successView = pSuccessView;
    }

    public ResellerInfo getResellerInfo() {
        return resellerInfo;
    }

    public void setResellerInfo(ResellerInfo reseller) {
        resellerInfo = reseller;
    }
}
