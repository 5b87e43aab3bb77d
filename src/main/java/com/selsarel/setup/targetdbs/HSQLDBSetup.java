package com.selsarel.setup.targetdbs;

import com.selsarel.setup.HibernateConfigurator;
import com.selsarel.util.Params;

/**
 * Builds a file-based HSQLDB URL under the web application's WEB-INF/data directory instead of
 * contacting a host.
 */
public class HSQLDBSetup extends TargetDBData {

	public void setVendorConnectionProps(HibernateConfigurator hibConfig, String hostName, String databaseName) throws Exception {
		// A null database name falls back to "rapx". With identifier "hsqldb" and WEB-INF at
		// "/app/WEB-INF" this gives "jdbc:hsqldb:/app/WEB-INF/data/rapx".
		if(databaseName == null) {
			databaseName = "rapx";
		}
		String webInf = Params.getInstance().getWebInfPath();
		// On HSQLDB, hostname is irrelevant, we use a file approach for storing the data:
		hibConfig.setProperty("connection.url", new StringBuffer("jdbc:").append(getURLIdentifier()).append(':').append(webInf).append("/data/").append(databaseName).toString());
	}
	
	
}
