/*
 * Opens two JDBC connections, one to a source database and one to a destination database, using
 * settings held in static fields. The setters overwrite those statics, so every DBConnector
 * instance shares them. configureConnections must run after any setter call and before the getters
 * return anything but null; it registers both drivers and then opens the source connection, then
 * the destination connection.
 */
package com.selsarel.dataImport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class  DBConnector {

  public static String SRC_CONNECTION_URL = "jdbc:mysql://localhost/srcdb";
  public static String SRC_CONNECTION_USER = "dbuser";
  public static String SRC_CONNECTION_PASSWORD = "CHANGE_ME";
  public static String SRC_CONNECTION_DRIVERCLASSNAME =  "com.mysql.jdbc.Driver" ;
  
  public static String DST_CONNECTION_URL = "jdbc:mysql://localhost/rapx2test";
  public static String DST_CONNECTION_USER = "dbuser";
  public static String DST_CONNECTION_PASSWORD = "CHANGE_ME";
  public static String DST_CONNECTION_DRIVERCLASSNAME =  "com.mysql.jdbc.Driver" ;
  
 
  /**
   * Both stay null until configureConnections runs; if the destination connection then fails, the
   * source connection has already been opened and stored.
   */
  private Connection srcCon;
  private Connection dstCon;

  /**
   * Writes static fields, so the change affects every instance and applies only at the next
   * configureConnections call.
   */
  public void setSrcConnectionOptions(String url, String user, String password, String className)  {
	DBConnector.SRC_CONNECTION_URL = url;
	DBConnector.SRC_CONNECTION_USER = user;
	DBConnector.SRC_CONNECTION_PASSWORD = password;
    DBConnector.SRC_CONNECTION_DRIVERCLASSNAME = className;
  }
  public void setDstConnectionOptions(String url, String user, String password, String className)  {
  	DBConnector.DST_CONNECTION_URL = url;
  	DBConnector.DST_CONNECTION_USER = user;
  	DBConnector.DST_CONNECTION_PASSWORD = password;
      DBConnector.DST_CONNECTION_DRIVERCLASSNAME = className;
  }
  public void configureConnections() throws SQLException{
	registerDriver(SRC_CONNECTION_DRIVERCLASSNAME);
	registerDriver(DST_CONNECTION_DRIVERCLASSNAME);
	this.setSrcCon(DriverManager.getConnection(SRC_CONNECTION_URL, SRC_CONNECTION_USER, SRC_CONNECTION_PASSWORD));
	this.setDstCon(DriverManager.getConnection(DST_CONNECTION_URL, DST_CONNECTION_USER, DST_CONNECTION_PASSWORD));
  }
 
  
  //load driver
  protected static void registerDriver(String driveClassName) throws SQLException {
    try {
      // Loading and instantiating the class lets the driver register with DriverManager; any
      // failure, including a missing class, is rethrown as an SQLException that names only the
      // class.
      Class.forName(driveClassName).newInstance();
    }  catch (Exception e) {
      throw new SQLException("Can't load driver class " + driveClassName);
    }
  }
  
/**
 * @return Returns the srcCon.
 */
public Connection getSrcCon() {
    return srcCon;
}
/**
 * @param srcCon The srcCon to set.
 */
protected void setSrcCon(Connection srcCon) {
    this.srcCon = srcCon;
}
/**
 * @return Returns the dstCon.
 */
public Connection getDstCon() {
    return dstCon;
}
/**
 * @param dstCon The dstCon to set.
 */
protected void setDstCon(Connection dstCon) {
    this.dstCon = dstCon;
}

}
