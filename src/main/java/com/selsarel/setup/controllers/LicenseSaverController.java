/*
 * Shows and saves the license text during setup. A GET reads the file at Params' license path into
 * the "SaveLicenseFileForm" view. A POST overwrites that file with the licenseText parameter and
 * then runs Rules.verifyLicense. If verification passes, "LicenseOK" is shown; on a
 * LicenseException the form is shown again with the submitted text and the error message.
 */
package com.selsarel.setup.controllers;

import com.selsarel.Utils;
import com.selsarel.license.LicenseException;
import com.selsarel.license.Rules;
import com.selsarel.setup.ResellerInfo;
import com.selsarel.util.Params;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * LicenseSaverController is used to capture and save the license text entered by the user
 *
 */
public class LicenseSaverController extends AbstractController {

    private ResellerInfo resellerInfo;

    public LicenseSaverController() {
    }

    @Override
    public ModelAndView handleRequestInternal(
        HttpServletRequest request,
        HttpServletResponse response
        ) throws Exception {
        Map model = new HashMap();
        model.put("resellerInfo", getResellerInfo());
        String errors [] = null;
        File licenseFile = Params.getInstance().getLicensePath();
        // The method name is upper-cased before the comparison, so "post" also matches; any other
        // method takes the GET path below.
        if(request.getMethod().toUpperCase().equals("POST")) {
            String licenseText = request.getParameter("licenseText");
            // The file is written before verification, so text that fails verification still
            // replaces the previous license on disk.
            FileWriter out = new FileWriter(licenseFile);
            out.write(licenseText);
            out.close();
            try {
                Rules.verifyLicense();
                return new ModelAndView("LicenseOK", model);
            } catch (LicenseException e) {
                errors = new String[]{e.getMessage()};
                this.getLog().error(e);
                model.put("license", licenseText);
                model.put("errors", errors);
                return new ModelAndView("SaveLicenseFileForm", model);
            }
        }
        /* GET */
        String licenseText = Utils.readFile(licenseFile);
        model.put("license", licenseText);
        return new ModelAndView("SaveLicenseFileForm", model);
    }

    private final Category getLog() {
        // The log4j category is looked up on each call rather than kept in a field.
        return Category.getInstance(com.selsarel.setup.controllers.LicenseSaverController.class);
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
}
