/*
 * Copies rows from source tables into destination tables as directed by an XML mapping file, over
 * the two connections of a DBConnector. startImport parses the file and, for each table element,
 * calls importData and then runSQLs. importData clears each target table once, reads every source
 * row and hands it to importRow, which builds and runs an INSERT; runSQLs then executes that
 * table's extra statements. All destination writes share one transaction that startImport commits
 * at the end, and progress goes to an optional Writer as HTML-style lines.
 */
package com.selsarel.dataImport;

import com.selsarel.util.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/*************************************************************************************************
 * This class imports data from a source database into a destination database.
 * The importing simply uses 2 JDBC connections and a mapping xml file.
 *************************************************************************************************/
public class Importer {

    public Importer(String mappingFile, DBConnector connector) {
        super();
        // The constructor writes the static file name, so it changes the name for every Importer,
        // not just this one.
        MAPPING_FILENAME = mappingFile;
        this.connector = connector;
    }
    public Importer() {
        super();
    }
    public static String MAPPING_FILENAME =  "rapx1-rapx2-mapping.xml";
    
    public String getMappingFileName(){
        // Resolves the name against the directory Params reports from getWebInfPath; the default
        // name gives that path, a separator, then rapx1-rapx2-mapping.xml.
        return Params.getInstance().getWebInfPath()+File.separator+Importer.MAPPING_FILENAME;
    } 
    public void setMappingFileName(String fileName){
        MAPPING_FILENAME = fileName;
    }    
    
    private DBConnector connector;
    public DBConnector getConnector() {
        return connector;
    }
    public void setConnector(DBConnector connector) {
        this.connector = connector;
    }
    /**
     * Root of the parsed mapping document, set by startImport and handed to MappingManager so
     * named mappings can be built from it; it is null until startImport has parsed a file.
     */
    protected Element rootEl;
   
