/*
 * Checks the JNDI setup form. Both fields must be non-empty. Then jndiURL is looked up in the
 * initial context as a DataSource, and one connection is opened and closed to prove it works.
 * Failures are added as global errors instead of field errors. A failed lookup gets one code and a
 * refused connection gets another.
 */
package com.selsarel.setup.validators;

import com.selsarel.setup.commands.JndiSetupCommand;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class JndiValidator implements Validator {

	public boolean supports(Class clazz) {
		if(clazz.equals(com.selsarel.setup.commands.JndiSetupCommand.class))
			return true;
		else
			return false;
	}
	
	public void validate(Object obj, Errors errors) {
		JndiSetupCommand jndiCommand = (JndiSetupCommand) obj;
		String emptyCode = "setupErrors.emptyJNDIField";
		String emptyMessage = "This value must not be empty";
		ValidationUtils.rejectIfEmpty(errors, "dbType", emptyCode, emptyMessage);
		// dbType is only checked for presence and is not used further.
		ValidationUtils.rejectIfEmpty(errors, "jndiURL", emptyCode, emptyMessage);
		
		if(errors.hasErrors())
			return;
		
		// Else let's perform the actual JNDI lookup:
		try {
			Context initCtx = new InitialContext();
			// Enumeration for testing and debugging:
	        NamingEnumeration names = initCtx.listBindings("java:comp/env");
	        // Bindings under java:comp/env are printed to stdout. If listing them throws a
	        // NamingException, it is reported as a failed lookup even when jndiURL itself would
	        // resolve.
	        while (names.hasMoreElements()) {
	            Binding bound = (Binding)names.next();
	            System.out.println("Name: " + bound );
	        }
			DataSource ds = (DataSource) initCtx.lookup(jndiCommand.getJndiURL());
			// See if the datasource returns a valid connection!
			Connection con = ds.getConnection();
			// Only getting a connection matters, so it is closed at once.
			if(con != null)
				con.close();
		} catch(NamingException ne) {
			String errMessage = new StringBuffer("JNDI Lookup unsuccessful. Message: '").append(ne.getLocalizedMessage()).append('\'').toString();
			errors.reject("setupError.JNDIURLNotFound", errMessage);
		} catch(SQLException se) {
			String errMessage = new StringBuffer("JNDI Datasource found, but the connection was refused. Message: '").append(se.getLocalizedMessage()).append('\'').toString();
			errors.reject("setupError.JNDISQLConnectionFailure", errMessage);
		}
	}

}
