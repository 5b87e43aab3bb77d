/*
 * Builds the MySQL JDBC URL from the host and database name, and names InnoDB as the table type
 * where the base class returns null.
 */
package com.selsarel.setup.targetdbs;

import com.selsarel.setup.HibernateConfigurator;

public class MySQLSetup extends TargetDBData {

	public void setVendorConnectionProps(HibernateConfigurator hibConfig, String hostName, String databaseName) throws Exception {		
		hibConfig.setProperty("connection.url", new StringBuffer("jdbc:").append(getURLIdentifier()).append("://").append(hostName).append('/').append(databaseName).toString());
	}

	public String getTableType() {
		return "InnoDB";
	}
}