    /**********************************************************************************************
     * progress feedback, written to the writer if one is set
     **********************************************************************************************/
	private Writer writer;
	/**
	 * Does nothing when no writer is set; flushing after each write lets a reader see progress
	 * while the import is still running.
	 */
	protected void printMessage(String msg) throws IOException{
	    if (getWriter()!= null){
	        getWriter().write(msg);
	        getWriter().flush();
	    }
	}
	protected void printMessageLine(String msg) throws IOException{
	    // Lines end with an HTML <br> rather than a newline, so the output reads as lines only
	    // when rendered as HTML.
	    printMessage(msg+"<br>");
	}
    /**********************************************************************************************
     * The public method to start the importing
     **********************************************************************************************/
    public void startImport() throws DocumentException, MalformedURLException, SQLException, InvalidFileFormatException, IOException{
    	printMessageLine("Data import started ...");
    	// With auto-commit off, every insert, delete and run-sql statement lands in one
    	// transaction; the commit below is reached only if every table finishes, and any exception
    	// leaves the method without committing.
    	getConnector().getDstCon().setAutoCommit(false);
        SAXReader reader = new SAXReader();
        try{
	        // A missing mapping file surfaces as InvalidFileFormatException through the catch
	        // below, carrying the original message.
	        Document document = reader.read(new FileInputStream(new File(getMappingFileName())));
	        rootEl = document.getRootElement();
	        List tableList = rootEl.elements("table");
	        if( tableList != null){
	            Iterator it = tableList.iterator();
	            while (it.hasNext()){
	                Element tableEl = (Element)it.next();
	                // Each table's rows are imported before its run-sql statements run, so those
	                // statements see the freshly inserted data.
	                importData(tableEl);
	                runSQLs(tableEl);
	            }
	        }
        }catch(FileNotFoundException fnf){
        	throw new InvalidFileFormatException(fnf.getMessage());
        }
	    getConnector().getDstCon().commit();
	    printMessageLine("");
	    printMessageLine("Data import finished.");
    }
    /**********************************************************************************************
     * imports the current row of the src result set into the dest table
     **********************************************************************************************/
    public boolean importRow(ResultSet rst, Element tableEl, Element mapDataEl) throws SQLException, InvalidFileFormatException{
        // Builds one INSERT for the current source row; the map-data element's dst attribute names
        // the target table and is required.
        String tableName = mapDataEl.attributeValue("dst");
        if( tableName == null || tableName.equals("")){
            throw new InvalidFileFormatException("No dst table name specified,"+
                    " src table : "+tableEl.attributeValue("name") );
        }
        InsertQuery query = new InsertQuery(tableName);
        
        List fieldList = mapDataEl.elements("field");
        if( fieldList != null){
            Iterator it = fieldList.iterator();
            while (it.hasNext()){
                Element fieldEl = (Element)it.next();
                Element dstFieldEl = fieldEl.element("dst-field");
                // Column names and values are appended in the same loop, so the nth dst-field
                // pairs with the nth value.
                query.addField(dstFieldEl.getText()); 
                Element srcFieldEl = fieldEl.element("src-field");
                String mappingName = srcFieldEl.attributeValue("mappingName");
                // Without a mappingName, the src-field text is a source column name read straight
                // from the row; with one, the value comes from the named Mapping, which is loaded
                // from the destination database the first time it is used.
                if(mappingName == null){
                    Object value = rst.getObject(srcFieldEl.getText());
                    query.addValue(value);
                } else {
                    Mapping mapping = MappingManager.getMapping(mappingName,this.getConnector().getDstCon(), rootEl);
                    if(!mapping.isLoaded()){
                        mapping.load(getConnector().getDstCon());
                    }
                    Object value = mapping.get(srcFieldEl, rst);
                    query.addValue(value);   
                }
            }
            int res = execOnDestDB(query.toString());
            // The map-value entries are written only when the insert affected at least one row,
            // each as its own INSERT that its named Mapping builds from the same source row; the
            // boolean tells importData whether to count the row.
            if(res>0){
                //import into the mapping table
                List mapValList = mapDataEl.elements("map-value");
                Iterator it1 = mapValList.iterator();
                while(it1.hasNext()){
                    Element mapValEl = (Element)it1.next();
                    String mappingName = mapValEl.attributeValue("mappingName");
                    Mapping mapping = MappingManager.getMapping(mappingName,this.getConnector().getDstCon(), rootEl);
                    InsertQuery q = mapping.constructInsertQuery(mapValEl, rst, this.getConnector().getDstCon());
                    execOnDestDB(q.toString());
                }
                return true;
            } else {
                return false;
            }
        } else {
            throw new InvalidFileFormatException("No \"field\" elements,"+
                    " src table : "+tableEl.attributeValue("name") + ", dst table : "+tableName);
        }
    }
    static Class cachedClass;
    /**
     * The class is cached in a static field on the first call; each call returns the log4j
     * Category named after Importer.
     */
    protected static Category getLog(){
        Class c = cachedClass;
        if(c == null)
           c = cachedClass = Importer.class;
        return Category.getInstance(c.getName());

    }
    /**********************************************************************************************
     * runs the "run-sql" statements of the given table on the dest db
     **********************************************************************************************/
	protected void runSQLs(Element tableEl) throws SQLException {
		// Each run-sql element's text is executed unchanged on the destination connection, in
		// document order.
		List sqls = tableEl.elements("run-sql");
        if( sqls != null){
            Iterator it = sqls.iterator();
            while (it.hasNext()){
                Element runSqlEl = (Element)it.next();
                execOnDestDB(runSqlEl.getText());
            }
        }
	}
    /**********************************************************************************************
     * returns how many rows contain in the given src table
     **********************************************************************************************/
	protected long countRows(String tableName) throws SQLException{
        // The statement and result set are closed in finally blocks, even when the query fails.
        Statement stm = getConnector().getSrcCon().createStatement();
	    try{
	        String selectDataSQL = "SELECT COUNT(*) AS rowCount FROM "+tableName+';'; 
	        ResultSet rst = stm.executeQuery(selectDataSQL);
		    try{
		        if(rst.next()){
		            return rst.getLong("rowCount");
		        }
		    }finally{
		        if(rst != null) { rst.close(); }
		    }
	    }finally{
	        if (stm != null) { stm.close(); }
	    }
		// Reached only when the count query returns no row.
		return 0;
	}
    /**********************************************************************************************
     * imports data from src tables to dest tables
     **********************************************************************************************/
	protected void importData(Element tableEl) throws SQLException, InvalidFileFormatException, IOException{
        List mapDataList = tableEl.elements("map-data");
        if( mapDataList != null){
            String tableName = tableEl.attributeValue("name");
            // The count appears only in the progress header; rows are imported by reading the
            // whole table below, not by this number.
            long srcRowCount = countRows(tableName);
    	    printMessageLine("");
    	    printMessage("<b>"+tableName+"</b> ("+srcRowCount+" rows) -> ");
    	    Iterator it = mapDataList.iterator();
            while(it.hasNext()){
                Element mapDataEl = (Element)it.next();
        	    // Prints the target names separated by commas, with none after the last, e.g. two
        	    // targets a and b show as a, b.
        	    printMessage("<b>"+mapDataEl.attributeValue("dst") +"</b>" + (it.hasNext()?", ":"") );
    	    }
    	    printMessageLine("");
            it = mapDataList.iterator();
            while(it.hasNext()){
                Element mapDataEl = (Element)it.next();
                // A table is emptied just before the first map-data that targets it; a later
                // map-data with the same dst keeps the rows already inserted.
                clearTableOnce(mapDataEl.attributeValue("dst"));
                Statement stm = getConnector().getSrcCon().createStatement();
    		    try{
        		    // The full source table is queried again for each map-data element, so a table
        		    // with two map-data entries is read twice.
        		    String selectDataSQL = "SELECT * FROM "+tableEl.attributeValue("name")+';'; 
        		    ResultSet rst = stm.executeQuery(selectDataSQL);
        		    try{
        		        long importedCount = 0;
        		        while(rst.next()){
        		            if( importRow(rst, tableEl, mapDataEl) ){
        		                importedCount++;
        		            }
        		        }
        	    	    printMessageLine(mapDataEl.attributeValue("dst")+" - imported OK : "+importedCount+" rows");
        		    }finally{
        		        if(rst != null) { rst.close(); }
        		    }
    		    }finally{
    		        if (stm != null) { stm.close(); }
    		    }
            }
        } else {
            throw new InvalidFileFormatException("No \"map-data\" elements specified");
        }
	}

