/*
 * Builds the text of a SQL INSERT by collecting a comma-separated column list and a value list in
 * two buffers. addField and addValue return the query for chaining, and toString joins both lists
 * with the table name. Values become literals: null becomes NULL, a Date uses a fixed timestamp
 * format, and any other value is escaped and quoted.
 */
package com.selsarel.dataImport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

/*************************************************************************************************
 * This class allows to construct insert e.g.
 *  InsertQuery q = new InsertQuery("rapx_agents");
 *  q.addField("id").addValue(5).addField("name").addValue("...").addField("memo").addValue("...");
 *  System.out.println(q.toString());
 *************************************************************************************************/
public class InsertQuery {
	/**
	 * Shared by every instance; it writes a zero-padded year-month-day timestamp on a 24-hour
	 * clock.
	 */
	public static final SimpleDateFormat sqlDateTimeFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String tableName;
    protected StringBuffer fieldNames;
    protected StringBuffer fieldValues;
    
    public InsertQuery() {
        super();
        fieldNames = new StringBuffer();
        fieldValues = new StringBuffer();
    }
    public InsertQuery(String tableName) {
        this();
        this.tableName = tableName;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public InsertQuery addField(String fieldName){
        // A separator is added only when the buffer already holds text, so the first item has no
        // leading comma.
        if(fieldNames.length()>0){
            fieldNames.append(", ").append(fieldName);
        } else {
            fieldNames.append(fieldName);
        }
        return this;
    }
    
    public InsertQuery addValue(Object value){
        String val = formatValue(value);
        if(fieldValues.length()>0){
            fieldValues.append(", ").append(val);
        }else {
            fieldValues.append(val);
        }
        return this;
    }

    /**
     * Column and value counts are not compared; with nothing added, the result is INSERT INTO t ()
     * VALUES ();.
     */
    public String toString(){
        String sql = "INSERT INTO "+getTableName()+" ("+
            fieldNames.toString()+") VALUES ("+fieldValues.toString()+");";
        return sql;
    }
    
    public String sqlEscape(String s){
        // Single quotes and backslashes are each doubled, so O'Brien becomes O''Brien; a null
        // input yields an empty string.
        if (s == null){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<s.length();i++){
            if( s.charAt(i)=='\'' ){
                sb.append("''");
            } else if (s.charAt(i)=='\\'){
                sb.append("\\\\");
            }
            else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }
    
    protected String formatValue(Object val){
        if(val != null){
            // Date is checked first so that it is formatted as a timestamp rather than through its
            // toString.
            if(val instanceof Date){
                return "'"+sqlDateTimeFormat.format(val)+'\'';
            }
            return "'"+sqlEscape(val.toString())+'\'';
        }else {
            return "NULL";
        }
    }
    
    static Class cachedClass;
    protected static Category getLog(){
        Class c = cachedClass;
        if(c == null)
           c = cachedClass = InsertQuery.class;
        return Category.getInstance(c.getName());
    }
    
}
