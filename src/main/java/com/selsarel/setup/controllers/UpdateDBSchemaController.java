/*
 * Updates the target database's schema during setup. Hibernate is configured from the stored
 * parameters, the configured dialect is matched against the known target databases, and the
 * matching entry is selected before the schema update runs.
 */
package com.selsarel.setup.controllers;

import com.selsarel.setup.commands.UpdateDBSchemaSetupCommand;
import com.selsarel.setup.targetdbs.TargetDBData;
import com.selsarel.util.Params;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpdateDBSchemaController extends AbstractDatabaseController
{

	/** 
	 * Updates the schema of the configured target DB
	 */
	protected void setupDB(Object command) throws Exception {
		
		Params params = Params.getInstance();
		getHibConfig().readConfigFile(params);
		getHibConfig().configureHibernate(params);
		
		// The plain dialect key is tried first, and hibernate.dialect is used when it is empty or
		// missing.
		String dialect = getHibConfig().getProperty("dialect");
		if(dialect == null || dialect.equals(""))
			dialect = 	getHibConfig().getProperty("hibernate.dialect");

		Map targetDatabasesMap = getHibConfig().getTargetDatabases();
		if (targetDatabasesMap != null) {
			boolean dbFound = false;
			Set targetDatabases = targetDatabasesMap.entrySet();
			for (Iterator it=targetDatabases.iterator(); it.hasNext(); ) {
				Map.Entry e = (Map.Entry) it.next();
				TargetDBData tdb = (TargetDBData) e.getValue();
				// The first entry in map iteration order whose dialect class equals the dialect
				// string is selected.
				if (tdb.getDialectClass().equals(dialect)) {
					getHibConfig().setTargetDB((String) e.getKey());
					dbFound = true;
					break;
				}
			}
			if (!dbFound)
				throw new Exception("Can't find target database with dialect :'" + dialect + "'" +
						"\n(file: WEB-INF/setup-servlet.xml, bean: HibernateConfigurator, property: targetDatabases)");
		}
		else
			throw new Exception("No target databases configured (file: WEB-INF/setup-servlet.xml, bean: HibernateConfigurator, property: targetDatabases)");
		
		// the backup option is read but not acted on
		((UpdateDBSchemaSetupCommand)command).isBackupDB();
		// Runs only after a target database has been selected, since both exceptions above stop
		// setup before any schema change.
		getHibConfig().updateDBSchema();

	}
}
