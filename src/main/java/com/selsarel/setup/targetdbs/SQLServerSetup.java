/*
 * Sets both the driver class and the connection URL for SQL Server on the Hibernate configuration.
 */
package com.selsarel.setup.targetdbs;

import com.selsarel.setup.HibernateConfigurator;

public class SQLServerSetup extends TargetDBData {

	/* (non-Javadoc)
	 * @see com.selsarel.setup.targetdbs.TargetDBData#setVendorConnectionProps(com.selsarel.setup.HibernateConfigurator, java.lang.String, java.lang.String)
	 */
	public void setVendorConnectionProps(HibernateConfigurator hibConfig, String hostName, String databaseName) throws Exception {
		System.out.println("Setting JDBC Connection URL for SQLServer");
		// The value comes from the base-class field, so setDriverClass must have been called for
		// this property to be non-null.
		hibConfig.setProperty("connection.driver_class", getDriverClass());
		hibConfig.setProperty("connection.url", new StringBuffer("jdbc:").append(getURLIdentifier()).append("://").append(hostName).append('/').append(databaseName).toString());
	}

}
