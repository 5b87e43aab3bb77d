/*
 * Holds the application's configuration in one shared Properties table, which is read from and
 * written back to a file under the WEB-INF path. Each setting is a Property holder built in the
 * instance initializer, and each holder adds itself to propertyList. load() fills the table from
 * the file and then has every holder copy out its value, or its default. store() first copies
 * every holder's value back into the table and then writes the file. The typed getters and setters
 * touch only the holders, so a change reaches the file, and get(key), only through store().
 */
package com.selsarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Extending Properties puts the raw key/value table and the typed holders in one object; the
 * inherited load and store do the parsing and writing of the file.
 */
public class Params extends Properties {
	/**
	 * The path comes from getFullPropFilePath(), so setWebInfPath and setPropFileName must be
	 * called before this.
	 */
	public void load() throws IOException {
		String confPath = getFullPropFilePath();
		load(confPath);
	}

	public void load(String confPath) throws IOException {
		// The path is printed to standard output. If the file is missing, the FileInputStream
		// constructor throws FileNotFoundException before the table or any holder is touched.
		System.out.println("Loading configuration from '" + confPath + "'");
		// The stream is closed once the file has been read.
		InputStream is = new FileInputStream(confPath);
		try {
			super.load(is);
		} finally {
			is.close();
		}
		// The holders are refreshed only after the whole file is in the table. If reading fails,
		// the exception skips this loop and the holders keep their previous values.
		Iterator iter = propertyList.iterator();
		while (iter.hasNext()) {
			Property prop = (Property) iter.next();
			prop.load(this);
		}
	}

	/**
	 * Returns the full pathname of the properties file, built from the
	 * WEB-INF path and the properties file name.
	 */
	public String getFullPropFilePath() {
		// For example, a WEB-INF path of /app/WEB-INF and a file name of conf.properties give
		// /app/WEB-INF/conf.properties where the separator is /.
		return (getWebInfPath() + File.separator + getPropFileName());
	}

	public void store(OutputStream os, String header) throws IOException {
		// Holder values are copied into the table first, so the file gets what the setters last
		// stored. A holder whose value is null is skipped by Property.save, which keeps any
		// earlier table entry for that key.
		Iterator iter = propertyList.iterator();
		while (iter.hasNext()) {
			Property prop = (Property) iter.next();
			prop.save(this);
		}
		super.store(os, header);
	}

	public void store() throws FileNotFoundException, IOException {
		// This overwrites the same file that load() reads. The header carries the current time
		// from Date.toString, and the stream is closed even when writing fails.
		FileOutputStream outs = new FileOutputStream(getFullPropFilePath());
		Date today = new Date();
		String now = today.toString();
		try {
			store(outs, "rap-X configuration written: " + now);
		} finally {
			outs.close();
		}
	}

	//
	// singleton pattern implementation
	//
	private static Params _instance = new Params();

	/**
	 * Returns the single instance created when the class is loaded; with the constructor private,
	 * every caller shares the same table and holders.
	 */
	public static synchronized Params getInstance() {
		return _instance;
	}

	/**
	 * Every Property constructor adds its holder here, so load() and store() reach every holder
	 * without naming them. The list is created at the top of the instance initializer, before any
	 * holder is built.
	 */
	private List propertyList;

	private final void addProperty(Property prop) {
		propertyList.add(prop);
	}

	/**
	 * Reads the raw table, which reflects the last load() or store(), not values changed through
	 * the typed setters since then.
	 */
	public String get(String key) {
		return getProperty(key);
	}

	/**
	 * The raw table value for key is resolved against the WEB-INF path; for example, a path of /w
	 * and a value of xsl/ name xsl inside /w.
	 */
	public File getPath(String key) {
		return new File(webInfPath, getProperty(key));
	}

	public String getWebInfPath() {
		return webInfPath;
	}

	public void setWebInfPath(String path) {
		webInfPath = path;
	}

	/**
	 * Each typed getter returns the holder's current value: the default until load() runs, then
	 * the file's value or default, then whatever a setter last stored.
	 */
	public String getLicense() {
		return license.getValue();
	}

