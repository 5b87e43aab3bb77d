/*
 * Caches Mapping objects by name in static state and makes sure the mapping table exists before
 * the first Mapping is created. Because the flag is static and never reset, the table is dropped
 * and recreated at most once while the class stays loaded.
 */
package com.selsarel.dataImport;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/*************************************************************************************************
 * This class keeps the mappings by name and recreates the mapping table on first use
 *************************************************************************************************/
public class MappingManager {
    protected static Map mappings = new HashMap();
    protected static boolean bMappingTableCreated = false;
    protected static void createMappingTable(Connection con) throws SQLException{

        String dropSql = "DROP TABLE IF EXISTS rapx_mapping;";
	    String createSql = "CREATE TABLE IF NOT EXISTS rapx_mapping ("+
			" id int(11) NOT NULL auto_increment,"+
			" name varchar(255) NOT NULL," +
			" obj_key varchar(255) NOT NULL,"+
			" obj_value varchar(255) NOT NULL,"+
			" PRIMARY KEY (id),"+
			" KEY name (name)"+
			" );";
        Statement stm = con.createStatement();
        try{
        	stm.executeUpdate(dropSql);
            stm.executeUpdate(createSql);
            // The flag is set only after both statements succeed, so a failure leaves it false and
            // the next new mapping tries again.
            bMappingTableCreated = true;
        }finally{
            if (stm != null) { stm.close(); }
        }
        
        
    }
    
    
    public static Mapping getMapping(String name, Connection con, Element rootEl) throws SQLException, InvalidFileFormatException{
        Mapping mapping = (Mapping)mappings.get(name);
        // Only a name not yet cached triggers table setup and a new Mapping; later calls with the
        // same name return the same object, whatever connection or root element is passed.
        if(mapping==null){
            if(!bMappingTableCreated){
                createMappingTable(con);
            }
            mapping = new Mapping(name, rootEl);
            mappings.put(name, mapping);
        }
        return mapping;
    }
    
    
    
}
