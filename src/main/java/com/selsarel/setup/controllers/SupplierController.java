/*
 * Runs the setup wizard's organisation step, turning a bound SupplierInfoCommand into a supplier
 * organisation with its first user. It then replaces the supplier's status labels, request types
 * and priorities with injected defaults, stores the application parameters and starts background
 * threads. After that it creates an anonymous client organisation and user, adds default
 * categories and writes FAQ and forum settings. processFormSubmission drives createSupplier and
 * sends thrown exceptions or rejected errors back to the form view; otherwise it renders the
 * Success view. All defaults come from bean properties, and the helpers share the thread's
 * Hibernate session, which createSupplier closes when it ends.
 */
package com.selsarel.setup.controllers;

import com.selsarel.HibernateUtil;
import com.selsarel.SupplierUserRole;
import com.selsarel.Utils;
import com.selsarel.actions.CategoryActions;
import com.selsarel.actions.ClientActions;
import com.selsarel.actions.SupplierActions;
import com.selsarel.actions.UserActions;
import com.selsarel.customviews.Configuration;
import com.selsarel.da.Category;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.ClientUser;
import com.selsarel.da.GmtOffset;
import com.selsarel.da.ManagementData;
import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.SupplierData;
import com.selsarel.da.User;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;
import com.selsarel.i18n.TranslatorPool;
import com.selsarel.setup.ResellerInfo;
import com.selsarel.setup.WizardStep;
import com.selsarel.setup.commands.SupplierInfoCommand;
import com.selsarel.util.Params;
import com.selsarel.util.WebAppListener;
import com.selsarel.util.WelcomePageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractFormController;
import org.springframework.web.util.HtmlUtils;

public class SupplierController extends AbstractFormController
{
	/**
	 * When true, createSupplier stores the new supplier's id in Params as the single supplier
	 * before the parameters are saved.
	 */
	private boolean singleSupplier;
	
	/**
	 * Put into both the form's reference data and the success model under the key resellerInfo.
	 */
	private ResellerInfo resellerInfo;
	
	/**
	 * Serves both the first display and any redisplay with errors, always with the fixed view name
	 * OrganisationForm, after printing the binding errors to standard output.
	 */
	protected ModelAndView showForm(HttpServletRequest request,
									HttpServletResponse response, 
									BindException bindExc)
									throws Exception
	{
		System.out.println(bindExc.toString());
		return showForm(request, bindExc, "OrganisationForm");
	}
	
	protected ModelAndView processFormSubmission(HttpServletRequest request,
												 HttpServletResponse response,
												 Object command,
												 BindException errors)
												 throws Exception
	{						
		// Binding or validation errors stop the request here, before anything is persisted.
		if (errors.hasErrors())
			return showForm(request, response, errors);
		
		// This model is used only on the success path; every failure path goes back through
		// showForm instead.
		Map model = new HashMap();
		model.put("resellerInfo",this.getResellerInfo());
		SupplierInfoCommand supCom = (SupplierInfoCommand) command;
		
		try
		{
			// createSupplier can fail in two ways, by throwing or by rejecting an error without
			// throwing (missing FAQ or forum views), so both are handled below.
			createSupplier(supCom, errors);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The exception's localized message becomes the default text of a global error under
			// code setupErrors.SupplierError.
			errors.reject("setupErrors.SupplierError",
						  new StringBuffer("An error occured trying to create your organisation account: ")
		  						.append(e.getLocalizedMessage()).toString());
			return showForm(request,response,errors);
		}
		
		// Reached when createSupplier finished but recorded a rejection; by then the supplier,
		// users and categories have already been saved, and showing the form again does not remove
		// them.
		if (errors.hasErrors())
			return showForm(request,response,errors);
		
		//SUCCESS	
		model.put("NextURL",wizardStep.getSuccessPage());
		
		// Username and password are HTML-escaped before being joined into markup; a null value is
		// appended as the text null, because htmlText passes null through.
		model.put("SuccessMessage", new StringBuffer()
										.append(wizardStep.getSuccessMessage())
										.append("<p>Your login name is: ")
										.append(htmlText(supCom.getUsername()))
										.append("<br>Your password is: ")
										.append(htmlText(supCom.getPassword())).toString());
		
		return new ModelAndView("Success", model);
	}
	
