/*
 * Spring form controller that issues a signed license and e-mails it. showForm checks the session
 * login, then fills the model with the supplier's clients, default expiry strings and the default
 * template. processFormSubmission sends binding errors back to the form and otherwise calls
 * onSubmit. onSubmit validates the private key settings, picks an existing client or plans a new
 * one, signs the license and renders the Velocity e-mail. It then either returns the preview view
 * or commits: it creates the organisation and user if needed, sends the e-mails and records the
 * issue as a client comment. Each failure is rejected onto errors and the form is shown again.
 */
package com.selsarel.license.controllers;

import com.selsarel.Role;
import com.selsarel.actions.ClientActions;
import com.selsarel.da.ClientComment;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.GmtOffset;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.license.License;
import com.selsarel.license.LicenseException;
import com.selsarel.license.LicenseKeyManager;
import com.selsarel.license.Utils;
import com.selsarel.license.commands.CertificateRequestCommand;
import com.selsarel.util.Params;
import com.selsarel.util.SelectionRange;
import com.selsarel.web.SessionUtils;
import com.selsarel.web.supplier.SupplierUtils;

import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;

public class CertificateManagerController extends AbstractFormController {
	
	private String emailSubject;
	private String previewView;
	private String formView;
	/**
	 * Default template offered to the form as "defaultTemplate"; the template actually rendered is
	 * the one submitted in the command.
	 */
	private String messageTemplate;
	List emailReceipients;
	/**
	 * Target of the redirect sent when the session fails Utils.isValidLogin.
	 */
	private String redirectLoginURL;
	private String confirmationView;

	/**
	 * @inheritDoc
	 */
	protected ModelAndView showForm(HttpServletRequest request, HttpServletResponse response, BindException errors)
			throws Exception	{
		
		//redirect if not logged in
		if(!Utils.isValidLogin(request.getSession(), errors)) {
			// An expires value of 0 marks the response as already expired, so it is not reused
			// from a cache.
			response.addHeader("expires", "0");
			response.sendRedirect(getRedirectLoginURL());
			return null;
		}
			
		HashMap model = new HashMap();
		
		model.put("clients",getClientList(request));
		addDates(model);
		// The command object bound by the framework is passed back, so the view can redisplay what
		// was entered.
		CertificateRequestCommand certReq = (CertificateRequestCommand) errors.getTarget();
		model.put("defaultTemplate", getMessageTemplate());
		model.put("certReq",certReq);
		return showForm(request, errors, getFormView(), model);
	}
	
	protected List getClientList(HttpServletRequest request) throws Exception {
		Organisation supplier =
			SupplierUtils.getSupplier(request).getSupplier();
		SelectionRange sr = new SelectionRange();
		
		// A 1000-row range is set before the request's range settings are loaded into it; the
		// range is then passed to the supplier's client lookup.
		sr.setRangeLength(1000);
		sr.load(request);
		
		return supplier.getClientsStartingFrom(null, "0", "Name", true, sr);
	}
	
	/**
	 * Puts three expiry choices in the model: one month, one year and ten years from now. Each is
	 * the first 11 characters of Date.toGMTString, which are the day, month abbreviation and year;
	 * a one-digit day leaves a trailing space. The deprecated Date setters are lenient, so adding
	 * a month in December rolls into January of the next year. A day missing from the next month,
	 * such as the 31st, rolls into the month after.
	 */
	private final void addDates(HashMap model) {
		Date today = new Date();
		Date oneYear = new Date();
		oneYear.setYear(today.getYear()+1);
		Date oneDecade = new Date();
		oneDecade.setYear(today.getYear()+10);
		Date oneMonth = new Date();
		oneMonth.setMonth(today.getMonth()+1);
		model.put("year",oneYear.toGMTString().substring(0,11));
		model.put("decade",oneDecade.toGMTString().substring(0,11));
		model.put("month",oneMonth.toGMTString().substring(0,11));
	}

	protected ModelAndView processFormSubmission(HttpServletRequest request,
			HttpServletResponse response,
			Object command,
			BindException errors) throws Exception {
				
				if (errors.hasErrors()) {
					logger.debug("Data binding errors: " + errors.getErrorCount());
					System.out.println("There are errors");
					//reject binding (and return to showForm)
					return showForm(request, response, errors);
				} else {
					
					logger.debug("No errors -> processing submit");
					
					//everything good; execute onSubmit
					return onSubmit(request, response, command, errors);
				}
			}
	
