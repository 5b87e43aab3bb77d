package com.selsarel.setup;

import com.selsarel.HibernateUtil;
import com.selsarel.setup.targetdbs.TargetDBData;
import com.selsarel.util.Params;
import com.selsarel.util.SchemaExport;
import com.selsarel.util.SchemaUpdate;
import com.selsarel.util.WebAppListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.cfg.Configuration;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * This class is used during the installation process to change persistence
 * connection parameters to point to the correct database.
 * @see TargetDBData
 *
 */
public class HibernateConfigurator {
    private String templatePath;
    private Map targetDatabases;
    private TargetDBData targetDB;
    private String trueFileName;

    /** XML document used to hold the contents of the Hibernate config file */ 
    public Document hibConfigXML;
    private Configuration hibConfig;

    /** Set "Target Database" object. This property MUST be set before any other steps
     * are performed.
     * @see TargetDBData
     * @see #setTargetDatabases
     * @param dbShortName abbreviation for the database to use. Must be a key of the target databases map
     * @throws Exception if shortName is invalid
     */
    public void setTargetDB(String dbShortName) throws Exception {
        // Throws NullPointerException if setTargetDatabases has not been called first.
        System.out.println(dbShortName);
        if (targetDatabases.containsKey(dbShortName)) {
            targetDB = (TargetDBData) targetDatabases.get(dbShortName);
        } else {
            throw new Exception(new StringBuffer("Target DatabaseData Object '")
                    .append(dbShortName).append("' not found in Map").toString());
        }
    }

    /**
     * Used to set the connection URL for jdbc connections.
     * @param hostname name of host the jdbc db will be accessible at
     * @param databaseName name of the database to connect to
     * @throws Exception if there is an error creating the connection string
     */
        private final void configureConnectionURL(String hostname, String databaseName)
    throws Exception {
        // The target database sets the URL by calling back into this object, so hibConfigXML must
        // already be loaded through readFile or readConfigFile.
        targetDB.setVendorConnectionProps(this, hostname, databaseName);
    }

    /**
     * create connection properties for a vendor specific JDBC property set
     * @param hostname Hostname of database server
     * @param databaseName the name of the database to create connection params for
     * @see TargetDBData
     * @throws Exception if targetDB hasn't been set first
     */
    public void setVendorSpecificJdbcProperties(String hostname, String databaseName)
        throws Exception {
        // The URL is configured before driver and dialect, so a missing property node stops the
        // call before the other two are written.
        if (targetDB == null) {
            throw new Exception("targetDB must be set before this method is called");
        }
        configureConnectionURL(hostname, databaseName);
        setProperty("connection.driver_class", targetDB.getDriverClass());
        setProperty("dialect", targetDB.getDialectClass());
    }

    /**
     * set JNDI based connection properties
     * @param jndiUrl jndi URL to the datasource
     * @throws Exception if targetDB hasn't been defined
     */
    public void setJNDIProperties(String jndiUrl) throws Exception {
        if (targetDB == null) {
            throw new Exception("targetDB must be set before this method is called");
        }
        // Sets the datasource and dialect only; any driver or URL properties already in the
        // template are left as they are.
        setProperty("connection.datasource", jndiUrl);
        setProperty("dialect", targetDB.getDialectClass());
    }

