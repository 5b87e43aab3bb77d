/*
 * Base Spring form controller for the database step of the setup wizard; subclasses only supply
 * setupDB. showForm builds a model with the page marker, the reseller info and the target database
 * list from hibConfig, then renders formViewName. processFormSubmission sends binding errors back
 * through showForm. Otherwise it passes the bound command to setupDB: if that throws, the form is
 * shown again with a one-line error and the full stack trace, and if it returns, the fixed
 * "Success" view gets the wizard step's message and next URL. hibConfig and wizardStep are used
 * without null checks, so both must be injected before requests arrive.
 */
package com.selsarel.setup.controllers;

import com.selsarel.Utils;
import com.selsarel.setup.HibernateConfigurator;
import com.selsarel.setup.ResellerInfo;
import com.selsarel.setup.WizardStep;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;

/**
 * A controller to use with classes which handle database configuration.
 * <p />
 * The inheriting class must implement the abstract method setupDB() to handle
 * any user-prompts and perform all database setup tasks (including initial schema creation).
 *
 */
public abstract class AbstractDatabaseController extends AbstractFormController {

    /**
     * Feeds the database list to every view; subclasses reach the same instance through
     * getHibConfig.
     */
    private HibernateConfigurator hibConfig;

    private WizardStep wizardStep;

    private String formViewName;
    private ResellerInfo resellerInfo;

    @Override
    protected ModelAndView showForm(
        HttpServletRequest request,
        HttpServletResponse response,
        BindException errors
        ) throws Exception {

        Map model = new HashMap();
        model.put("currentPage", "database");
        model.put("resellerInfo", getResellerInfo());
        model.put("databaseServers", hibConfig.getTargetDatabases());

        System.out.println( "showForm - View: " + formViewName + "Error Count: " + errors.getErrorCount() );
        return this.showForm(request, errors, getFormViewName(), model);
    }

    @Override
    protected final ModelAndView processFormSubmission(
        HttpServletRequest request,
        HttpServletResponse response,
        Object command,
        BindException errors
        ) throws Exception  {

        Map model = new HashMap();
        model.put("currentPage", "database");
        model.put("resellerInfo", getResellerInfo());
        String nextPage = getWizardStep().getSuccessPage();
        // On binding errors the three-argument showForm builds its own model, so the map filled
        // above is not used on this path.
        if (errors.hasErrors()) {
            return this.showForm(request, response, errors);
        } else {
            try {
                setupDB(command);

            } catch (Exception e) {
                e.printStackTrace();

                String message;
                if (e.getMessage() != null) {
                    // Only the first line of the message is shown: "Connection refused\nat host x"
                    // becomes "ERROR: Connection refused".
                    StringTokenizer st = new StringTokenizer(e.getMessage(),"\n\r");
                    message = st.nextToken();
                } else {
                    message = "Unknown error";
                }
                model.put("errorMessage","ERROR: " + message);
                model.put("command", command);
                model.put("databaseServers", hibConfig.getTargetDatabases());

                // Send full exception info to log window
                model.put("command", command);
                StringWriter sw = new StringWriter();
                // The full stack trace is captured into a string, passed through Utils.LineBreaker
                // and stored as errorMessageDetails, separate from the short message.
                e.printStackTrace(new PrintWriter(sw));
                model.put("errorMessageDetails", new Utils.LineBreaker(null).transform(sw.toString()));
                // Reuses the form view with this explicit model, so the submitted command and the
                // database list are shown with the error.
                return this.showForm(request, errors, getFormViewName(), model);
            }
            model.put("databaseServers", hibConfig.getTargetDatabases());
            model.put("SuccessMessage", this.wizardStep.getSuccessMessage());
            model.put("NextURL", this.wizardStep.getSuccessPage() );
            // On success the view name is always the literal "Success", not formViewName; the next
            // page comes from wizardStep.
            String viewName = "Success";
            System.out.println("View: " + viewName + " Model: \\n" + model.toString() );
            return new ModelAndView(viewName, model);
        }
    }

    /**
     * Configure hibernate to connect and connect to the the database
     * @param command
     * @throws Exception
     */
    protected abstract void setupDB(Object command) throws Exception;

    /**
     * Get the view to be used to handle the form
     * @return
     */
    public String getFormViewName() {
        return formViewName;
    }

    public HibernateConfigurator getHibConfig() {
        return hibConfig;
    }

    public ResellerInfo getResellerInfo() {
        return resellerInfo;
    }

    public WizardStep getWizardStep() {
        return wizardStep;
    }

    /**
     * Set the view to be used to handle the form
     * @param formView
     */
    public void setFormViewName(String formView) {
        formViewName = formView;
    }

    public void setHibConfig(HibernateConfigurator pHibConfig) {
        hibConfig = pHibConfig;
    }

    public void setResellerInfo(ResellerInfo reseller) {
        resellerInfo = reseller;
    }

    public void setWizardStep(WizardStep pWizardStep) {
        wizardStep = pWizardStep;
    }

}