	/**
	 * Null-tolerant wrapper around Spring's HtmlUtils.htmlEscape, which for example turns a&b into
	 * a&amp;b.
	 */
	private static String htmlText(String value)
	{
		return value == null ? null : HtmlUtils.htmlEscape(value);
	}
	
	/**
	 * Order matters here. The organisation must be saved before its labels, types and priorities
	 * are replaced, the session flush must come before startThreads, and categories and defaults
	 * rely on supplier data set up by addSupplier and updateSupplierWithSD. The replace helpers
	 * commit their own transactions, so a failure part-way leaves the earlier steps in place. The
	 * finally block closes the thread's session on every exit.
	 */
	protected void createSupplier (SupplierInfoCommand supCom, 
								   BindException errors)
								   throws HibernateException,Exception 
	{			
		try{
			//CREATE SUPPLIER
			//Supplier
			Organisation s = new Organisation();
			// An empty ManagementData is handed to addSupplier together with the injected default
			// supplier data.
			ManagementData smd = new ManagementData();
			
			//Copy the data into the organisation
			s.setName(supCom.getOrg_name());
			s.setEmail(supCom.getEmail_address());
			// Address and phone are set to empty strings instead of being left null.
			s.setAddress("");
			s.setPhone("");
			s.setGmt(GmtOffset.getDefault());
			
			//save organisation
			SupplierActions.addSupplier(s,smd,defaultSupplierData);
			
			//update labels for the supplier
			updateStatusLabels(s);
	
		
			//update supplier request types
			replaceRequestTypes(s);
			
			//update supplier priorities
			replacePriorities(s);
			
			//Update the template for this supplier
			new WelcomePageUtils().updateWelcomePageTemplate(defaultSupplierData, textForWelcomePage);			

			//User
			User su = new User();
			
			//copy the data into the user
			su.setLogin(supCom.getUsername());
			su.setFullName(supCom.getFullname());
			su.setGmt(GmtOffset.getDefault());
			su.setOrg(s);
			su.setType( 10 );
			su.setPassword(supCom.getPassword());
			su.setEmail(supCom.getEmail_address());
			// The first supplier user is given all four creation rights: categories, proposals,
			// users and clients.
			su.setCreateCategories(true);
			su.setCreateProposals(true);
			su.setCreateUsers(true);
			su.setCreateClients(true);		
			
			// save the user
			UserActions.addSupplierUser(su,null);
			
			// This role wraps the saved user and is the authority passed to the client, category
			// and supplier-data actions below.
			SupplierUserRole supRole = new SupplierUserRole( su );
			
			Params params = Params.getInstance();
			 
			// configure the single supplier if needed
			if(singleSupplier) {
											
				//Add to params the single supplier id.
				String supplierId = s.getId().toString();
				// The id is known only because addSupplier has already saved the organisation.
				params.setSingleSupplier( supplierId );

			}

			//initialise any language that's been added to i18n module
			WebAppListener.configureTranslatorPool(params);
	
			// The pool is fetched only after configureTranslatorPool has set it up from params,
			// and English is then imported into it.
			TranslatorPool pool = TranslatorPool.getPool();

			pool.importLanguage("en");

			// the saved org-user-suppdata data must be flushed before the threads start
			HibernateUtil.currentSession().flush();

			WebAppListener.startThreads();
			
			// The application is marked configured and stored only after the threads start, so if
			// startThreads throws, appConfigured is never set.
			params.setAppConfigured(true);
			
			params.store();			

			
			//create the client for the new supplier
			Organisation o = new Organisation();
			// The anonymous client organisation takes its name from the injected anonOrgName
			// property and has no email, address or phone set.
			o.setName(getAnonOrgName());
			o.setGmt(GmtOffset.getDefault());

			ClientOrganisation c = new ClientOrganisation();
			c.setOrg(o);
			c.setSupplier(s);		

			//save the client
			ClientActions.addClient(c,supRole);

			
			//create anonymous user account for the new client
			//User
			User u = new User(c.getOrg());
				
			//copy the data
			u.setLogin(this.getAnonUserName());
			u.setGmt(GmtOffset.getDefault());
			
			// ClientUser links the anonymous login to the client organisation and allows it to
			// enter requests.
			ClientUser cu = new ClientUser(c,u);
			cu.setEnterReqs(true);
			try {
				// add the user
				ClientActions.addClientUser(cu,null,supRole);
			}catch(Utils.InvalidInputException e) {
				// Should never arise as there is no password
			}				

			//add sd to supplier
			SupplierActions.updateSupplierWithSD(s,supRole,u);
			
		
			//.......add default categories for supplier
			Category root = s.getSupplierData().getRootCategory(); 		
			
			// Category positions follow the root's and the order of the configured list. For
			// example, three categories get positions 2, 3 and 4 under the supplier's root
			// category at 1.
			for (int i=0; i<categories.size(); i++)
			{
				// The configured Category objects are modified and saved as they are, so the
				// injected list holds the saved categories afterwards.
				Category c1 = (Category) categories.get(i);
				addCategory(c1,root.getPosition()+i+1,root,s,supRole);
		
			}

			// the supplier's default request category, priority and type (exception reports): the
			// first of each that this step created
			SupplierData sd = s.getSupplierData();
			// Each of the three configured lists must be non-empty, or get(0) throws
			// IndexOutOfBoundsException. The ids can be read only because the earlier saves
			// assigned them.
			sd.setDefaultRequestCategoryId(((Category) categories.get(0)).getId().toString());
			sd.setDefaultRequestPriorityId(((Priority) getDefaultPriorities().get(0)).getId().toString());
			sd.setDefaultRequestTypeId(((RequestType) getDefaultRequestTypes().get(0)).getId().toString());
			// Written after the categories exist, because the default category id comes from the
			// first saved category.
			HibernateUtil.safeUpdate(sd);

			// if Forum and FAQ configured, update defaults
			try{
				// If the forum step throws FileNotFoundException, the FAQ step is skipped too. The
				// failure becomes a global error instead of an exception, so processFormSubmission
				// redisplays the form.
				setupForumDefaults(s,params);
				setupFAQDefaults(s,params);
			}catch(FileNotFoundException fne)
			{
				System.out.println("CustomViews not found, FAQ & Forum not configured");
				errors.reject("setupErrors.NoCustomViews","The FAQ or Forum CustomViews are not present in this installation, so they have not been configured.");
			}

			}finally {
				// Closing here also ends the session that the replace and label helpers took from
				// HibernateUtil.currentSession.
				HibernateUtil.closeSession();
			}
	}	
	/**
	 * Starts from Configuration's default settings for the supplier, replaces root, default
	 * category, status, type and priority with the injected FAQ values, and saves them under
	 * customviews/faq in the WEB-INF path. The FAQ status code must be non-null, or intValue
	 * throws NullPointerException.
	 */
	protected void setupFAQDefaults( Organisation supplier, Params params ) throws HibernateException, IOException
	{
		Configuration conf = new Configuration();
		Configuration.SupplierSettings ss = conf.getDefaultSupplierSettings( supplier );
		
		ss.setRootCategory( supplier.getSupplierData().getRootCategory() );
		ss.setDefaultCategory( getDefaultFAQCategory() );
		ss.setDefaultRequestStatus( supplier.getRequestStatusByCode( getDefaultFAQRequestStatusCode().intValue() ) );
		ss.setDefaultRequestType( getDefaultFAQRequestType() );
		ss.setDefaultRequestPriority( getDefaultFAQRequestPriority() );
		
		conf.saveSupplierSettings( ss, new File ( new File ( params.getWebInfPath(), "customviews" ), "faq" ) );					
	}
	/**
	 * Works like setupFAQDefaults, using the forum values and the customviews/forum directory.
	 */
	protected void setupForumDefaults( Organisation supplier, Params params ) throws HibernateException, IOException
	{
		Configuration conf = new Configuration();
		Configuration.SupplierSettings ss = conf.getDefaultSupplierSettings( supplier );
		
		ss.setRootCategory( supplier.getSupplierData().getRootCategory() );
		ss.setDefaultCategory( getDefaultForumCategory() );
		ss.setDefaultRequestStatus( supplier.getRequestStatusByCode( getDefaultForumRequestStatusCode().intValue() ) );
		ss.setDefaultRequestType( getDefaultForumRequestType() );
		ss.setDefaultRequestPriority( getDefaultForumRequestPriority() );
		
		conf.saveSupplierSettings( ss, new File ( new File ( params.getWebInfPath(), "customviews" ), "forum" ) );			
	}
	/**
	 * Deletes every priority the supplier already has and saves the configured list in its place,
	 * with each one active. A HibernateException is rolled back and rethrown to the caller.
	 * A null configured list throws NullPointerException after
	 * the deletes.
	 */
	protected void replacePriorities( Organisation supplier ) throws HibernateException
	{	
		// The session is the one shared across createSupplier, so saved priorities remain attached
		// to it until createSupplier closes it.
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try
		{
			tx = s.beginTransaction();

			//	remove any default Priorities
			List old = Priority.getPriorities(supplier);
			Iterator iter = old.iterator();
			while (iter.hasNext())
				s.delete(iter.next());
			
			//	add the priorities configures in this setup
			iter = getDefaultPriorities().iterator();
			while (iter.hasNext())
			{
				Priority p = (Priority) iter.next();
				// The injected Priority instances themselves are bound to the supplier and saved,
				// which is how createSupplier can later read the first one's id.
				p.setSupplier(supplier);
				p.setActive(true);
				s.save(p);
			}
			
			tx.commit();
		}
		catch (HibernateException he)
		{
			if (tx != null)
				tx.rollback();
			throw he;
		}
	}
	/**
	 * Replaces request types in the same way priorities are replaced, with the same
	 * rollback-and-rethrow behaviour.
	 */
	protected void replaceRequestTypes(Organisation supplier) throws HibernateException
	{	
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try
		{
			tx = s.beginTransaction();

			//	remove any default request types
			List old = RequestType.getTypes(supplier);
			Iterator iter = old.iterator();
			while (iter.hasNext())
				s.delete(iter.next());
			
			//	add the request types configures in this setup
			iter = getDefaultRequestTypes().iterator();
			while (iter.hasNext())
			{
				RequestType rt = (RequestType) iter.next();
				// As with priorities, the injected RequestType instances are saved directly, and
				// the first one's id later becomes the supplier's default request type.
				rt.setSupplier(supplier);
				rt.setActive(true);
				s.save(rt);
			}
			
			tx.commit();
		}
		catch (HibernateException he)
		{
			if (tx != null)
				tx.rollback();
			throw he;
		}
	}
	/**
	 * Renames only the statuses whose configured label is non-null, looking each one up on the
	 * supplier by its status code. All renames share one transaction, and on HibernateException it
	 * is rolled back and createSupplier carries on.
	 */
	protected void updateStatusLabels(Organisation supplier) throws HibernateException
	{	
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try
		{
			tx = s.beginTransaction();

			RequestStatus rs;
			
			// client review status
			if (getClientReviewStatusLabel() != null)
			{
				rs = supplier.getRequestStatusByCode(RequestStatus.STATUS_CLIENT_REVIEW);
				rs.setName(getClientReviewStatusLabel());
				s.update(rs);
			}

			// supplier review status
			if (getSupplierReviewStatusLabel() != null)
			{
				rs = supplier.getRequestStatusByCode(RequestStatus.STATUS_SUPPLIER_REVIEW);
				rs.setName(getSupplierReviewStatusLabel());
				s.update(rs);
			}

			// unallocated status
			if (getUnallocatedStatusLabel() != null)
			{
				rs = supplier.getRequestStatusByCode(RequestStatus.STATUS_UNALLOCATED);
				rs.setName(getUnallocatedStatusLabel());
				s.update(rs);
			}

			// open status
			if (getOpenStatusLabel() != null)
			{
				rs = supplier.getRequestStatusByCode(RequestStatus.STATUS_OPEN);
				rs.setName(getOpenStatusLabel());
				s.update(rs);
			}

			// done status
			if (getDoneStatusLabel() != null)
			{
				rs = supplier.getRequestStatusByCode(RequestStatus.STATUS_DONE);
				rs.setName(getDoneStatusLabel());
				s.update(rs);
			}

			// closed status
			if (getClosedStatusLabel() != null)
			{
				rs = supplier.getRequestStatusByCode(RequestStatus.STATUS_CLOSED);
				rs.setName(getClosedStatusLabel());
				s.update(rs);
			}
			
			tx.commit();
		}
		catch (HibernateException he)
		{
			if (tx != null)
				tx.rollback();
		}
	}
	
