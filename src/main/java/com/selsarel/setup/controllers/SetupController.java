package com.selsarel.setup.controllers;

import com.selsarel.Utils;
import com.selsarel.setup.Log4JConfigurator;
import com.selsarel.setup.ResellerInfo;
import com.selsarel.setup.WizardStep;
import com.selsarel.util.Params;
import com.selsarel.util.WebAppListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * The first step in the Setup process is to gather a minimum set of data required to build
 * the config file and the log file configuration data.
 * <p />
 * This controller is responsible for:
 * <ol>
 * <li>Obtaining the runtime data, WebInfPath etc.</li>
 * <li>creating and initializing Log4j configuration file.</li>
 * <li>writing an initial (mostly empty) config file.</li>
 * </ol>
 *
 */
public class SetupController extends AbstractController {

    /**
     * Must be injected before the first request, because handleRequestInternal calls createConfig
     * on it unconditionally.
     */
    private Log4JConfigurator logConf;
    private WizardStep wizardStep;
    private ResellerInfo resellerInfo;
    private String aboutPageText;
    private String updateDBURL;

    /**
     * @return Returns the updateDBURL.
     */
    public String getUpdateDBURL() {
        return updateDBURL;
    }

    /**
     * @param pUpdateDBURL The updateDBURL to set.
     */
    public void setUpdateDBURL(String pUpdateDBURL) {
        updateDBURL = pUpdateDBURL;
    }

    @Override
    public ModelAndView handleRequestInternal(
        HttpServletRequest request,
        HttpServletResponse response
        ) throws Exception {

        Params params = Params.getInstance();
        // Once the app is configured, the wizard is skipped and the client is redirected.
        // Returning null tells Spring the response is already handled.
        if (params.isAppConfigured()) {
             // redirect to database update page:
            response.sendRedirect(getUpdateDBURL());
            return null;
        }

        String wiPath = params.getWebInfPath();
        System.out.println(wiPath);
        /* write initial log4j settings */
        logConf.createConfig(params.getWebInfPath());
        WebAppListener.configureLog4j(params);

        /* save Setup parameters */
        params.setLoginDefaultHost(new StringBuffer()
                                            .append(request.getServerName())
                                            .append(':')
                                            .append(request.getServerPort()).toString());

        /* write about.html */
        File aboutFile = params.getAboutHTMLFilePath();
        // about.html is written as UTF-8 from the injected aboutPageText.
        Utils.writeFile(aboutFile, this.getAboutPageText(), "utf-8");
        // Params are stored before the XSL cache, AWT and translator pool are configured from
        // them.
        params.store();

        WebAppListener.configureXSLCache(params);
        WebAppListener.configureAWT(params);
        WebAppListener.configureTranslatorPool(params);
        Map model = new HashMap();
        model.put("currentPage", "setup");
        model.put("resellerInfo", getResellerInfo());
        ModelAndView mv = new ModelAndView("WelcomeView", model);
        return mv;
    }


    // Properties

    public WizardStep getWizardStep() {
        return wizardStep;
    }

    public void setWizardStep(WizardStep pWizardStep) {
        wizardStep = pWizardStep;
    }

    public Log4JConfigurator getLogConf() {
        return logConf;
    }

    public void setLogConf(Log4JConfigurator config) {
        logConf = config;
    }

    /**
     * @return Returns the reseller.
     */
    public ResellerInfo getResellerInfo() {
        return resellerInfo;
    }

    /**
     * @param reseller The reseller to set.
     */
    public void setResellerInfo(ResellerInfo reseller) {
        resellerInfo = reseller;
    }

    /**
     * @return Returns the aboutPageText.
     */
    public String getAboutPageText() {
        return aboutPageText;
    }

    /**
     * @param pAboutPageText The aboutPageText to set.
     */
    public void setAboutPageText(String pAboutPageText) {
        aboutPageText = pAboutPageText;
    }

}
