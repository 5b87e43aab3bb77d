package com.selsarel.setup.targetdbs;

import com.selsarel.setup.HibernateConfigurator;

/**
 * Descriptive settings for one target database, filled in through the setters. All fields stay
 * null until they are set. Each subclass only decides how the connection URL is built.
 */
public abstract class TargetDBData {

	private String driverClass;
	
	private String shortName;

	private String longName;

	private String dialectClass;
	
	private String URLIdentifier;

	private String driverDownloadURL;

	private String notes;
	
	/**
	 * Implementations write "connection.url" into hibConfig and may ignore hostName or
	 * databaseName, as HSQLDB ignores the host.
	 */
	public abstract void setVendorConnectionProps(HibernateConfigurator hibConfig, String hostName, String databaseName) throws Exception;

	/**
	 * @return Returns the driverClass.
	 */
	public String getDriverClass() {
		return driverClass;
	}

	/**
	 * @return Returns the driverDownloadURL.
	 */
	public String getDriverDownloadURL() {
		return driverDownloadURL;
	}

	/**
	 * @return Returns the longName.
	 */
	public String getLongName() {
		return longName;
	}

	/**
	 * @return Returns the notes.
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @return Returns the shortName.
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * @param value The driverClass to set.
	 */
	public void setDriverClass(String value) {
		driverClass = value;
	}
	
	/**
	 * MySQL relies on table type, but others do not. Override for MySQL support.
	 * @return the table type, or null if none is needed
	 */
	public String getTableType() {
		return null;
	}
		
	/**
	 * @param value The driverDownloadURL to set.
	 */
	public void setDriverDownloadURL(String value) {
		driverDownloadURL = value;
	}

	/**
	 * @param value The longName to set.
	 */
	public void setLongName(String value) {
		longName = value;
	}

	/**
	 * @param value The notes to set.
	 */
	public void setNotes(String value) {
		notes = value;
	}

	/**
	 * @param value The shortName to set.
	 */
	public void setShortName(String value) {
		shortName = value;
	}
	
    /**
     * A short identifier unique to a database, for example "mysql" or "sqlserver". This is used for URL construction.
     * @return Returns the uRLIdentifier.
     */
    public String getURLIdentifier() {
        // Read by the HSQLDB, MySQL and SQL Server setups when building the URL. Oracle does not
        // use it.
        return URLIdentifier;
    }
    
    /**
     * @param value The uRLIdentifier to set.
     */
    public void setURLIdentifier(String value) {
        URLIdentifier = value;
    }
    /**
     * @return Returns the dialect class.
     */
    public String getDialectClass() {
        return dialectClass;
    }
    /**
     * @param value The dialect class to set.
     */
    public void setDialectClass(String value) {
        dialectClass = value;
    }
        
}
