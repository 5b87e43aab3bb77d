package com.selsarel.setup.commands;

/**
 * Form-backing bean for the JNDI step. JndiDatasourceController passes dbType to setTargetDB and
 * jndiURL to setJNDIProperties.
 */
public class JndiSetupCommand {

    private String jndiURL;
    private String dbType;

    public JndiSetupCommand() {
	super();
    }

    /**
    * @return Returns the dbType.
    */
    public String getDbType() {
	return dbType;
    }
    /**
    * @return Returns the jndiURL.
    */
    public String getJndiURL() {
	return jndiURL;
    }
    /**
    * @param dbType The dbType to set.
    */
    public void setDbType(String dbType) {
	this.dbType = dbType;
    }
    /**
    * @param jndiURL The jndiURL to set.
    */
    public void setJndiURL(String jndiURL) {
	this.jndiURL = jndiURL;
    }
}