	protected String velocityParse(CertificateRequestCommand certReq, License license) throws Exception {
		//render the e-mail template
		StringWriter writer = new StringWriter();
		// A new engine is built and initialised on each call; the secure uberspector restricts
		// which classes and methods templates may reach.
		VelocityEngine engine = new VelocityEngine();
		engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.SimpleLog4JLogSystem");
		engine.setProperty("runtime.log.logsystem.log4j.category", "com.selsarel");
		engine.setProperty("runtime.introspector.uberspect", "org.apache.velocity.util.introspection.SecureUberspector");
		engine.init();
		VelocityContext context = new VelocityContext();
		// Templates can use $licenseeContact, $licenseText, $fromAddress and $license.
		context.put("licenseeContact", certReq.getLicenseeContact());
		try {
			String formattedText = license.getFormattedLicenseText();
			context.put("licenseText", formattedText);
		} catch (LicenseException le) {
			throw le;
		}
		context.put("fromAddress", certReq.getEmailFrom());
		context.put("license",license);
		// The submitted template text is evaluated, not the configured default; "LicenseEmail"
		// names it in log and error messages.
		engine.evaluate(context, writer, "LicenseEmail", certReq.getMessageTemplate());
		return writer.toString();
	}

	protected void signLicense(License license, Params params, Role role, CertificateRequestCommand certReq, String clientName) throws LicenseException {

		LicenseKeyManager keyManager = new LicenseKeyManager(params.getPrivateKeyStorePath());
		keyManager.setCertAlias(params.getPrivateKeyAlias());
		keyManager.setKeyStorePassword(params.getPrivateKeyStorePassword());
		keyManager.setKeyPassword(params.getPrivateKeyPassword());
		System.out.println("trying");
		// The key store is loaded with the alias and passwords set above, and must be loaded
		// before sign is called.
		keyManager.loadKeyStore();
		
		// The limits and expiry come from the raw form strings: Integer.valueOf parses the counts
		// and the deprecated Date(String) parser reads the expiry.
		license.setLicenceeName( clientName );
		license.setMaxSupplierUsers(Integer.valueOf( certReq.getMaxSuppliers() ));
		license.setMaxClientUsers(Integer.valueOf( certReq.getMaxClients() ));
		license.setExpirationDate(new Date( certReq.getExpiryDate() ));

		// The core properties are validated after all four are set and before signing.
		license.validateCoreProps();
		System.out.println( license.getLicenseData() );
		keyManager.sign(license);
		System.out.println("signed");
	}

	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors)
		throws Exception	{
				
				CertificateRequestCommand certReq = (CertificateRequestCommand) command;
				
				//redirect if not logged in
				if(!Utils.isValidLogin(request.getSession(), errors)) {
					response.addHeader("expires", "0");
					response.sendRedirect(getRedirectLoginURL());
					return null;
				}
				
		Params params = Params.getInstance();
		if(!validateParams(params, errors)) {
			return showForm(request, response, errors);
		}
		
		Role role = SessionUtils.getRole(request.getSession());
		Map model = new HashMap();
		ClientOrganisation client = null;
						
		//org either in the db or we create it
		boolean bCreateOrg = false;
			// A new organisation is planned only when no client was chosen (selection -1) and a
			// licensee name was typed; otherwise the selection is looked up.
			if (!"".equals( certReq.getLicenseeName().trim())
				&& certReq.getClientSelection() == -1 )
				bCreateOrg = true;
		String clientName = certReq.getLicenseeName();
		if (!bCreateOrg) {
			try {
				// For an existing client, the organisation's stored name replaces the typed
				// licensee name in the license.
				client = role.getHostOrg().getClientOrg( certReq.getClientSelection() );
				clientName= 
					client.getOrg().getName();
			} catch (HibernateException he) {
				errors.reject(
					"licensingError.CannotGetClientOrg",
					"Cannot get client ID. Error message: " + he.getMessage());
				he.printStackTrace();
				return showForm(request, response, errors);
			}
		}

		//Do the licensing stuff
		License license = new License();
		try {
			// Signing runs before this controller creates any organisation, user, e-mail or
			// comment.
			signLicense(license, params, role, certReq, clientName);
			model.put("license", license);
		} catch(LicenseException le) {
			errors.reject("licensingError","There was a problem with licensing certificates: " + le.getMessage());
			le.printStackTrace();
			return showForm(request, response, errors);
		}
		//Parse the velocity template
		String velocityOutput;
		try{
			velocityOutput = velocityParse(certReq, license);
			// At preview time no user exists yet, so the note shows the literal PASSWORD. The
			// loginURL session attribute is the one CertificatePasswordController stores.
			model.put("emailText",velocityOutput + (bCreateOrg ? 
			   clientAndUserNote(clientName,certReq.getLicenseeContact(),"PASSWORD", (String)request.getSession().getAttribute("loginURL")) :
			   ""
			));
		} catch (Exception e) {
			e.printStackTrace();
			errors.reject("undefined", "Error whilst parsing VTL: " + e.getMessage());
			return showForm(request, response, errors);
		}
		//if we are previewing, forward onto the preview
		if(certReq.getPreview() != null && certReq.getPreview().equals("on")) {
			System.out.println("Going for a preview");
			return new ModelAndView(getPreviewView(),model);
		}
		//We are not previewing - perform the commit
		if(bCreateOrg) {
			try{
				// The organisation is created first because the new user is attached to its
				// organisation.
				client = addClientOrg(certReq, role.getHostOrg(), role);
				String randomPassword = addClientUser(client, certReq, role);
				model.put("randomPassword",randomPassword);
				// The note is rebuilt with the generated password and appended to the e-mail text,
				// so recipients receive the login details.
				velocityOutput += clientAndUserNote(certReq.getLicenseeName(),certReq.getLicenseeContact(),randomPassword, (String)request.getSession().getAttribute("loginURL"));
				model.put("emailText",velocityOutput);
			} catch (Exception e) {
				String ems = "An error occurred trying to create the new organisation: ";
				errors.reject("licensingError.UnableToAddOrg", ems + e.getMessage());
				e.printStackTrace();
				return showForm(request, response, errors);
			}
		}
		//send the emails and record the issue as a client comment
		try{
			// client is either the looked-up organisation or the one just created. The e-mail goes
			// out before the comment is saved, and a failure in either step returns to the form.
			sendLicenseEmails(certReq, velocityOutput);
			// The comment holds the issuer's login and organisation followed by the full e-mail
			// text, including any generated password.
			String comment =	"Issuer: " + role.getUser().getLogin() + '/' +
								role.getOrg().getName() +
								"\nEmail:\n" +
								velocityOutput;
			ClientComment clientComment =
				new ClientComment(client, role.getUser(), comment, new Date());
			ClientActions.addClientComment(clientComment, role);
		} catch(Exception e) {
			String erMess = "Unable to send email(s). Error message: "; 
			errors.reject("licensingError.CannotSendEmail",erMess+e.getMessage());
			return showForm(request,response,errors);
		}
		model.put("certReq",certReq);
		return new ModelAndView(getConfirmationView(),model); 
	}

	//string that is appended to velocity output, if 
	//we create a new client
	protected String clientAndUserNote(String orgName, String userName, String password, String loginUrl) {
		// Builds the lines appended for a new client: orgName Org1, userName u1 and password p1
		// give a "Created client organisation: Org1" line, then the username, password and URL
		// lines.
		return (new StringBuffer("\nCreated client organisation: "))
	    .append(orgName)
		.append("\nand user account:\nusername: ")
		.append(userName)
		.append("\npassword: ")
		.append(password)
		.append("\nURL: ")
		.append(loginUrl)
		.toString();
	}
	protected boolean validateParams(Params params, BindException errors) {
		boolean validParams = true;
		String errMessage = "";
		// Every setting is checked rather than stopping at the first one missing, so the form
		// reports all gaps at once.
		if(params.getPrivateKeyStorePath() == null) {
			validParams = false;
			errors.reject("licensingException.NoPrivateKeyPath","Path to private key store not set");
		}
		if(params.getPrivateKeyPassword() == null) {
			validParams = false;
			errors.reject("licensingException.NoPrivateKeyPassword","Private key password not set - keystore.privateKeyPassword");
		}
		if(params.getPrivateKeyStorePassword() == null) {
			validParams = false;
			errors.reject("licensingException.NoPrivateKeyStorePassword","keystore.privateKeyStorePassword not set");
		}
		if(params.getPrivateKeyAlias() == null) {
			validParams = false;
			errors.reject("licensingException.NoPrivateKeyAlias","keystore.privateKeyAlias not set");
		}

		return validParams;
	}

	protected void sendLicenseEmails(CertificateRequestCommand certReq, String messageText)
	throws Exception {
		//get email addresses, build the array
		String addresses = certReq.getEmailAddresses();
		// CR and LF are both delimiters and are not returned, so blank lines yield no entry:
		// "x\r\n\r\ny" gives two tokens.
		StringTokenizer tokenizer = new StringTokenizer(addresses,"\n\r",false);
		// The array is sized by countTokens before any token is consumed, so it matches the loop
		// exactly.
		InternetAddress[] emails = new InternetAddress[tokenizer.countTokens()];
		int index = 0;
		while(tokenizer.hasMoreTokens()) {
			// InternetAddress rejects a malformed line with an AddressException, which aborts
			// sending.
			emails[index++] = new InternetAddress(tokenizer.nextToken());
		}
		//send the email
		com.selsarel.email.Utils.composeAndSendMessage(
			emails,
			certReq.getEmailFrom(),
			getEmailSubject(),
			messageText,
			"text/plain");
	}
	
	protected String addClientUser(ClientOrganisation clientOrg, CertificateRequestCommand certReq, Role role)
		throws HibernateException, com.selsarel.Utils.InvalidInputException {
		
		//Save user
		User user = new User(clientOrg.getOrg());
		// The licensee contact becomes the new user's login.
		user.setLogin(certReq.getLicenseeContact());
		user.setGmt(GmtOffset.getDefault());
		// The password is a random long made non-negative and written in base 36, at most 13
		// characters. Math.abs leaves Long.MIN_VALUE negative, so that one value gives a leading
		// minus sign.
		SecureRandom random = new SecureRandom();
		long seed = random.nextLong();
		String randomPassword = Long.toString(Math.abs(seed),36);
		user.setPassword(randomPassword);
		user.setType(10);
		//Add client user
		ClientUser clientUser = new ClientUser(clientOrg, user);
		// The new client user is allowed to enter and approve requests and commit properties.
		clientUser.setEnterReqs(true);
		clientUser.setApproveReqs(true);
		clientUser.setCommitProps(true);
		
		ClientActions.addClientUser(clientUser, null, role);
		return randomPassword;
	}
	
	protected ClientOrganisation addClientOrg(CertificateRequestCommand certReq, Organisation supplier, Role role)
		throws Exception {
		//Create the organisation for the client
		Organisation org = new Organisation();
		// The new organisation takes the typed licensee name and the default GMT offset. It is
		// attached to the given supplier, which onSubmit passes as the role's host organisation.
		org.setName(certReq.getLicenseeName());
		org.setGmt(GmtOffset.getDefault());

		ClientOrganisation clientOrg = new ClientOrganisation();
		clientOrg.setOrg(org);
		clientOrg.setSupplier(supplier);
		ClientActions.addClient(clientOrg, role);
		return clientOrg;
	}

	public List getEmailReceipients() {
		return emailReceipients;
	}

	public void setEmailReceipients(List emailReceipients) {
		this.emailReceipients = emailReceipients;
	}

	public String getMessageTemplate() {
		return messageTemplate;
	}

	public void setMessageTemplate(String messageTemplate) {
		this.messageTemplate = messageTemplate;
	}

	public String getFormView() {
		return formView;
	}

	public void setFormView(String formView) {
		this.formView = formView;
	}

	public String getPreviewView() {
		return previewView;
	}

	public void setPreviewView(String previewView) {
		this.previewView = previewView;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getRedirectLoginURL() {
		return redirectLoginURL;
	}

	public void setRedirectLoginURL(String redirectLoginURL) {
		this.redirectLoginURL = redirectLoginURL;
	}

	public String getConfirmationView() {
		return confirmationView;
	}

	public void setConfirmationView(String confirmationView) {
		this.confirmationView = confirmationView;
	}

}