    /**
     * takes every property in the parameter set and configures hibernate with
     * it.
     * @param params parameters to use to configure hibernate
     */
    public void configureHibernate(Params params) throws HibernateException {
        try {
            // On failure the stack trace is printed and the error passed on to the caller.
            this.hibConfig = WebAppListener.configureHibernate(params);
        } catch (HibernateException e) {
            e.printStackTrace();
            throw e;
        }
    }
    /** creates the database schema using the hibernate configuration
     * set up by configureHibernate
     * @throws HibernateException
     */
        public void createDB() throws HibernateException {
            Session session = HibernateUtil.currentSession();
            Transaction tx=null;
            try {
                tx=session.beginTransaction();
                System.out.println("exporting schema");
                // Both true flags are passed to create; the table type comes from the target
                // database and requires setTargetDB beforehand.
                new SchemaExport(this.hibConfig)
                .setMysqlTableType(this.targetDB.getTableType())
                .create(true, true);
                System.out.println("finished exporting schema");
                tx.commit();
            } catch (HibernateException he) {
                if (tx!=null) tx.rollback();
                throw he;
            } catch (Exception e) {
                if (tx!=null) tx.rollback();
                e.printStackTrace();
                throw new HibernateException(e);
            } finally {
                // The session is closed on every path, including the rethrow.
                HibernateUtil.closeSession();
            }
        }
        /** updates the schema using the hibernate configuration set up by configureHibernate
         * @throws HibernateException
         */
            public void updateDBSchema() throws HibernateException {
                Session session = HibernateUtil.currentSession();
                Transaction tx=null;
                try {
                    tx=session.beginTransaction();
                    System.out.println("Updating schema");
                    new SchemaUpdate(this.hibConfig)
                    .setMysqlTableType(this.targetDB.getTableType())
                    .execute(true);
                    System.out.println("Finished schema update");
                    tx.commit();
                } catch (HibernateException he) {
                    if (tx!=null) tx.rollback();
                    throw he;
                } catch (Exception e) {
                    if (tx!=null) tx.rollback();
                    e.printStackTrace();
                    throw new HibernateException(e);
                } finally {
                    HibernateUtil.closeSession();
                }
            }

    /**
     * drops the database schema using the hibernate configuration
     * set up by configureHibernate
     * @throws HibernateException
     */
    public void deleteDB() throws HibernateException {
        Session session = HibernateUtil.currentSession();
        Transaction tx=null;
        try {
            tx=session.beginTransaction();
            // The drop is run with flags false and true, the reverse of the create call above.
            new SchemaExport(this.hibConfig).drop(false, true);
            tx.commit();
        } catch (HibernateException he) {
            if (tx!=null) tx.rollback();
            throw he;
        } catch (Exception e) {
            if (tx!=null) tx.rollback();
            e.printStackTrace();
        } finally {
            HibernateUtil.closeSession();
        }
    }
    /** Creates the xpath expression necesary to find the specified property in the
     * document
     * @param propName name of property to find
     * @return formatted xpath string
     */
        public String createXPath(String propName) {
            // propName is inserted between single quotes without escaping, so a name containing a
            // quote breaks the expression.
            String xpath = new StringBuffer("//hibernate-configuration/session-factory/property[@name='")
            .append(propName).append("']").toString();
            return xpath;
        }

    /**
     * fetches single property by name from hibernate config xml doc
     * @param propName name of property
     * @return property value or empty string
     */
    public String getProperty(String propName) {
        String xpath = createXPath(propName);
        // valueOf returns an empty string, not null, when the property is absent, so later checks
        // cannot tell a missing property from an empty value.
        return hibConfigXML.valueOf(xpath);
    }
    /**
     * Sets some property to a new value. The hibConfigXML document must be
     * set up before calling this method.
     * @param propName the Name of the property (not the value)
     * @param propValue the new value of the property
     * @throws Exception if the propName isn't found in the config file
     */
        public void setProperty (String propName, String propValue) throws Exception {
            System.out.println(new StringBuffer("Setting ")
                    .append(propName)
                    .append(" to ")
                    .append(propValue).toString());

            String xpath = createXPath(propName);
            // Throws NullPointerException if no document has been read yet.
            Node propertyNode = hibConfigXML.selectSingleNode(xpath);

            if (propertyNode != null) {
                // Only existing property elements are changed; this method never adds one.
                propertyNode.setText(propValue);
            } else {
                throw new Exception(new StringBuffer("Property name [")
                        .append(propName)
                        .append("] invalid, does not exist in xml config file")
                        .toString());
            }
        }

    /**
     * saves the hibernate configuration xml document to disk
     * @throws IOException
     */
        public void save() throws IOException, Exception {
            Params params = Params.getInstance();
            OutputFormat format = OutputFormat.createPrettyPrint();
            // trueFileName may include subdirectories relative to WEB-INF, for example
            // "classes/hibernate.cfg.xml".
            String fullPath = new StringBuffer()
            .append(params.getWebInfPath())
            .append(File.separator)
            .append(trueFileName)
            .toString();
            System.out.println(new StringBuffer("Writing hibernate config file to ")
                .append(fullPath).toString());
            XMLWriter writer = new XMLWriter(
                    new FileWriter(fullPath),
                    format);
            // If write throws, the writer is never closed.
            writer.write(hibConfigXML);
            writer.close();
        }