	/**
	 * Sets position, supplier, parent and a restriction of 0 on the given category, then saves it
	 * through CategoryActions under the supplier role.
	 */
	protected void addCategory (Category c, int position, Category root, Organisation s, SupplierUserRole su)
		throws HibernateException
	{
		c.setPosition(position);
		c.setSupplier(s);
		c.setParent(root);
		c.setRestriction(0);
		
		CategoryActions.addCategory(c,su);
	}
	
	public SupplierData getDefaultSupplierData ( )
	{
		return defaultSupplierData;
	}


	public String getTextForWelcomePage() {
		return textForWelcomePage;
	}


	public WizardStep getWizardStep( )
	{
		return wizardStep;
	}


	public void setDefaultSupplierData( SupplierData data )
	{
		defaultSupplierData = data;
	}

	public void setTextForWelcomePage(String string) {
		textForWelcomePage = string;
	}

	public void setWizardStep( WizardStep step )
	{
		wizardStep = step;
	}

	public List getCategories() {
		return categories;
	}

	public void setCategories(List list) {
		categories = list;
	}

	public boolean isSingleSupplier() {
		return singleSupplier;
	}

	public void setSingleSupplier(boolean b) {
		singleSupplier = b;
	}
	
	/**
	 * Supplies the success page and success message used after a successful submission.
	 */
	private WizardStep wizardStep;
	/**
	 * Passed to addSupplier and to the welcome-page template update in createSupplier.
	 */
	private SupplierData defaultSupplierData;
	private String textForWelcomePage;
	/**
	 * Categories added under the supplier's root category, in list order; the first becomes the
	 * default request category and must exist.
	 */
	private List categories;
	/**
	 * Name given to the anonymous client organisation created for the supplier.
	 */
	private String anonOrgName;
	/**
	 * Login of the anonymous client user; no password is set for it.
	 */
	private String anonUserName;
	
