/*
 * Starts up and shuts down the application along with the servlet container. On startup it records
 * the web root and the config.file init parameter in static fields and gives Params the config
 * name and WEB-INF path. It then runs configure only if that file exists and Params reports the
 * app as configured. configure loads the properties, then sets up log4j, the XSL cache, AWT
 * properties, the translator pool, Hibernate and the background threads in that order, and the
 * first exception is printed and skips the remaining steps. On shutdown each subsystem is stopped
 * or freed in turn, and a Hibernate failure is printed so later steps still run.
 */
package com.selsarel.util;

import com.selsarel.HibernateUtil;
import com.selsarel.customviews.RemoteLoginQueue;
import com.selsarel.da.Organisation;
import com.selsarel.email.PostByEmailThread;
import com.selsarel.i18n.TranslatorPool;
import com.selsarel.notify.AliasMapping;
import com.selsarel.notify.EventQueue;
import com.selsarel.notify.ProcessorThreadsManager;
import com.selsarel.notify.RequestDeadlineThread;
import com.selsarel.xsl.XSLCache;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.AccessControlException;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.cfg.Configuration;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.dom4j.DocumentException;

public class WebAppListener implements ServletContextListener {

    /**
     * Set from the config.file init parameter in contextInitialized; getConfFilePath resolves it
     * under WEB-INF.
     */
    private static String lastConfigName = null;

    private static String contextRootPath = null;

    /**
     * Instance logger used only by contextInitialized; the static methods use getConfigLogger,
     * which has the same name unless the class is subclassed.
     */
    private Logger logger;

    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        HsqlManager hs = new HsqlManager();
        try {
            // A failed HSQL shutdown is printed and teardown continues.
            hs.shutdown();
        }
        catch (HibernateException e1) {
            System.out.println("Hibernate exception while shutting down HSQL");
            e1.printStackTrace();
        }
        ProcessorThreadsManager.removeAllThreads();
        ThreadsManager.stopAll();
        try { HibernateUtil.shutdown(); } catch (HibernateException e) {
            System.out.println("Exception while shutting down Hibernate");
            e.printStackTrace();
        }
        // Runs even when the Hibernate shutdown threw.
        HibernateUtil.setSessionFactory(null);
        TranslatorPool.free();

        XSLCache.free();

        AliasMapping.free();

        EventQueue.free();

        RemoteLoginQueue.cleanup();