    /** reads the chosen file from the dataspecific templates directory into the hibConfigXML document
     * @param configType configuration type (dbms specific).
     * @throws DocumentException
     * @throws Exception
     */
        public void readFile (String configType) throws DocumentException, Exception {
            if (targetDB == null) {
                throw new Exception("Must set targetDB property first");
            }
            Params params = Params.getInstance();
            String webinfPath = params.getWebInfPath();
            targetDB.getShortName();

            // Paths are joined by plain concatenation, so templatePath must carry its own leading
            // and trailing separators; templatePath "/templates/" and configType "mysql" give
            // WEB-INF + "/templates/mysql.cfg.xml".
            String rPath = new StringBuffer()
            .append(webinfPath)
            .append(templatePath)
            .append(configType)
            .append(".cfg.xml").toString();

            File templateFile = new File(rPath);
            FileInputStream fis = new FileInputStream(templateFile);
            System.out.println(new StringBuffer("Reading hibernate template from ")
                    .append(rPath).toString());

            SAXReader reader = new SAXReader(false);
            //disable remote dtd read.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            hibConfigXML = reader.read(fis);
        }
    /** Read the hibernate config file pointed at by Params.getHibernateConfigPath
     * @throws FileNotFoundException
     * @throws SAXException
     * @throws DocumentException
     */
        public void readConfigFile (Params params) throws FileNotFoundException, SAXException, DocumentException
        {
            // This stream is never closed, either here or after reading.
            FileInputStream fis = new FileInputStream (params.getHibernateConfigPath());
            SAXReader reader = new SAXReader(false);
            //disable remote dtd read.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            hibConfigXML = reader.read(fis);
        }

    /**
     * Filename that this object will write its state to (including path since it will be in WEB-INF when calling save)
     * @return relative (to WEB-INF) file path
     */
    public String getTrueFileName() {
        return trueFileName;
    }

    /**
     * set the filename this object will save its state to (including path since it will be in WEB-INF when calling save)
     * @param fileName
     */
    public void setTrueFileName(String fileName) {
        this.trueFileName = fileName;
    }

    /**
     * all of the target databases, keyed by short name
     * @return
     */
    public Map getTargetDatabases() {
        return targetDatabases;
    }

    /**
     * sets all of the target databases, keyed by short name
     * @param targetDatabases
     */
    public void setTargetDatabases(Map targetDatabases) {
        this.targetDatabases = targetDatabases;
    }

     /**
     * Path where default hibernate templates are found (somewhere in /WEB-INF).
     * @return
     */
    public String getTemplatePath() {
        return templatePath;
    }

    /**
     * Path where default hibernate templates are found (somewhere in /WEB-INF).
     * This should point to a directory under /WEB-INF
     * @param templatePath
     */
    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    /**
     * checks that a database connection can be opened with the database props in this object
     * @throws SQLException
     */
        public void checkJdbcConnection() throws SQLException {

            System.out.println(new StringBuffer("checking connection using drive: '")
                .append(getProperty("connection.driver_class")).append('\'').toString());
            System.out.println(new StringBuffer("Using URL: ")
                    .append(getProperty("connection.url")).toString());
            Connection c=null;
            try {
                // A driver that is missing or fails to load becomes an SQLException that names
                // only the class, and the cause is discarded.
                Class.forName(getProperty("connection.driver_class")).newInstance();
            } catch (Exception e) {
                throw new SQLException(new StringBuffer("Can't load driver class ")
                    .append(getProperty("connection.driver_class")).toString());
            }

            // make the connection
            c = DriverManager.getConnection(
                getProperty("connection.url"),
				getProperty("connection.username"),
				getProperty("connection.password"));
            // The connection is opened only to test it and is closed right away; if getConnection
            // throws, nothing was opened.
            if (c!=null) {
                c.close();
            }
        }
}