	public String getAnonOrgName() {
		return anonOrgName;
	}

	public String getAnonUserName() {
		return anonUserName;
	}

	public void setAnonOrgName(String string) {
		anonOrgName = string;
	}

	public void setAnonUserName(String string) {
		anonUserName = string;
	}
	
	/**
	 * Adds currentPage with value organisation, together with resellerInfo, to every form render.
	 */
	protected Map referenceData(HttpServletRequest request,
								Object command,
								Errors errors)
								throws Exception
	{
		Map model = new HashMap();
		model.put("currentPage", "organisation");
		model.put("resellerInfo", this.getResellerInfo());
		
		return model;
	}

	public String getClientReviewStatusLabel() {
		return clientReviewStatusLabel;
	}

	public void setClientReviewStatusLabel(String clientReviewStatusName) {
		this.clientReviewStatusLabel = clientReviewStatusName;
	}

	public String getClosedStatusLabel() {
		return closedStatusLabel;
	}

	public void setClosedStatusLabel(String closedStatusLabel) {
		this.closedStatusLabel = closedStatusLabel;
	}

	public String getDoneStatusLabel() {
		return doneStatusLabel;
	}

	public void setDoneStatusLabel(String doneStatusLabel) {
		this.doneStatusLabel = doneStatusLabel;
	}

