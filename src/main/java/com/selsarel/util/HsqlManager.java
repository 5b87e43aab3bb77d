/*
 * Shuts down an embedded HSQLDB database through the current Hibernate session's JDBC connection,
 * only when Params reports the type "hsqldb".
 */
package com.selsarel.util;

import com.selsarel.HibernateUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class HsqlManager
{
	private final void runShutdown() throws SQLException, HibernateException
	{
		Session s = HibernateUtil.currentSession();
		if (s != null) {
			try {
				Connection con = s.connection();
				Statement st = con.createStatement();
				try {
					// The statement is closed before the session, and the session is closed even
					// if SHUTDOWN fails.
					st.executeQuery("SHUTDOWN");
				} finally {
					st.close();
				}
			} finally {
				s.close();
			}
		}
	}
	/**
	 * checks params to detect HSQLDB
	 * and performs shutdown of HSQLDB
	 * 
	 * @throws HibernateException
	 */
	public void shutdown() throws HibernateException
	{
		if ("hsqldb".equals(Params.getInstance().getDBType())) {
			try {
				runShutdown();
				System.out.println("HSQL Shutdown");
			} catch (SQLException se) {
				// SQL failures are printed, not thrown; a HibernateException still propagates.
				se.printStackTrace(System.out);
			}
		}
	}
}
