/*
 * Validates the email setup form in stages. First it checks that the three fields are present.
 * Then it opens an HTTP connection to the site URL and connects an SMTP transport to the mail
 * host. Only if both of these pass does it send a test message to the admin address.
 * validateSMTPServer stores the mail Session in a field that validateEmailAddress then reuses, so
 * they must run in that order, and one instance carries that state from one call to the next. The
 * test message's subject and body come from the setters.
 */
package com.selsarel.setup.validators;

import com.selsarel.setup.commands.EmailSetupCommand;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class EmailSetupValidator implements Validator {

	/**
	 * Body text of the test message; it is set through setEmailTestMessage.
	 */
	private String emailTestMessage;
	
	private String emailSubject;

	private Transport trans;

	/**
	 * Written by validateSMTPServer and read by validateEmailAddress to build the test message.
	 */
	private Session session;
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.validation.Validator#supports(java.lang.Class)
	 */
	public boolean supports(Class classType) {
		// Only the EmailSetupCommand command object is supported
		if (classType.equals(com.selsarel.setup.commands.EmailSetupCommand.class))
			return true;
		else
			return false;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.validation.Validator#validate(java.lang.Object,
	 *      org.springframework.validation.Errors)
	 */
	public void validate(Object command, Errors errors) {
		// A null command still casts, so the null check below catches it.
		EmailSetupCommand ems = (EmailSetupCommand) command;
		if (ems == null) {
			errors.reject("error.not-specified", "Form Values Not Found.");
			return;
		}

		// rejectIfEmpty rejects null or zero-length values, but a value of only spaces passes.
		ValidationUtils.rejectIfEmpty(errors, "smtpURL", "SMTP_URL_REQUIRED", "Please enter the address of your SMTP Server");
		ValidationUtils.rejectIfEmpty(errors, "domainName", "DOMAIN_NAME_REQUIRED", "Please enter a Domain Name for the local server");
		ValidationUtils.rejectIfEmpty(errors, "adminEmailAddress", "ADMIN_EMAIL_ADDRESS_REQUIRED", "Please enter an email address");

		// Returning here keeps the network checks from running on missing input. It also
		// guarantees the three values used below are non-null.
		if (errors.getErrorCount() > 0)
			return;
		
		// We don't want to validate the email address if there are other errors also, as it requires a valid SMTP server and a working Hostname
		validateHostName(ems.getDomainName(), errors);
		// The SMTP check runs even if the host check failed, so both errors can be reported
		// together. The send test runs only when neither added an error.
		validateSMTPServer(ems.getSmtpURL(), errors);
		if(errors.getErrorCount() < 1)
			validateEmailAddress(ems.getAdminEmailAddress(), errors);
	}


	private final void validateHostName(String hostName, Errors errors) {
		
		System.out.println(new StringBuffer("HostName set to: ").append(hostName).toString());
		// Users of the system won't be able to access it otherwise: 
		if(hostName.indexOf("localhost") == -1 && hostName.indexOf("127.0.0.1") == -1) {
			if(!hostName.startsWith("http://")) {
				errors.rejectValue("domainName", "setupErrors.URLmustStartHTTP", "URL must begin with 'http://'");
			} else {
				// Try to make a connection to the http server:
				try {
					// The more specific catches must stay ahead of IOException:
					// MalformedURLException, ConnectException and UnknownHostException all extend
					// it.
					checkHttpURL(hostName);
				} catch (MalformedURLException mue) {
					mue.printStackTrace();
					errors.rejectValue("domainName", "setupErrors.badURL", new StringBuffer("The URL submitted was badly formed: ").append(mue.getLocalizedMessage()).toString());
				} catch (ConnectException ce) {
					ce.printStackTrace();
					errors.rejectValue("domainName", "setupErrors.ConnectionRefused", new StringBuffer("The URL submitted resolved to valid host, but the connection was rejected. Incorrect port number? ").append(ce.getLocalizedMessage()).toString());
				} catch (UnknownHostException uhe) {
					uhe.printStackTrace();
					errors.rejectValue("domainName", "setupErrors.UnknownHost", new StringBuffer("The Host computer described by this URL could not be found: ").append(uhe.getLocalizedMessage()).toString());
				} catch (IOException ioe) {
					ioe.printStackTrace();
					errors.rejectValue("domainName", "setupErrors.ConnectionProblem", new StringBuffer("There was a problem trying to connect to the URL: ").append(ioe.getLocalizedMessage()).toString());					
				}
			}// end of else (hostName begins with http)
		}
		else {
			System.out.println("HostName rejected - localhost");
			errors.rejectValue("domainName", "setupErrors.localhostUsed", "Setting the URL to localhost or 127.0.0.1 will prevent users of other computers from accessing the system. Try the machine name if operating on an internal network.");
		}// localhost used
	}
	
	
	/**
	 * Attempts to test against the SMTP email server, and if successful, stores a reference to the session so that we can validate an email address via the mail credentials.
	 */
	private final void validateSMTPServer(String smtpServer, Errors errors) {
		Properties mailProps = new Properties();
		mailProps.setProperty("mail.transport.protocol", "smtp");
		mailProps.setProperty("mail.smtp.host", smtpServer);
		
		// getInstance builds a new Session from these properties on each call instead of using the
		// shared default session.
		session = Session.getInstance(mailProps);
		
		try {
			trans = session.getTransport();
			// With no arguments, connect uses the mail.smtp.host property set above.
			trans.connect();
			if (trans.isConnected()) {
				System.out.println("Connected to SMTP Server");
			}
			
			// Only the session is kept. The transport served only to prove that a connection could
			// be made.
			trans.close();
		} catch (NoSuchProviderException nse) {
			nse.printStackTrace();
			errors.rejectValue("smtpURL", "setupErrors.NoSMTPSupport", "No provider was found for SMTP transport");
		} catch (MessagingException me) {
			me.printStackTrace();
			errors.rejectValue("smtpURL", "setupErrors.NoSMTPConnection", new StringBuffer("Couldn't connect to the SMTP Server: ").append(me.getLocalizedMessage()).toString());
		}
	}
	

	private final void validateEmailAddress(String email, Errors errors) {
		try {
			// The address is both sender and recipient. Any Throwable becomes a field error, from
			// a parse failure in the InternetAddress constructor or validate to a send failure.
			MimeMessage mess = new MimeMessage(session);
			mess.setSubject(emailSubject);
			mess.setText(emailTestMessage);
			InternetAddress toAddr = new InternetAddress(email);
			toAddr.validate();
			mess.setFrom(toAddr);
			mess.setRecipient(Message.RecipientType.TO, toAddr);
			// The static send opens its own connection using the message's session properties.
			Transport.send(mess);
		}
		catch (Throwable t) {
			t.printStackTrace();
			errors.rejectValue("adminEmailAddress", "setupErrors.BadEmailAddress", new StringBuffer("This email address was rejected: ").append(t.getLocalizedMessage()).toString());
		}
	}

	
	private final void checkHttpURL(String domainName) throws MalformedURLException, IOException {
		URL installation = new URL(domainName);
		// openConnection alone does not touch the network; connect does. No response is read, so
		// any HTTP status counts as success.
		URLConnection localConnection = installation.openConnection();
		localConnection.connect();
	}



/**
 * @return Returns the emailSubject.
 */
public String getEmailSubject() {
    return emailSubject;
}

/**
 * @return Returns the emailTestMessage.
 */
public String getEmailTestMessage() {
    return emailTestMessage;
}

/**
 * @param value The emailSubject to set.
 */
public void setEmailSubject(String value) {
    emailSubject = value;
}

/**
 * @param value The emailTestMessage to set.
 */
public void setEmailTestMessage(String value) {
    emailTestMessage = value;
}


}