	public String getOpenStatusLabel() {
		return openStatusLabel;
	}

	public void setOpenStatusLabel(String openStatusLabel) {
		this.openStatusLabel = openStatusLabel;
	}

	public String getSupplierReviewStatusLabel() {
		return supplierReviewStatusLabel;
	}

	public void setSupplierReviewStatusLabel(String supplierReviewStatusName) {
		this.supplierReviewStatusLabel = supplierReviewStatusName;
	}

	public String getUnallocatedStatusLabel() {
		return unallocatedStatusLabel;
	}

	public void setUnallocatedStatusLabel(String unallocatedStatusLabel) {
		this.unallocatedStatusLabel = unallocatedStatusLabel;
	}

	/**
	 * Optional replacement names for the supplier's built-in statuses; a null label leaves that
	 * status's name unchanged.
	 */
	private String clientReviewStatusLabel;
	private String supplierReviewStatusLabel;
	private String unallocatedStatusLabel;
	private String openStatusLabel;
	private String doneStatusLabel;
	private String closedStatusLabel;
	/**
	 * Replaces every existing request type of the supplier; the first entry becomes the default
	 * request type.
	 */
	private List defaultRequestTypes;
	private Category defaultForumCategory;
	private Category defaultFAQCategory;
	/**
	 * Replaces every existing priority of the supplier; the first entry becomes the default
	 * request priority.
	 */
	private List defaultPriorities;
	private Priority defaultForumRequestPriority;
	private Priority defaultFAQRequestPriority;
	private RequestType defaultForumRequestType;
	private RequestType defaultFAQRequestType;
	/**
	 * Status codes resolved through getRequestStatusByCode when the forum and FAQ settings are
	 * written; both must be set.
	 */
	private Integer defaultForumRequestStatusCode;
	private Integer defaultFAQRequestStatusCode;
	