    /**
     * Errors are logged and passed on to the caller, so they are not confused with an update
     * that matched nothing.
     */
    protected int execOnDestDB(String sql) throws SQLException{
		// Logs each SQL string at debug level and returns the update count, e.g. 1 for a
		// single-row INSERT; on SQLException it logs at error level and rethrows, and the
		// statement is closed either way.
		Statement stm = getConnector().getDstCon().createStatement();
		try{
		    getLog().debug("SQL: "+sql);
		    int res = stm.executeUpdate(sql);
		    getLog().debug("Records affected: "+res);
		    return res;
		}catch(SQLException sqle){
		    getLog().error("Got exception: ",sqle);
		    throw sqle;
		}finally{
		    if (stm != null) { stm.close(); }
		}
    }
	public Writer getWriter() {
		return writer;
	}
	public void setWriter(Writer writer) {
		this.writer = writer;
	}
	
	/**
	 * Keyed by table name and checked only for presence; it lives as long as this Importer, so a
	 * second startImport on the same instance does not clear the tables again.
	 */
	protected Map clearedTables = new HashMap();
	protected void clearTableOnce(String tableName) throws SQLException{
	    if(clearedTables.get(tableName)==null){
	        execOnDestDB("DELETE FROM "+tableName+';');
	        clearedTables.put(tableName, tableName);
	    }
	}
}
