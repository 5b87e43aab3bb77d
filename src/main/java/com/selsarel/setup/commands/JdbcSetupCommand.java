/*
 * Plain bean that carries five strings for a JDBC setup: database type, host name, database name,
 * user name and password, each with a getter and a setter and none checked or derived here.
 */
package com.selsarel.setup.commands;

public class JdbcSetupCommand {

    /**
     * Stored as given; nothing here compares it with a list of database types.
     */
    private String dbtype;
    private String hostname;
    private String dbname;
    private String username;
    private String password;

    public JdbcSetupCommand() {
	super();
    }

    public String getDbtype() {
	return dbtype;
    }
    public String getHostname() {
	return hostname;
    }
    public String getDbname() {
	return dbname;
    }
    public String getUsername() {
	return username;
    }
    public String getPassword() {
	return password;
    }
    public void setDbtype(String dbtype) {
	this.dbtype = dbtype;
    }
    public void setHostname(String hostname) {
	this.hostname = hostname;
    }
    public void setDbname(String dbname) {
	this.dbname = dbname;
    }
    public void setUsername(String username) {
	this.username = username;
    }
    public void setPassword(String password) {
	this.password = password;
    }
}