	public String getCacheDir() {
		return cacheDir.getValue();
	}
	public String getHibernateConfig() {
		return hibernateConfig.getValue();
	}
	public String getIndexDir() {
		return indexDir.getValue();
	}
	public String getLangMapping() {
		return langMapping.getValue();
	}
	public String getNotifyConfig() {
		return notifyConfig.getValue();
	}
	public String getUploadDir() {
		return uploadDir.getValue();
	}
	public String getXslRoot() {
		return xslRoot.getValue();
	}

	public String getDefaultWelcomePage() {
		return defaultWelcomePage.getValue();
	}
	public String getFallbackURL() {
		return fallbackURL.getValue();
	}
	public String getHeadlessAWT() {
		return headlessAWT.getValue();
	}
	public String getHeadlessAWTbyJDK() {
		return headlessAWTbyJDK.getValue();
	}
	public String getLog4jConfig() {
		return log4jConfig.getValue();
	}
	public String getLoginDefaultHost() {
		return loginDefaultHost.getValue();
	}
	
	/**
	 * Key parameter used for user login.
	 * @return  <code>String</code> key parameter name
	 */
	public String getLoginKey() {
		return loginKey.getValue();
	}

	public String getLoginSchema() {
		return loginSchema.getValue();
	}
	/**
	 * show proposal in proposal view 
	 * @return request (e.g. login2.jsp?prop_no=) or null
	 */
	public String getLoginShowProposal() {
		return loginShowProposal.getValue();
	}
	/**
	 * show news in proposal view
	 * @return request (e.g. login2.jsp?news_no=) or null
	 */
	public String getLoginShowNews() {
		return loginShowNews.getValue();
	}	
	/**
	 * Show request in proposal view
	 * @return request (e.g. login2.jsp?req_no=) or null
	 */
	public String getLoginShowRequest() {
		return loginShowRequest.getValue();
	}
	public String getMaxUploadSize() {
		return maxUploadSize.getValue();
	}
	public String getSelfRegDefaultWelcomePage() {
		return selfRegDefaultWelcomePage.getValue();
	}
	public String getSend404BugsTo() {
		return send404BugsTo.getValue();
	}
	public String getSendBugsTo() {
		return sendBugsTo.getValue();
	}
	public String getSendSMSBugsTo() {
		return sendSMSBugsTo.getValue();
	}
	public String getSingleSupplier() {
		return singleSupplier.getValue();
	}
	public String getSMTPHost() {
		return SMTPHost.getValue();
	}
	public String getDebugEmail() {
		return debugEmail.getValue();
	}

	/**
	 * The setters change only the holder. The new value reaches the table and the file on the next
	 * store(), and a load() before that replaces it with the file's value.
	 */
	public void setLicense(String newValue) {
		license.setValue(newValue);
	}
	public void setCacheDir(String newValue) {
		cacheDir.setValue(newValue);
	}
	public void setHibernateConfig(String newValue) {
		hibernateConfig.setValue(newValue);
	}
	public void setIndexDir(String newValue) {
		indexDir.setValue(newValue);
	}
	public void setLangMapping(String newValue) {
		langMapping.setValue(newValue);
	}
	public void setNotifyConfig(String newValue) {
		notifyConfig.setValue(newValue);
	}
	public void setUploadDir(String newValue) {
		uploadDir.setValue(newValue);
	}
	public void setXslRoot(String newValue) {
		xslRoot.setValue(newValue);
	}
	public void setDefaultWelcomePage(String newValue) {
		defaultWelcomePage.setValue(newValue);
	}
	public void setFallbackURL(String newValue) {
		fallbackURL.setValue(newValue);
	}
	public void setHeadlessAWT(String newValue) {
		headlessAWT.setValue(newValue);
	}
	public void setHeadlessAWTbyJDK(String newValue) {
		headlessAWTbyJDK.setValue(newValue);
	}
	public void setLog4jConfig(String newValue) {
		log4jConfig.setValue(newValue);
	}
	public void setLoginDefaultHost(String newValue) {
		loginDefaultHost.setValue(newValue);
	}
	public void setLoginKey(String newValue) {
		loginKey.setValue(newValue);
	}
	public void setLoginSchema(String newValue) {
		loginSchema.setValue(newValue);
	}
	public void setLoginShowNews(String newValue) {
		loginShowNews.setValue(newValue);
	}
	public void setLoginShowProposal(String newValue) {
		loginShowProposal.setValue(newValue);
	}
	public void setLoginShowRequest(String newValue) {
		loginShowRequest.setValue(newValue);
	}
	
