/*
 * Sets the Oracle connection URL in OCI form, with the prefix written out rather than taken from
 * the URL identifier.
 */
package com.selsarel.setup.targetdbs;

import com.selsarel.setup.HibernateConfigurator;

public class OracleSetup extends TargetDBData {

	public void setVendorConnectionProps(HibernateConfigurator hibConfig, String hostName, String databaseName) throws Exception {
		// Host h and database d give jdbc:oracle:oci:@//h/d.
		hibConfig.setProperty("connection.url", new StringBuffer("jdbc:oracle:oci:@//").append(hostName).append('/').append(databaseName).toString());
	}
	
    
}
