/*
 * Servlet that deploys Axis services when the application starts and undeploys them when it stops.
 * Each servlet init parameter names a folder under WEB-INF; at init the deploy.wsdd in every such
 * folder is handed to the Axis Admin processor against this servlet's engine, and at destroy the
 * undeploy.wsdd in the same folders is processed. A descriptor that is missing or fails is logged
 * and skipped, so the rest still run. A GET returns the configured parameter names and folders as
 * plain text.
 */
package com.selsarel.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.components.logger.LogFactory;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServletBase;
import org.apache.axis.utils.Admin;
import org.apache.axis.utils.XMLUtils;
import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

/**
 * The purpose of this servlet is to automatically load/unload
 * Axis services on application startup/close.
 */
public class AxisServicesDeploy extends AxisServletBase {

    private static Log log =
            LogFactory.getLog(AxisServicesDeploy.class.getName());
    
    public static final String DEPLOYMENT_DESCRIPTOR_FILENAME = "deploy.wsdd";
    public static final String UNDEPLOYMENT_DESCRIPTOR_FILENAME = "undeploy.wsdd";

    /**
     * <p>Initialise the servlet.</p>
     *
     */
    public void init() {
        // The base servlet is set up first so the Axis engine is available when the descriptors
        // are processed.
        super.init();
        processParameters(DEPLOYMENT_DESCRIPTOR_FILENAME);
    }


    /**
     * <p>Called when the Server is gently shutdown.</p>
     *
     */
    public void destroy() {
        // Undeploy runs before the base teardown, while the engine is still available.
        processParameters(UNDEPLOYMENT_DESCRIPTOR_FILENAME);
        super.destroy();
    }

    private final void processParameters(String descriptorFilename)
    {
        ServletConfig config = getServletConfig();
        String webInf = config.getServletContext().getRealPath("/WEB-INF");
        for (Enumeration servicesList = config.getInitParameterNames();
                servicesList.hasMoreElements();)
        {
            String name = (String)servicesList.nextElement();
            // The parameter value is a folder relative to WEB-INF; for example, a value of
            // services/orders gives WEB-INF/services/orders/deploy.wsdd. The parameter name itself
            // is only shown by doGet.
            String serivceFolder = config.getInitParameter(name);
            File file = new File(new File(webInf, serivceFolder), descriptorFilename);
            processDescriptor(file);
        }
    } // processParameters

    private final void processDescriptor(File file)
    {
        try {
            // A fresh Admin and MessageContext are built per descriptor, all bound to this
            // servlet's engine.
            Admin axis = new Admin();
            AxisServer engine = getEngine();
            MessageContext context = new MessageContext(engine);
            Document doc = XMLUtils.newDocument(new FileInputStream(file));
            axis.process(context, doc.getDocumentElement());
        } catch (AxisFault e) {
            // Errors are logged and swallowed so one bad descriptor does not stop the loop in
            // processParameters.
            log.error(e);
        } catch (Exception e) {
            log.error(e);
        }
    } //processDescriptor

    /**
     * Return a list of the configured service folders.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        PrintWriter writer = response.getWriter();
        response.setContentType("text/plain");
        for (Enumeration servicesList = this.getServletConfig().getInitParameterNames();
                servicesList.hasMoreElements();)
        {
            String name = (String)servicesList.nextElement();
            String serivceFolder = this.getServletConfig().getInitParameter(name);
            // One line per init parameter, in the form name : folder.
            writer.println(name + " : " + serivceFolder);
        }
        writer.flush();
    } // doGet

}