	public void setMaxUploadSize(String newValue) {
		maxUploadSize.setValue(newValue);
	}
	public void setSelfRegDefaultWelcomePage(String newValue) {
		selfRegDefaultWelcomePage.setValue(newValue);
	}
	public void setSend404BugsTo(String newValue) {
		send404BugsTo.setValue(newValue);
	}
	public void setSendBugsTo(String newValue) {
		sendBugsTo.setValue(newValue);
	}
	public void setSendSMSBugsTo(String newValue) {
		sendSMSBugsTo.setValue(newValue);
	}
	public void setSingleSupplier(String newValue) {
		singleSupplier.setValue(newValue);
	}
	public void setSMTPHost(String newValue) {
		SMTPHost.setValue(newValue);
	}
	public void setDebugEmail(String newValue) {
		debugEmail.setValue(newValue);
	}

	public void setAppConfigured(boolean configured) {
		// The flag is kept as the text true or false, so store() writes it like any other setting.
		appConfigured.setValue(configured ? "true" : "false");
	}

	public boolean isAppConfigured() {
		// Only the exact lowercase text true counts; null, TRUE or yes all read as false.
		boolean ret = false;
		if (appConfigured.getValue() != null && appConfigured.getValue().equals("true"))
			ret = true;
		
		return ret;
	}

	public void setManageCerts(boolean manage) {
		manageCerts.setValue(manage ? "true" : "false");
	}

	public boolean isManageCerts() {
		// The same rule as isAppConfigured applies: only the exact text true gives true.
		boolean ret = false;
		if (manageCerts.getValue() != null && manageCerts.getValue().equals("true"))
			ret = true;
		
		return ret;
	}


	// returns whole path
	//

	public File getLicensePath() {
		// Each of these returns the File built by PathProperty.getPath. For example, uploaddir
		// left at its default upload/ with a WEB-INF path of /w names upload inside /w.
		return license.getPath();
	}
	public File getUploadDirPath() {
		return uploadDir.getPath();
	}
	public File getXslRootPath() {
		return xslRoot.getPath();
	}
	public File getCacheDirPath() {
		return cacheDir.getPath();
	}
	public File getIndexDirPath() {
		return indexDir.getPath();
	}

	public File getHibernateConfigPath() {
		return hibernateConfig.getPath();
	}
	public File getNotifyConfigPath() {
		return notifyConfig.getPath();
	}
	public File getLangMappingPath() {
		return langMapping.getPath();
	}
	public File getLog4jConfigPath() {
		return log4jConfig.getPath();
	}
	public File getDefaultWelcomePagePath() {
		return defaultWelcomePage.getPath();
	}
	public File getSelfRegDefaultWelcomePagePath() {
		return selfRegDefaultWelcomePage.getPath();
	}

	public String getPropFileName() {
		// The file name is joined to the WEB-INF path by getFullPropFilePath; it is not itself
		// stored in the file.
		return propFileName;
	}
	public void setPropFileName(String name) {
		propFileName = name;
	}
	/**
	 * This is the base directory for the property file and for every PathProperty; it is never
	 * read from or written to the file.
	 */
	private String webInfPath;
	private String propFileName;

	public void setDBType(String dbtype) {
		dbType.setValue(dbtype);
	}

	public String getDBType() {
		return dbType.getValue();
	}
	
	public String getUserSyncPassword() {
		return userSyncPassword.getValue();
	}

	public String getUserSyncSupplierId() {
		return userSyncSupplierId.getValue();
	}

	public String getUserSyncUserId() {
		return userSyncUserId.getValue();
	}

	public String getUserSyncClientOrgId() {
		return userSyncClientOrgId.getValue();
	}

	public void setUserSyncPassword(String val) {
		userSyncPassword.setValue(val);
	}
	
	public void setUserSyncSupplierId(String val) {
		userSyncSupplierId.setValue(val);
	}
	
	public void setUserSyncUserId(String val) {
		userSyncUserId.setValue(val);
	}

	public void setUserSyncClientOrgId(String val) {
		userSyncClientOrgId.setValue(val);
	}

