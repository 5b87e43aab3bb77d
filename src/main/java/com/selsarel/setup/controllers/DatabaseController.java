/*
 * JDBC database step for the wizard: it fills the shared HibernateConfigurator from the "jdbc"
 * template and the form's credentials, host and database name, then saves the config and records
 * the database type in Params. After that it starts Hibernate and creates the schema. Any
 * exception stops the remaining steps and reaches the superclass, which shows it on the form.
 */
package com.selsarel.setup.controllers;

import com.selsarel.setup.commands.JdbcSetupCommand;
import com.selsarel.util.Params;

/**
 *	A controller to handle JDBC database user-prompting and config data file creation.
 * <p />
 * The form handling is done by the superclass.
 *
 */
public class DatabaseController extends AbstractDatabaseController {

    protected void setupDB(Object setupCommand) throws Exception {
        JdbcSetupCommand command = (JdbcSetupCommand) setupCommand;
        String dbShortName = command.getDbtype();
        getHibConfig().setTargetDB(dbShortName);
        getHibConfig().readFile("jdbc");
        System.out.println("Template config read");
        getHibConfig().setProperty("connection.username", command.getUsername() );
        getHibConfig().setProperty("connection.password", command.getPassword() );

        getHibConfig().setVendorSpecificJdbcProperties(command.getHostname(), command.getDbname());

        System.out.println("Request parameters loaded");

        // The connection check is skipped only for "hsqldb"; every other type is checked before
        // save() writes the config.
        if(!"hsqldb".equals(dbShortName)) {
            getHibConfig().checkJdbcConnection();
        }
        getHibConfig().save();
        System.out.println("Config file written to disc");

        // The database type is stored in Params before those same Params are passed to
        // configureHibernate.
        Params params = Params.getInstance();
        params.setDBType(dbShortName);
        params.store();
        getHibConfig().configureHibernate(params);
        String url = getHibConfig().getProperty("connection.url");
        System.out.println("Hibernate Started successfully at: " + url );
        // Create the schema
        getHibConfig().createDB();
    }
}
