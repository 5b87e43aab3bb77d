package com.ixravex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * SQLProfiler -- logs sql executed through a prepared statement together
 * with the time spent executing it.
 *
 */
public class SQLProfiler //NOPMD
{
    //-------------------------------------------------------------------------------------------------------------

    //=============================================
    // Static Members
    //=============================================

    protected static Category   log = Category.getInstance(SQLProfiler.class.getName());

    //-------------------------------------------------------------------------------------------------------------

    /**
     * Executes the query and logs its sql and the time it took, in milliseconds.
     * @param stm statement to execute
     * @param sql sql text to log
     */
    public static ResultSet executeQuery(PreparedStatement stm, String sql) throws SQLException {
        // Only the executeQuery call is timed; reading the returned rows is not included.
        long start = System.currentTimeMillis();
        ResultSet rst = stm.executeQuery();
        long finish = System.currentTimeMillis();
        log.debug(sql);
        // The elapsed time is logged as a bare number of milliseconds on its own line, right after
        // the sql.
        log.debug(String.valueOf(finish - start));
        return rst;
    }

    /**
     * With wholeClass false the name must denote an array class, for example
     * "[Ljava.lang.String;", and the element type is returned; for other classes getComponentType
     * gives null.
     */
    static final Class classForName(final String name, boolean wholeClass)
    {
        try {
            Class __clss = Class.forName(name);

            if (!wholeClass) {
                __clss = __clss.getComponentType();
            }
            return __clss;
        } catch (final ClassNotFoundException e) {
            // A missing class is rethrown as an Error with the original exception as its cause, so
            // callers need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
