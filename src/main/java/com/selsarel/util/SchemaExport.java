/*
 * Generates drop and create DDL from a Hibernate Configuration and its dialect, can print each
 * statement to standard output, and when exporting runs them over a connection from a provider
 * built from the dialect defaults overlaid with the configuration properties. create runs the drop
 * script and then the create script, while drop runs only the drop script. Create statements can
 * get a MySQL ENGINE suffix, and the static helpers connect, run and withTableType are shared with
 * SchemaUpdate.
 */
package com.selsarel.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.connection.ConnectionProvider;
import net.sf.hibernate.connection.ConnectionProviderFactory;
import net.sf.hibernate.dialect.Dialect;

import org.apache.log4j.Category;

/**
 * Drops and creates the tables of a Hibernate configuration, like hbm2ddl's SchemaExport, but can
 * give every created table a MySQL table type (engine).
 */
public class SchemaExport
{
	private static final Category log = LogUtils.getLog(SchemaExport.class);

	private Configuration cfg;
	private String tableType;

	public SchemaExport(Configuration cfg)
	{
		this.cfg = cfg;
	}

	/** null leaves the tables as the database makes them */
	public SchemaExport setMysqlTableType(String tableType)
	{
		this.tableType = tableType;
		return this;
	}

	public void create(boolean script, boolean export) throws HibernateException
	{
		execute(script, export, true);
	}

	public void drop(boolean script, boolean export) throws HibernateException
	{
		execute(script, export, false);
	}

	private void execute(boolean script, boolean export, boolean create) throws HibernateException
	{
		Dialect dialect = Dialect.getDialect(cfg.getProperties());
		String[] dropSQL = cfg.generateDropSchemaScript(dialect);
		// drop passes an empty array, so the second run call does nothing.
		String[] createSQL = create
				? withTableType(cfg.generateSchemaCreationScript(dialect), tableType) : new String[0];
		// With export false no provider or connection is opened, and run then only prints the
		// statements when script is true.
		ConnectionProvider cp = export ? connect(cfg, dialect) : null;
		try {
			Connection c = cp == null ? null : cp.getConnection();
			try {
				// Pending work is committed and autocommit turned on, so each DDL statement takes
				// effect on its own, whatever the statements around it do.
				if (c != null && !c.getAutoCommit()) {
					c.commit();
					c.setAutoCommit(true);
				}
				// drops fail for tables that do not exist yet: only logged
				run(c, dropSQL, script, false);
				// Failed creates are logged at error level, failed drops only at debug.
				run(c, createSQL, script, true);
			} finally {
				if (c != null) cp.closeConnection(c);
			}
		} catch (SQLException e) {
			throw new HibernateException("schema export unsuccessful", e);
		} finally {
			// The provider is closed after its connection is returned, on success and on failure.
			if (cp != null) cp.close();
		}
	}

	static ConnectionProvider connect(Configuration cfg, Dialect dialect) throws HibernateException
	{
		Properties props = new Properties();
		props.putAll(dialect.getDefaultProperties());
		// Added after the dialect defaults, so any configuration property overrides the default of
		// the same name.
		props.putAll(cfg.getProperties());
		return ConnectionProviderFactory.newConnectionProvider(props);
	}

	/**
	 * Runs each statement (when c is not null); a failing statement is logged and skipped.
	 */
	static void run(Connection c, String[] sql, boolean script, boolean reportErrors) throws SQLException
	{
		Statement st = c == null ? null : c.createStatement();
		try {
			for (int i = 0; i < sql.length; i++) {
				if (script) System.out.println(sql[i]);
				// Without a statement the loop still prints, so a script-only run lists every
				// line.
				if (st == null) continue;
				try {
					st.executeUpdate(sql[i]);
				} catch (SQLException e) {
					// A failure does not stop the loop; reportErrors only picks the log level.
					if (reportErrors) log.error("Unsuccessful: " + sql[i] + ": " + e.getMessage());
					else log.debug("Unsuccessful: " + sql[i] + ": " + e.getMessage());
				}
			}
		} finally {
			if (st != null) st.close();
		}
	}

	static String[] withTableType(String[] sql, String tableType)
	{
		if (tableType == null) return sql;
		for (int i = 0; i < sql.length; i++) {
			// The check ignores case; with tableType InnoDB, "create table foo (...)" becomes
			// "create table foo (...) ENGINE=InnoDB". The array is changed in place and returned.
			if (sql[i].toLowerCase().startsWith("create table")) {
				sql[i] = sql[i] + " ENGINE=" + tableType;
			}
		}
		return sql;
	}
}