	public String getPublicKeyAlias() {
		return publicKeyAlias.getValue();
	}
	public String getPublicKeyStorePassword() {
		return publicKeyStorePassword.getValue();
	}
	public File getPublicKeyStorePath() {
		return publicKeyStorePath.getPath();
	}
	public String getPrivateKeyAlias() {
		return privateKeyAlias.getValue();
	}
	public String getPrivateKeyPassword() {
		return privateKeyPassword.getValue();
	}
	public String getPrivateKeyStorePassword() {
		return privateKeyStorePassword.getValue();
	}
	public String getPrivateKeyStorePath() {
		// Unlike getPublicKeyStorePath, this returns the raw text without resolving it against the
		// WEB-INF path.
		return privateKeyStorePath.getValue();
	}
	public void setPrivateKeyAlias(String value) {
		privateKeyAlias.setValue(value);
	}
	public void setPrivateKeyPassword(String pass) {
		privateKeyPassword.setValue(pass);
	}
	public void setPrivateKeyStorePassword(String pass) {
		privateKeyStorePassword.setValue(pass);
	}
	public void setPrivateKeyStorePath(String path) {
		privateKeyStorePath.setValue(path);
	}

	public File getAboutHTMLFilePath() {
		return aboutHTMLFile.getPath();
	}
	
	public void setAboutHTMLFile(String value) {
		aboutHTMLFile.setValue(value);
	}
	
	public String getLicensingPassword() {
		return licensingPassword.getValue();
	}
	
	/**
	 * The holder's initial value and the fallback in setRRTTimout share this constant, so they
	 * stay equal.
	 */
	private static final String DEFAULT_RRT_TIMEOUT = "10";
	
	public String getRRTTimout() {
		return RRTTimout.getValue();
	}
	
	public void setRRTTimout(String value) {
		// Only a positive whole number is kept, in normalised form: 30 stays 30 and 007 becomes 7.
		// Input such as abc, 0, -5, an empty string, null or 30 with a leading space all store the
		// default 10.
		int to = 0;
		try {
			to = Integer.parseInt(value);
		} catch (NumberFormatException e) {}
		if (to <= 0) {
			RRTTimout.setValue(DEFAULT_RRT_TIMEOUT);
		} else {
			RRTTimout.setValue(""+to);
		}
	}

	public String getRRTMaxConcurrentSessions() {
		return RRTMaxConcurrentSessions.getValue();
	}

	{
	// property holders
	//
		propertyList = new ArrayList();

		// The first argument is the key in the file. The second is the value used until load()
		// runs and whenever the file lacks the key.
		uploadDir = new PathProperty("uploaddir", "upload/");
		xslRoot = new PathProperty("xslroot", "xsl/"); 
		cacheDir = new PathProperty("cachedir", "cache/");
		indexDir = new PathProperty("indexdir", "indexes/");
		hibernateConfig = new PathProperty("context.hibconfig", "hibernate.cfg.xml");
		notifyConfig = new PathProperty("notify.config", "notif.xml");
		langMapping = new PathProperty("i18n.langmapping", "langmap.xml");
		log4jConfig = new PathProperty("log4j.configfile", "log4j.conf");
		aboutHTMLFile = new PathProperty("about.file", "about.html");
		
		// default for 200 kB
		maxUploadSize = new Property("maxupload", "204800");
		// Holders built with only a key have no default, so their getters return null until the
		// file or a setter supplies a value.
		singleSupplier = new Property("singleSupplier");
		defaultWelcomePage = new PathProperty("supplier.defaultWP", "defaultwelcome.xml");
		selfRegDefaultWelcomePage = new PathProperty("supplier.selfRegisteredSupplierWP", "self-registered-welcome.html");
		SMTPHost = new Property("smtphost", "localhost");
		sendBugsTo = new Property("buglog.emails", "");
		sendSMSBugsTo = new Property("buglogSMS.emails", "");
		send404BugsTo = new Property("buglog404.emails", "");
		headlessAWT = new Property("awt.headless", "false");
		headlessAWTbyJDK = new Property("awt.headless_supported_by_jdk", "true");
		fallbackURL = new Property("login.fallback", "index.jsp");
		loginSchema = new Property("login.schema", "http");
		loginDefaultHost = new Property("login.defaultHost", "localhost");
		loginKey = new Property("login.key", "key=");
		loginShowRequest = new Property("login.showRequest", "login2.jsp?req_no=");
		loginShowProposal = new Property("login.showProposal", "login2.jsp?prop_no=");
		loginShowNews = new Property("login.showNews", "login2.jsp?news_no=");
		debugEmail = new Property("debug.email");
		appConfigured = new Property("app.configured", "false");
		dbType = new Property("dbtype");

		userSyncPassword = new Property("userSync.password");
		userSyncSupplierId = new Property("userSync.supplierID");	
		userSyncUserId = new Property("userSync.userID");
		userSyncClientOrgId = new Property("userSync.clientID");

		privateKeyStorePath = new Property("keystore.privatePath");
		privateKeyPassword = new Property("keystore.privateKeyPassword");
		privateKeyStorePassword = new Property("keystore.privateKeyStorePassword");
		privateKeyAlias = new Property("keystore.privateKeyAlias");

		publicKeyStorePath = new PathProperty("keystore.publicPath", "rapxpublickeystore");
		publicKeyAlias = new Property("keystore.publicKeyAlias", "rapxpublickey");
		publicKeyStorePassword = new Property("keystore.publicKeystorePassword", "keystorepass"); 

		license = new PathProperty("license", "license.txt");
		licensingPassword = new Property("licensing.password");
		manageCerts = new Property("manageCerts", "false");
		
		RRTTimout = new Property("rrt.timeout", DEFAULT_RRT_TIMEOUT);
		RRTMaxConcurrentSessions = new Property("rrt.maxConcurrentSessions");
	}
	
