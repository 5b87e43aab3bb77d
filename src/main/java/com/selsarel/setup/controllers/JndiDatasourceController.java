/*
 * Runs the database-setup step that connects through an app-server JNDI datasource. Rendering the
 * form lists the names bound under java:comp/env/jdbc. Lookup failures become form errors and a
 * noJndiSources flag, so the page still renders. Submitting applies the chosen datasource and
 * database type to the shared Hibernate configuration and Params, starts Hibernate and creates the
 * schema.
 */
package com.selsarel.setup.controllers;

import com.selsarel.setup.HibernateConfigurator;
import com.selsarel.setup.commands.JndiSetupCommand;
import com.selsarel.util.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Captures user-prompts to connect to a JNDI datasource.
 *
 */
public class JndiDatasourceController extends AbstractDatabaseController {

    /**
     * Obtain  JNDI sources supplied by the runtime app server
     */
    @Override
    protected ModelAndView showForm(
        HttpServletRequest request,
        HttpServletResponse response,
        BindException errors
        ) throws Exception {

        Map model = new HashMap();
        model.put("currentPage", "database");
        model.put("resellerInfo", getResellerInfo());
        try {
            // A lookup failure does not abort rendering; the catches below turn it into a flag and
            // an error.
            List jndiList = this.buildJNDIList();
            model.put("jndiList",jndiList);
        } catch (NamingException ne) {
            model.put("noJndiSources", Boolean.TRUE);
            // A missing initial context, whether thrown directly or wrapped as the cause, gets the
            // fixed "not configured" message; other naming errors carry their own message.
            if (ne instanceof NoInitialContextException || ne.getCause() instanceof NoInitialContextException) {
                errors.reject("setupError.NoJNDI","JNDI sources are not configured");
            } else {
                errors.reject("setupError.NoJNDI", "Error looking up JNDI sources:" + ne.getMessage() );
            }
        } catch (Throwable th) {
            // Anything other than a NamingException is reported against the jndiURL field rather
            // than as a global error.
            model.put("noJndiSources", Boolean.TRUE);
            errors.rejectValue("jndiURL","nojndi0","No JNDI sources configured");
        }
        // Database types are added whatever the lookup outcome, so the form can always offer them.
        model.put("databaseServers", this.getHibConfig().getTargetDatabases());

        System.out.println( "showForm - View: " + getFormViewName() + "Error Count: " + errors.getErrorCount() );
        return this.showForm(request, errors, this.getFormViewName(), model);
    }

    /**
     *
     * @return a list of JNDI database contexts published by the app server
     */
    protected List buildJNDIList() throws NamingException {

        Context ctx = new InitialContext();
        String context = "java:comp/env/jdbc";
        // Listing a context that is not bound throws a NamingException, which showForm catches.
        NamingEnumeration enumeration = ctx.list(context);
        List bindingNames = new ArrayList();

        int i = 0;
        while (enumeration.hasMoreElements()) {
            NameClassPair pair = (NameClassPair) enumeration.nextElement();
            String name;
            // Relative names are prefixed with the context, e.g. "myDS" becomes
            // "java:comp/env/jdbc/myDS"; absolute names are kept as they are.
            if (pair.isRelative()) {
                name = (new StringBuffer())
                    .append( context )
                    .append( '/' )
                    .append( pair.getName() ).toString();
            } else {
                name = pair.getName();
            }
            bindingNames.add(name);
            i++;
        }

        return bindingNames;
    }

    @Override
    protected void setupDB(Object command) throws Exception {
        // Any command that is not a JndiSetupCommand fails here with a ClassCastException.
        JndiSetupCommand jndiCommand = ( JndiSetupCommand ) command;
        HibernateConfigurator hibConf = getHibConfig();
        hibConf.setTargetDB(jndiCommand.getDbType());
        // The target database is set before the "jndi" file is read, and the JNDI URL is applied
        // afterwards, so the URL lands in what was read before it is saved.
        hibConf.readFile( "jndi" );
        hibConf.setJNDIProperties(jndiCommand.getJndiURL());
        hibConf.save();
        System.out.println("Config file written to disc");

        Params params = Params.getInstance();
        // The database type is stored in Params before Hibernate is configured from that same
        // Params instance.
        params.setDBType(jndiCommand.getDbType());
        params.store();
        getHibConfig().configureHibernate(params);

        String dsurl = getHibConfig().getProperty("connection.datasource");
        System.out.println("Hibernate Started successfully at: " + dsurl );
        // Create the schema
        getHibConfig().createDB();
    }

}
