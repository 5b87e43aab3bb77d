package com.selsarel.setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class is used to configure the logging properties for RAP-X. Basically
 * it was created to allow the destination of the logging files to be set during
 * setup.
 *
 */
public class Log4JConfigurator {
    /**
     * All four names must be set before createConfig is called; a null file name or property name
     * fails there.
     */
    private String configFileName; 	// fully qualified path will be created
    private String defaultConfigFileName; // fully qualified path will be created
    private String logFileName; 		// fully qualified path will be created
    private String logPathPropertyName;	// name used in properties file
    /**
     * Create a log4j config file and store it in WEB-INF. The logging properties
     * are taken from the file identified by defaultConfigFileName and the
     * log file path property is set to $(WEB-INF)/logFileName.
     * @param WebInfRoot absolute path to the WEB-INF directory
     * @throws IOException
     */
    public void createConfig(String WebInfRoot) throws IOException {

        // The log path is made absolute so the saved config works whatever the working directory
        // is; WebInfRoot "/app/WEB-INF" and logFileName "rapx.log" give "/app/WEB-INF/rapx.log".
        String logFilePath = new File (WebInfRoot, logFileName).getAbsolutePath();
        File defaultLogConfigFile = new File (WebInfRoot, defaultConfigFileName);
        // If load throws, this stream is left open; the same holds for the output stream if store
        // fails.
        FileInputStream fis = new FileInputStream(defaultLogConfigFile);
        Properties defaults = new Properties();
        // All other settings are copied unchanged from the default file; only the log path
        // property is overwritten.
        defaults.load(fis);
        fis.close();
        defaults.setProperty(logPathPropertyName, logFilePath);
        File logConfigFile = new File (WebInfRoot, configFileName);
        FileOutputStream fos = new FileOutputStream (logConfigFile);
        // Properties.store escapes backslashes, so Windows paths are written in a form that loads
        // back correctly.
        defaults.store(fos, "rapx logging configuration");
        fos.close();
        System.out.println(new StringBuffer("Logging configuration saved to ")
            .append(logConfigFile.getAbsolutePath()).toString());
    }
    
    public String getLogFileName() {
        return logFileName;
    }

    /**
     * The name of the log to create. 
     * @param fileName logfile name without path. This will be a FQN in the created config file.
     */
    public void setLogFileName(String fileName) {
        this.logFileName = fileName;
    }

    public String getLogPathPropertyName() {
        return logPathPropertyName;
    }

    /**
     * set this based on what name the default properties file uses to store its log file path. 
     * @param propertyName name of the log file path property
     */
    public void setLogPathPropertyName(String propertyName) {
        this.logPathPropertyName = propertyName;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    /**
     * Set this to some file name that you want the new log4j config file to have.
     * @param configFileName Just the file name. No need to specify WEB-INF
     */
    public void setConfigFileName(String configFileName) {
        this.configFileName = configFileName;
    }

    public String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }

    /**
     * name of properties file that contains default properties
     * @param defaultConfigFileName (no path)
     */
    public void setDefaultConfigFileName(String defaultConfigFileName) {
        this.defaultConfigFileName = defaultConfigFileName;
    }

}