	/**
	 * Binds one key of the table to a cached value with an optional default. As an inner class,
	 * its constructor adds the holder to the enclosing Params instance's list.
	 */
	protected class Property {
		public void load(Properties prop) {
			// The default is used only when the key is absent. A key written as key= in the file
			// yields an empty string, not the default.
			value = prop.getProperty(name);
			if (value == null && defaultValue != null)
				value = defaultValue;
		}
		public void save(Properties prop) {
			try {
				// Properties.setProperty rejects a null value with NullPointerException. Here that
				// case is only printed to standard output, and the key keeps whatever the table
				// held before.
				prop.setProperty(name,value);
			} catch (NullPointerException npe) {
				System.out.println("Null Pointer Exception caught attempting to save property..");
				System.out.println("Property Name: " + name + "  and Value: " + value); 
			}
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		private String name;
		private String value;
		private String defaultValue;

		public String toString() {
			return "{Property '" + name + "'}";
		}
		public Property(String name) {
			this.name = name;
			// The holder is registered before any value is set; a holder built with a null default
			// acts like one built with the key alone.
			addProperty(this);
		}
		public Property(String name, String defaultValue) {
			this(name);
			this.defaultValue = defaultValue;
			// Seeding the value with the default lets the getters return it before load() has run.
			if (defaultValue != null)
				value = defaultValue;
		}
	}

	/**
	 * Holds a setting whose value is a path relative to the WEB-INF path.
	 */
	protected class PathProperty extends Property {

		public File getPath() {
			// The path is resolved at each call, so it follows later changes to both the value and
			// the WEB-INF path.
			return new File(getWebInfPath(), getValue());
		}

		public PathProperty(String name) {
			super(name);
		}

		public PathProperty(String name, String defaultValue) {
			super(name, defaultValue);
		}
	}

	/**
	 * These fields are declared without initializers, so the objects the instance initializer
	 * assigns to them are kept and not reset to null.
	 */
	private PathProperty uploadDir, xslRoot, cacheDir, indexDir, 
		hibernateConfig, notifyConfig, langMapping, 
		log4jConfig, aboutHTMLFile;
	private Property maxUploadSize, singleSupplier,
		SMTPHost, sendBugsTo, sendSMSBugsTo, send404BugsTo,
 		headlessAWT, headlessAWTbyJDK, fallbackURL, loginDefaultHost,
		loginKey, loginSchema, loginShowRequest, loginShowProposal, loginShowNews,  
 		debugEmail, appConfigured, dbType,
		userSyncPassword, userSyncSupplierId, userSyncUserId,
		userSyncClientOrgId,
		privateKeyStorePath, privateKeyPassword, privateKeyStorePassword,
		privateKeyAlias, publicKeyAlias, publicKeyStorePassword,
		licensingPassword, manageCerts, RRTTimout, RRTMaxConcurrentSessions;

	private PathProperty defaultWelcomePage, selfRegDefaultWelcomePage, license, publicKeyStorePath;
	/**
	 * Private, so getInstance hands out the only instance.
	 */
	private Params() {
	}
}
