package com.selsarel.util;

import java.sql.Connection;
import java.sql.SQLException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.connection.ConnectionProvider;
import net.sf.hibernate.dialect.Dialect;
import net.sf.hibernate.tool.hbm2ddl.DatabaseMetadata;

/**
 * Adds the tables and columns a Hibernate configuration lacks in the database, like hbm2ddl's
 * SchemaUpdate, with an optional MySQL table type for new tables.
 */
public class SchemaUpdate
{
	private Configuration cfg;
	private String tableType;

	public SchemaUpdate(Configuration cfg)
	{
		this.cfg = cfg;
	}

	/** null leaves new tables as the database makes them */
	public SchemaUpdate setMysqlTableType(String tableType)
	{
		this.tableType = tableType;
		return this;
	}

	/**
	 * Always connects, because the update script is worked out from the current database metadata.
	 */
	public void execute(boolean script) throws HibernateException
	{
		Dialect dialect = Dialect.getDialect(cfg.getProperties());
		ConnectionProvider cp = SchemaExport.connect(cfg, dialect);
		try {
			Connection c = cp.getConnection();
			try {
				// Pending work is committed so each statement then commits on its own.
				if (!c.getAutoCommit()) {
					c.commit();
					c.setAutoCommit(true);
				}
				String[] sql = cfg.generateSchemaUpdateScript(dialect, new DatabaseMetadata(c, dialect));
				// Only create table statements get the engine. A failing statement is logged as an
				// error and skipped.
				SchemaExport.run(c, SchemaExport.withTableType(sql, tableType), script, true);
			} finally {
				cp.closeConnection(c);
			}
		} catch (SQLException e) {
			throw new HibernateException("schema update unsuccessful", e);
		} finally {
			cp.close();
		}
	}
}