	public List getDefaultRequestTypes() {
		return defaultRequestTypes;
	}

	public void setDefaultRequestTypes(List requestTypes) {
		this.defaultRequestTypes = requestTypes;
	}



	/**
	 * @return Returns the defaultFAQCategory.
	 */
	public Category getDefaultFAQCategory () {
		return defaultFAQCategory;
	}
	/**
	 * @param defaultFAQCategory The defaultFAQCategory to set.
	 */
	public void setDefaultFAQCategory ( Category defaultFAQCategory ) {
		this.defaultFAQCategory = defaultFAQCategory;
	}
	/**
	 * @return Returns the defaultForumCategory.
	 */
	public Category getDefaultForumCategory () {
		return defaultForumCategory;
	}
	/**
	 * @param defaultForumCategory The defaultForumCategory to set.
	 */
	public void setDefaultForumCategory ( Category defaultForumCategory ) {
		this.defaultForumCategory = defaultForumCategory;
	}
	

	/**
	 * @return Returns the defaultPriorities.
	 */
	public List getDefaultPriorities () {
		return defaultPriorities;
	}
	/**
	 * @param defaultPriorities The defaultPriorities to set.
	 */
	public void setDefaultPriorities ( List defaultPriorities ) {
		this.defaultPriorities = defaultPriorities;
	}
	/**
	 * @return Returns the defaultFAQRequestPriority.
	 */
	public Priority getDefaultFAQRequestPriority () {
		return defaultFAQRequestPriority;
	}
	/**
	 * @param defaultFAQRequestPriority The defaultFAQRequestPriority to set.
	 */
	public void setDefaultFAQRequestPriority ( Priority defaultFAQRequestPriority ) {
		this.defaultFAQRequestPriority = defaultFAQRequestPriority;
	}
	/**
	 * @return Returns the defaultForumRequestPriority.
	 */
	public Priority getDefaultForumRequestPriority () {
		return defaultForumRequestPriority;
	}
	/**
	 * @param defaultForumRequestPriority The defaultForumRequestPriority to set.
	 */
	public void setDefaultForumRequestPriority ( Priority defaultForumRequestPriority ) {
		this.defaultForumRequestPriority = defaultForumRequestPriority;
	}
	
	/**
	 * @return Returns the defaultForumRequestStatusCode.
	 */
	public Integer getDefaultForumRequestStatusCode () {
		return defaultForumRequestStatusCode;
	}
	/**
	 * @param defaultForumRequestStatusCode The defaultForumRequestStatusCode to set.
	 */
	public void setDefaultForumRequestStatusCode ( Integer defaultForumRequestStatusCode ) {
		this.defaultForumRequestStatusCode = defaultForumRequestStatusCode;
	}
	/**
	 * @return Returns the defaultFAQRequestType.
	 */
	public RequestType getDefaultFAQRequestType () {
		return defaultFAQRequestType;
	}
	/**
	 * @param defaultFAQRequestType The defaultFAQRequestType to set.
	 */
	public void setDefaultFAQRequestType ( RequestType defaultFAQRequestType ) {
		this.defaultFAQRequestType = defaultFAQRequestType;
	}
	/**
	 * @return Returns the defaultForumRequestType.
	 */
	public RequestType getDefaultForumRequestType () {
		return defaultForumRequestType;
	}
	/**
	 * @param defaultForumRequestType The defaultForumRequestType to set.
	 */
	public void setDefaultForumRequestType ( RequestType defaultForumRequestType ) {
		this.defaultForumRequestType = defaultForumRequestType;
	}
	
	/**
	 * @return Returns the defaultFAQRequestStatusCode.
	 */
	public Integer getDefaultFAQRequestStatusCode () {
		return defaultFAQRequestStatusCode;
	}
	public void setDefaultFAQRequestStatusCode ( Integer defaultFAQRequestStatusCode ) {
		this.defaultFAQRequestStatusCode = defaultFAQRequestStatusCode;
	}
	/**
	 * @return Returns the resellerInfo.
	 */
	public ResellerInfo getResellerInfo () {
		return resellerInfo;
	}
	/**
	 * @param resellerInfo The resellerInfo to set.
	 */
	public void setResellerInfo ( ResellerInfo resellerInfo ) {
		this.resellerInfo = resellerInfo;
	}
}