        LogManager.resetConfiguration();
    }

    public void contextInitialized(ServletContextEvent servletContextEvent) {
        ServletContext ctx = servletContextEvent.getServletContext();

        contextRootPath = ctx.getRealPath(File.separator);
        lastConfigName = ctx.getInitParameter("config.file");

        Params params = Params.getInstance();
        params.setPropFileName(lastConfigName);
        params.setWebInfPath(new File(contextRootPath, "WEB-INF").getAbsolutePath());

        // Loading is skipped for a missing file, and an IOException from load is ignored, so the
        // isAppConfigured check sees whatever Params then holds.
        boolean bExists = confFileExists();
        //try to load properties if config file exists
        try {
            if(bExists) {
                params.load();
            }
        }
        catch(IOException e) {}

        //if propFile exists and selsarel is configured
        if(bExists && params.isAppConfigured()) {
            logger.config("Initialising rap-X from properties filed defined in web.xml");
            // configure loads the properties a second time from the same file.
            configure();
        } else {
            logger.config("rap-X not configured, skipping initialisation");
        }
    }

    public static String getConfFilePath() {
        // Needs contextRootPath and lastConfigName to be set; with no config.file parameter the
        // name is null, and File(File, String) throws NullPointerException for a null child.
        return new File(new File(contextRootPath, "WEB-INF"), lastConfigName).getAbsolutePath();
    }

    public static boolean confFileExists() {
        String confPath = getConfFilePath();
        File conf = new File(confPath);
        Logger localLogger = getConfigLogger();
        if(conf.exists()) {
            localLogger.config(new StringBuffer("Config file found. Path: \"").append(conf.getAbsolutePath()).append('"').toString());
            return true;
        } else {
            localLogger.config(new StringBuffer("Config file NOT FOUND. Path: \"").append(conf.getAbsolutePath()).append('"').toString());
            return false;
        }
    }

    public static void configureLog4j(Params params) {
        File log4conf = params.getLog4jConfigPath();
        getConfigLogger().config(new StringBuffer("Configuring log4j with configuration file at path: ").append(log4conf.getPath()).toString());
        try {
            // A bad or missing log4j file is printed, and configuration goes on.
            PropertyConfigurator.configure(log4conf.getPath());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static Logger getConfigLogger() {
        return Logger.getLogger("com.selsarel.util.WebAppListener");
    }

    public static void configure() {
        configure(null);
    }

    /**
     * A null path loads Params from its default file, otherwise from paramsPath. The steps run in
     * order and the catch ends the sequence at the first failure, so a Hibernate error also leaves
     * the threads unstarted.
     */
    public static void configure(String paramsPath) {
        try {
            getConfigLogger().config("App configuration started ...");
            Params params = Params.getInstance();
            if(paramsPath != null) {
                params.load(paramsPath);
            } else {
                params.load();
            }

            //log4j
            configureLog4j(params);

            //XSLCache
            configureXSLCache(params);

            //AWT
            configureAWT(params);

            //TranslatorPool
            configureTranslatorPool(params);

            //hibernate
            configureHibernate(params);

            //startThreads
            startThreads();
            // Reached only when every earlier step succeeded.
            HibernateUtil.closeSession();
            getConfigLogger().config("App configuration finished.");
        }
        catch (Exception e) {
            System.out.println("Exception caught in WebAppListener");
            e.printStackTrace();
        }
    }

    public static void startThreads() throws HibernateException {
        RequestDeadlineThread.getThread();
        PostByEmailThread.getThread();
        // one notification processor per supplier, so events left pending are handled
        for (Iterator it = Organisation.getSuppliers().iterator(); it.hasNext();)
            ProcessorThreadsManager.getProcessorThread((Organisation) it.next());

    }

    /**
     * Builds the session factory from the Hibernate config path held in Params and returns the
     * Configuration to the caller.
     */
    public static Configuration configureHibernate(Params params)
            throws HibernateException {
        //hibernate init
        Configuration cfg = new Configuration().configure(params.getHibernateConfigPath());
        getConfigLogger().config("Setting Session Factory...");
        HibernateUtil.setSessionFactory(cfg.buildSessionFactory());
        return cfg;
    }

    public static void configureTranslatorPool(Params params) throws DocumentException, MalformedURLException {
        File mappingFile = params.getLangMappingPath();
        // With no mapping file configured, the pool gets no mapping.
        if(mappingFile != null) {
            TranslatorPool.getPool().loadMapping(mappingFile.getPath());
        }
    }


    /**
     * Configures headless AWT, either through pjalib or through the JDK,
     * as set in the params.
     * @param params
     */
    public static void configureAWT(Params params) {
        // The two flags are checked separately, so both sets of properties may be applied. If a
        // security manager refuses setProperty, the AccessControlException is ignored and any
        // properties not yet set stay unset.
        try {
            if("true".equals(params.getHeadlessAWT())) {
                System.setProperty("java.awt.graphicsenv","com.eteks.java2d.PJAGraphicsEnvironment");
                System.setProperty("awt.toolkit","com.eteks.awt.PJAToolkit");
            }
            if("true".equals(params.getHeadlessAWTbyJDK())) {
                System.setProperty("java.awt.headless", "true");
            }
        }
        catch (AccessControlException e) {}
    }

    /**
     * Set base path for XSLCache.
     * @param params
     */
    public static void configureXSLCache(Params params) {
        getConfigLogger().config("Setting XSL Cache...");
        XSLCache.getCache().setBasePath(params.getXslRootPath().getPath());
    }

    public static String getLastConfigName() {
        return lastConfigName;
    }

    public static String getContextRootPath() {
        return contextRootPath;
    }

    /**
     * Lets a caller set the root used by getConfFilePath without going through contextInitialized.
     */
    public static void setContextRootPath(String string) {
        contextRootPath = string;
    }

    private void initFields() {
        logger = Logger.getLogger(this.getClass().getName());
    }
    
    public WebAppListener() {
        initFields();
    }
}
