/*
 * Holds one supplier's configuration, persisted through Hibernate: display labels, feature
 * switches, tab visibility codes, the welcome page mode, mail-posting settings and the ids of the
 * default request category, priority and type. A new record gets its defaults in the constructor.
 * insert then gives it a random hash key, saves it and seeds the root category, types, priorities,
 * statuses, default welcome page and index directory. Stored records are found by host name, hash
 * key or numeric id, and the host name, or else the key, decides how getSupplierUrl builds links.
 * Welcome-page files live under the cache directory, named by id.
 */
package com.selsarel.da;

import com.selsarel.ClientUserRole;
import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.news.NewsStatus;
import com.selsarel.da.proposal.ProposalStatus;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;
import com.selsarel.i18n.Translator;
import com.selsarel.i18n.TranslatorPool;
import com.selsarel.index.Indexer;
import com.selsarel.stat.Statistics;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.MappedString;
import com.selsarel.util.Params;
import com.selsarel.util.WelcomePageUtils;
import com.selsarel.util.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.transform.TransformerException;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 'Supplier -> Client' data domain object.
 * Kind of config for 'Supplier' organisation and its 'Client' organisations.
 *
 */
public class SupplierData implements Serializable {

    /**
     * Codes for welcomePageMode. Only 3 and 4 (custom text and custom URL) make isUseWelcomePage
     * true, and the constructor picks 0.
     */
    public final static int WELCOME_PAGE_REQUEST_LIST = 0;
    public final static int WELCOME_PAGE_PROPOSAL_LIST = 1;
    public final static int WELCOME_PAGE_NEWS_LIST = 2;
    public final static int WELCOME_PAGE_CUSTOM_TEXT = 3;
    public final static int WELCOME_PAGE_CUSTOM_URL = 4;
    public final static int WELCOME_PAGE_QUARE_LIST = 5;

    /**
     * Defaults copied into each new instance by the constructor. The label fields can be
     * overwritten per supplier afterwards, and toXMLInner writes the current field values, not
     * these constants.
     */
    public final static String DEFAULT_SYSTEM_NAME = "rap-X";
    public final static String DEFAULT_REQUEST_LABEL = "Request";
    public final static String DEFAULT_REQUESTS_LABEL = "Requests";
    public final static String DEFAULT_PROPOSAL_LABEL = "Proposal";
    public final static String DEFAULT_PROPOSALS_LABEL = "Proposals";
    public final static String DEFAULT_NEWS_LABEL = "News";
    public final static String DEFAULT_MANY_NEWS_LABEL = "News";
    public final static String DEFAULT_QUESTIONNAIRE_LABEL = "Questionnaire";
    public final static String DEFAULT_QUESTIONNAIRES_LABEL = "Questionnaires";
    public final static String DEFAULT_CLIENT_LABEL = "Client";
    public final static String DEFAULT_CLIENTS_LABEL = "Clients";
    public final static String DEFAULT_CATEGORY_LABEL = "Category";
    public final static String DEFAULT_CATEGORIES_LABEL = "Categories";

    /**
     * Identity used by equals, hashCode and toString, and in welcome-page file names and the index
     * directory. It is null until save assigns it.
     */
    private java.lang.Integer id;

    private java.lang.String systemName;
    /**
     * When non-empty, getSupplierHost uses it instead of the default login host, and
     * getKeyUrlParams drops the key from links.
     */
    private java.lang.String hostName;
    /**
     * Random key set by insert. getByHashId finds a supplier by it, and getKeyUrlParams puts it
     * into links when there is no host name.
     */
    private java.lang.String hashId;
    private java.lang.String language;

    private java.lang.String notificationConfigFile;
    private boolean allowAutoLogon;
    private boolean allowPostByEmail;

    // const for tabs visibility to clients
    private int visibilityRequests;
    /**
     * Like the other visibility fields, holds a VisibilityType code from 0 to 2. The constructor
     * sets all five to visible-to-all (1).
     */
    private int visibilityProposals;
    private int visibilityNews;
    private int visibilityQuestionnaires;
    private int visibilityOppMap;

    private boolean searchReqBeforePost;
    private boolean showPasswordForgotten;

    private boolean useExamStyleQuares;
    private boolean useRequestAllocToClientField;
    private boolean viewAllCategories;
    private boolean allowSelfRegisterFromLogin;
    private ClientOrganisation selfRegisterClient;

    private java.lang.String categoryLabel;
    private java.lang.String categoriesLabel;
    private java.lang.String clientLabel;
    private java.lang.String clientsLabel;
    private java.lang.String requestLabel;
    private java.lang.String requestsLabel;
    private java.lang.String proposalLabel;
    private java.lang.String proposalsLabel;

    private java.lang.String newsLabel;
    private java.lang.String manyNewsLabel;

    private java.lang.String qreLabel;
    private java.lang.String manyQreLabel;

    private java.lang.String customTabLabel;
    private java.lang.String customTabURL;
    private java.lang.String logonText;
    private java.lang.String logoutUrl;
    private java.lang.String mimetypeLogo;
    private java.lang.String logo;
    private boolean showLogonText;
    private java.lang.String topBgColour;
    private java.lang.String topTextColour;
    private boolean useCustomTab;
    private boolean usePriorityIcons;
    private boolean useTypeIcons;
    private java.lang.String welcomePageLabel;

    private boolean useCost;
    private boolean useRequiredBy;
    private boolean useValue;
    private boolean useVotes;

    private User anonymousUser;
    private boolean useCustomLoginPage;

    /**
     * One of the WELCOME_PAGE_* codes 0 to 5. The range is not checked here, so any other value
     * simply makes isUseWelcomePage false.
     */
    private int welcomePageMode;
    private java.lang.String welcomePageUrl;
    /**
     * Kept as strings and resolved against the supplier organisation on each call to
     * getDefaultRequestCategory, getDefaultRequestPriority or getDefaultRequestType.
     */
    private java.lang.String defaultRequestCategoryId;
    private java.lang.String defaultRequestPriorityId;
    private java.lang.String defaultRequestTypeId;
    private boolean useCustomFields;
    private boolean clientCanOverride;

    private boolean newReqPrivate;
    private boolean supplierCanOverride;

    private boolean useReferenceId;
    private boolean useDiscussion;
    private java.lang.String postProtocol;
    private java.lang.String postServer;
    private java.lang.String postUsername;
    private java.lang.String postPassword;
    private java.lang.String postBlockSubject;
    private boolean allowPostCommentsByEmail;

    private boolean useFaq;

    private boolean useRapxLogo;

    /**
     * Filled lazily by getTranslator and reset to null by clearTransientFields.
     */
    private Translator translator;
    private Organisation supplier;
    /**
     * Not serialised. It is built on demand by getAnonymousRole and dropped whenever
     * setAnonymousUser runs, so it never outlives the user it was built from.
     */
    private transient ClientUserRole anonymousRole; // Role of the anonymousUser

    /**
     * Lazy getter to disassociated instance.
     */
    public synchronized Translator getTranslator() {
        // The method is synchronized on this instance, so concurrent first callers make only one
        // pool request; later calls return the same cached object.
        if (translator == null) {
            translator = TranslatorPool.getPool().getTranslator(this);
        }
        return translator;
    }


    public java.lang.Integer getId() {
        return this.id;
    }

    public void setId(java.lang.Integer id) {
        this.id = id;
    }

    public java.lang.String getSystemName() {
        return systemName;
    }

    public void setSystemName(java.lang.String systemName) {
        this.systemName = systemName;
    }

    public java.lang.String getHostName() {
        return hostName;
    }

    public void setHostName(java.lang.String hostName) {
        this.hostName = hostName;
    }

    public java.lang.String getHashId() {
        return hashId;
    }

    public void setHashId(java.lang.String hashId) {
        this.hashId = hashId;
    }


    public java.lang.String getLanguage() {
        return language;
    }

    public void setLanguage(java.lang.String language) {
        this.language = language;
    }


    public java.lang.String getNotificationConfigFile() {
        return notificationConfigFile;
    }

    public void setNotificationConfigFile(java.lang.String notificationConfigFile) {
        this.notificationConfigFile = notificationConfigFile;
    }

    public boolean isAllowAutoLogon() {
        return allowAutoLogon;
    }

    public void setAllowAutoLogon(boolean allowAutoLogon) {
        this.allowAutoLogon = allowAutoLogon;
    }

    public boolean isAllowPostByEmail() {
        return allowPostByEmail;
    }

    public void setAllowPostByEmail(boolean allowPostByEmail) {
        this.allowPostByEmail = allowPostByEmail;
    }


    public boolean isSearchReqBeforePost() {
        return searchReqBeforePost;
    }

    public void setSearchReqBeforePost(boolean searchReqBeforePost) {
        this.searchReqBeforePost = searchReqBeforePost;
    }

    public boolean isShowPasswordForgotten() {
        return showPasswordForgotten;
    }

    public void setShowPasswordForgotten(boolean showPasswordForgotten) {
        this.showPasswordForgotten = showPasswordForgotten;
    }

    public boolean isUseExamStyleQuares() {
        return useExamStyleQuares;
    }

    public void setUseExamStyleQuares(boolean useExamStyleQuares) {
        this.useExamStyleQuares = useExamStyleQuares;
    }

    public boolean isUseRequestAllocToClientField() {
        return useRequestAllocToClientField;
    }

    public void setUseRequestAllocToClientField(boolean useRequestAllocToClientField) {
        this.useRequestAllocToClientField = useRequestAllocToClientField;
    }

    public boolean isViewAllCategories() {
        return viewAllCategories;
    }

    public void setViewAllCategories(boolean viewAllCategories) {
        this.viewAllCategories = viewAllCategories;
    }
    public boolean isAllowSelfRegisterFromLogin() {
        return allowSelfRegisterFromLogin;
    }

    public void setAllowSelfRegisterFromLogin(boolean allowSelfRegisterFromLogin) {
        this.allowSelfRegisterFromLogin = allowSelfRegisterFromLogin;
    }

    public ClientOrganisation getSelfRegisterClient() {
        return selfRegisterClient;
    }

    public void setSelfRegisterClient(ClientOrganisation selfRegisterClient) {
        this.selfRegisterClient = selfRegisterClient;
    }

    public java.lang.String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(java.lang.String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public java.lang.String getCategoriesLabel() {
        return categoriesLabel;
    }

    public void setCategoriesLabel(java.lang.String categoriesLabel) {
        this.categoriesLabel = categoriesLabel;
    }

    public java.lang.String getClientLabel() {
        return clientLabel;
    }

    public void setClientLabel(java.lang.String clientLabel) {
        this.clientLabel = clientLabel;
    }

    public java.lang.String getClientsLabel() {
        return clientsLabel;
    }

    public void setClientsLabel(java.lang.String clientsLabel) {
        this.clientsLabel = clientsLabel;
    }

    public java.lang.String getRequestLabel() {
        return requestLabel;
    }

    public void setRequestLabel(java.lang.String requestLabel) {
        this.requestLabel = requestLabel;
    }

    public java.lang.String getRequestsLabel() {
        return requestsLabel;
    }

    public void setRequestsLabel(java.lang.String requestsLabel) {
        this.requestsLabel = requestsLabel;
    }

    public java.lang.String getProposalLabel() {
        return proposalLabel;
    }

    public void setProposalLabel(java.lang.String proposalLabel) {
        this.proposalLabel = proposalLabel;
    }

    public java.lang.String getProposalsLabel() {
        return proposalsLabel;
    }

    public void setProposalsLabel(java.lang.String proposalsLabel) {
        this.proposalsLabel = proposalsLabel;
    }

    public java.lang.String getNewsLabel() {
        return newsLabel;
    }

    public void setNewsLabel(java.lang.String newsLabel) {
        this.newsLabel = newsLabel;
    }

    public java.lang.String getManyNewsLabel() {
        return manyNewsLabel;
    }

    public void setManyNewsLabel(java.lang.String manyNewsLabel) {
        this.manyNewsLabel = manyNewsLabel;
    }

    public java.lang.String getQreLabel() {
        return qreLabel;
    }

    public void setQreLabel(java.lang.String qreLabel) {
        this.qreLabel = qreLabel;
    }

    public java.lang.String getManyQreLabel() {
        return manyQreLabel;
    }

    public void setManyQreLabel(java.lang.String manyQreLabel) {
        this.manyQreLabel = manyQreLabel;
    }

    public java.lang.String getCustomTabLabel() {
        return customTabLabel;
    }

    public void setCustomTabLabel(java.lang.String customTabLabel) {
        this.customTabLabel = customTabLabel;
    }

    public java.lang.String getCustomTabURL() {
        return customTabURL;
    }

    public void setCustomTabURL(java.lang.String customTabURL) {
        this.customTabURL = customTabURL;
    }

    public java.lang.String getLogonText() {
        return logonText;
    }

    public void setLogonText(java.lang.String logonText) {
        this.logonText = logonText;
    }

    public java.lang.String getLogoutUrl() {
        return logoutUrl;
    }

    public void setLogoutUrl(java.lang.String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public java.lang.String getMimetypeLogo() {
        return mimetypeLogo;
    }

    public void setMimetypeLogo(java.lang.String mimetypeLogo) {
        this.mimetypeLogo = mimetypeLogo;
    }

    public java.lang.String getLogo() {
        return logo;
    }

    public void setLogo(java.lang.String logo) {
        this.logo = logo;
    }

    public boolean isShowLogonText() {
        return showLogonText;
    }

    public void setShowLogonText(boolean showLogonText) {
        this.showLogonText = showLogonText;
    }

    public java.lang.String getTopBgColour() {
        return topBgColour;
    }

    public void setTopBgColour(java.lang.String topBgColour) {
        this.topBgColour = topBgColour;
    }

    public java.lang.String getTopTextColour() {
        return topTextColour;
    }

    public void setTopTextColour(java.lang.String topTextColour) {
        this.topTextColour = topTextColour;
    }

    public boolean isUseCustomTab() {
        return useCustomTab;
    }

    public void setUseCustomTab(boolean useCustomTab) {
        this.useCustomTab = useCustomTab;
    }

    public boolean isUsePriorityIcons() {
        return usePriorityIcons;
    }

    public void setUsePriorityIcons(boolean usePriorityIcons) {
        this.usePriorityIcons = usePriorityIcons;
    }

    public boolean isUseTypeIcons() {
        return useTypeIcons;
    }

    public void setUseTypeIcons(boolean useTypeIcons) {
        this.useTypeIcons = useTypeIcons;
    }

    public java.lang.String getWelcomePageLabel() {
        return welcomePageLabel;
    }

    public void setWelcomePageLabel(java.lang.String welcomePageLabel) {
        this.welcomePageLabel = welcomePageLabel;
    }

    public int getWelcomePageMode() {
        return welcomePageMode;
    }

    public void setWelcomePageMode(int welcomePageMode) {
        this.welcomePageMode = welcomePageMode;
    }

    public java.lang.String getWelcomePageUrl() {
        return welcomePageUrl;
    }

    public void setWelcomePageUrl(java.lang.String welcomePageUrl) {
        this.welcomePageUrl = welcomePageUrl;
    }

    public java.lang.String getDefaultRequestCategoryId() {
        return defaultRequestCategoryId;
    }

    public Category getDefaultRequestCategory() throws HibernateException {
        // Needs the supplier organisation to be set, since a null supplier throws a
        // NullPointerException here. What happens for a null or unknown id is left to
        // Organisation.getCategory.
        return getSupplier().getCategory(defaultRequestCategoryId);
    }

    public void setDefaultRequestCategoryId(java.lang.String defaultRequestCategoryId) {
        this.defaultRequestCategoryId = defaultRequestCategoryId;
    }

    public java.lang.String getDefaultRequestPriorityId() {
        return defaultRequestPriorityId;
    }

    public Priority getDefaultRequestPriority() throws HibernateException {
        // Same pattern as the default category: the stored id string is resolved through the
        // supplier organisation on every call.
        return getSupplier().getPriority(defaultRequestPriorityId);
    }

    public void setDefaultRequestPriorityId(java.lang.String defaultRequestPriorityId) {
        this.defaultRequestPriorityId = defaultRequestPriorityId;
    }

    public java.lang.String getDefaultRequestTypeId() {
        return defaultRequestTypeId;
    }

    public RequestType getDefaultRequestType() throws HibernateException {
        // Same pattern again, resolved through the supplier organisation's request types.
        return getSupplier().getRequestType(defaultRequestTypeId);
    }

    public void setDefaultRequestTypeId(java.lang.String defaultRequestTypeId) {
        this.defaultRequestTypeId = defaultRequestTypeId;
    }

    public boolean isUseCustomFields() {
        return useCustomFields;
    }

    public void setUseCustomFields(boolean useCustomFields) {
        this.useCustomFields = useCustomFields;
    }

    public boolean isClientCanOverride() {
        return clientCanOverride;
    }

    public void setClientCanOverride(boolean clientCanOverride) {
        this.clientCanOverride = clientCanOverride;
    }

    public boolean isNewReqPrivate() {
        return newReqPrivate;
    }

    public void setNewReqPrivate(boolean newReqPrivate) {
        this.newReqPrivate = newReqPrivate;
    }

    public boolean isSupplierCanOverride() {
        return supplierCanOverride;
    }

    public void setSupplierCanOverride(boolean supplierCanOverride) {
        this.supplierCanOverride = supplierCanOverride;
    }

    public int getVisibilityNews() {
        return visibilityNews;
    }

    public void setVisibilityNews(int visibilityNews) {
        this.visibilityNews = visibilityNews;
    }

    public int getVisibilityOppMap() {
        return visibilityOppMap;
    }

    public void setVisibilityOppMap(int visibilityOppMap) {
        this.visibilityOppMap = visibilityOppMap;
    }

    public int getVisibilityProposals() {
        return visibilityProposals;
    }

    public void setVisibilityProposals(int visibilityProposals) {
        this.visibilityProposals = visibilityProposals;
    }

    public int getVisibilityQuestionnaires() {
        return visibilityQuestionnaires;
    }

    public void setVisibilityQuestionnaires(int visibilityQuestionnaires) {
        this.visibilityQuestionnaires = visibilityQuestionnaires;
    }

    public int getVisibilityRequests() {
        return visibilityRequests;
    }

    public void setVisibilityRequests(int visibilityRequests) {
        this.visibilityRequests = visibilityRequests;
    }




    public SupplierData() {
    	// Runs first so translator and anonymousRole start null. The assignments after it give
    	// every new configuration the same defaults, e.g. supplierCanOverride true, colours white
    	// and black, cost, value and votes on, required-by off.
    	clearTransientFields();
        this.systemName = DEFAULT_SYSTEM_NAME;
        this.allowAutoLogon = false;
        this.allowPostByEmail = false;
        this.allowSelfRegisterFromLogin = false;
        this.categoriesLabel = DEFAULT_CATEGORIES_LABEL;
        this.categoryLabel = DEFAULT_CATEGORY_LABEL;
        this.clientCanOverride = false;
        this.clientLabel = DEFAULT_CLIENT_LABEL;
        this.clientsLabel = DEFAULT_CLIENTS_LABEL;
        this.language = "en";
        this.manyNewsLabel = DEFAULT_MANY_NEWS_LABEL;
        this.newsLabel = DEFAULT_NEWS_LABEL;
        this.manyQreLabel = DEFAULT_QUESTIONNAIRES_LABEL;
        this.qreLabel = DEFAULT_QUESTIONNAIRE_LABEL;
        this.newReqPrivate = false;
        this.requestLabel = DEFAULT_REQUEST_LABEL;
        this.requestsLabel = DEFAULT_REQUESTS_LABEL;
        this.proposalLabel = DEFAULT_PROPOSAL_LABEL;
        this.proposalsLabel = DEFAULT_PROPOSALS_LABEL;
        this.supplierCanOverride = true;
        this.topBgColour = "white";
        this.topTextColour = "black";
        this.useCustomFields = false;
        this.useCustomTab = false;
        this.useExamStyleQuares = false;
        this.usePriorityIcons = false;
        this.useRequestAllocToClientField = false;
        this.useTypeIcons = false;
        this.viewAllCategories = false;
        // All five tabs start as VT_VISIBLE_TO_ALL (1), so calcVisibility returns true for every
        // role until a visibility is changed.
        this.visibilityNews = VisibilityType.VT_VISIBLE_TO_ALL;
        this.visibilityOppMap = VisibilityType.VT_VISIBLE_TO_ALL;
        this.visibilityProposals = VisibilityType.VT_VISIBLE_TO_ALL;
        this.visibilityQuestionnaires = VisibilityType.VT_VISIBLE_TO_ALL;
        this.visibilityRequests = VisibilityType.VT_VISIBLE_TO_ALL;
        // Mode 0 is neither custom text nor custom URL, so isUseWelcomePage is false for a fresh
        // instance.
        this.welcomePageMode = WELCOME_PAGE_REQUEST_LIST;
        this.welcomePageLabel = "Welcome";
        this.useCost = true;
        this.useRequiredBy = false;
        this.useValue = true;
        this.useVotes = true;
    }


    public String toString() {
        return new ToStringBuilder(this)
                .append("id", getId())
                        .toString();
    }

    public boolean equals(Object other) {
        // Equality, hash code and text form use only the id, so two records with the same id match
        // whatever their settings. instanceof rejects null. Two unsaved instances, both with a
        // null id, compare equal under EqualsBuilder.
        if ( !(other instanceof SupplierData) ) return false;
        SupplierData castOther = (SupplierData) other;
        return new EqualsBuilder()
                .append(this.getId(), castOther.getId())
                        .isEquals();
    }

    public int hashCode() {
        // Built from the same single id as equals, so equal objects get equal hash codes. The
        // value changes once save assigns an id, so an unsaved instance placed in a hash-based set
        // may not be found there afterwards.
        return new HashCodeBuilder()
                .append(getId())
                        .toHashCode();
    }


    public String getSupplierUrl(String pageUrl, String params) {
        // Appends host, page path, supplier key and extra parameters in that order, with no
        // separator added between them. With no host name, the key text from getKeyUrlParams sits
        // directly between pageUrl and params.
        return new StringBuffer().append(getSupplierHost()).append(pageUrl).append(getKeyUrlParams()).append(params).toString();
    }

    public String getSupplierUrl(String pageUrl) {
        // Same URL with an empty parameter string.
        return getSupplierUrl(pageUrl,"");
    }

    public String getSupplierHost() {
        Params p = Params.getInstance();
        // Builds login schema, "://", host and a trailing slash. A null or empty hostName falls
        // back to the configured default login host, so every supplier without its own host shares
        // that host.
        if (getHostName() != null && !getHostName().equals("")) {
            return new StringBuffer().append(p.getLoginSchema()).append("://").append(getHostName()).append('/').toString();
        } else {
            return new StringBuffer().append(p.getLoginSchema()).append("://").append(p.getLoginDefaultHost()).append('/').toString();
        }
    }

    public String getKeyUrlParams() {
        Params p = Params.getInstance();
        // Mirrors the test in getSupplierHost: a supplier reached through its own host name needs
        // no key, so the result is empty. Otherwise the login key from Params is followed by
        // hashId, which StringBuffer writes as the text "null" if hashId was never set.
        if (getHostName() != null && !getHostName().equals("")) {
            return "";
        } else {
            return new StringBuffer().append(p.getLoginKey()).append(getHashId()).toString();
        }
    }


    /**
     * The root category (no parent, position 1) is saved first, before the default types,
     * priorities and statuses, so later lookups through getRootCategory can find it. This needs an
     * open Session and a supplier already set. The welcome page and index directory are created last and write
     * to disk, not through the session, so a rollback does not undo them.
     */
    private final void setupDefaultSettings(Session s) throws HibernateException {
        // A parent of null and position 1 are what the getRootCategory query (parent id is null)
        // depends on. Both timestamps come from separate Date objects made a moment apart.
        Category c = new Category();
        c.setName("root");
        c.setParent(null);
        c.setDescription("");
        c.setSupplier(this.getSupplier());
        c.setPosition(1);
        c.setCreated(new Date());
        c.setUpdated(new Date());
        s.save(c);
        // Types and priorities are attached to the supplier organisation, while the three status
        // sets below are given this configuration object.
        RequestType.addDefaultTypes(this.getSupplier(), s);
        Priority.addDefaultPriorities(this.getSupplier(), s);
        RequestStatus.addDefaultStatuses(this, s);
        ProposalStatus.addDefaultStatuses(this, s);
        NewsStatus.addDefaultStatuses(this, s);
        // The boolean result is not checked, so a missing or unreadable default template is only
        // logged, and setup still goes on to create the index directory.
        makeDefaultWelcomePage();
        createIndexDir();
    }


    protected static org.apache.log4j.Category getLog() {
        // Looks up the log4j logger by this class's name on every call. refreshStatistics uses
        // getClass() instead, which differs for a subclass.
        return org.apache.log4j.Category.getInstance(SupplierData.class.getName());
    }

    private final boolean makeWelcomePage(File file) {
        // Each failure path logs and returns false: a null file, a file not on disk, or an
        // IOException while reading. Only a successful read and template update returns true.
        if (file != null) {
            if (file.exists()) {
                try {
                    // The file is read as UTF-8 text and handed to WelcomePageUtils as this
                    // supplier's template.
                    new WelcomePageUtils().updateWelcomePageTemplate(this, Utils.readFile(file, "utf-8"));
                    getLog().debug("Making welcome page: SUCCESSFUL. (file: \""+file.getAbsolutePath()+"\")");
                    return true;
                } catch (java.io.IOException ioe) {
                    getLog().error("Making welcome page: FAILED. (file: \""+file.getAbsolutePath()+"\")\n" +
                            "Read file got IOException", ioe);
                    return false;
                }
            } else {
                getLog().error("Making welcome page: FAILED. (file: \""+file.getAbsolutePath()+"\" doesn't exist)");
            }
        } else {
            getLog().error("Making welcome page: FAILED. (fileName is empty string or NULL)");
        }
        return false;
    }

    private final boolean makeDefaultWelcomePage() {
        // The template path comes from Params. A null path ends in the logged empty-or-NULL error
        // and a false result.
        return makeWelcomePage(Params.getInstance().getDefaultWelcomePagePath());
    }

    public boolean makeSelfRegisteredWelcomePage() {
        // Same flow as the default page, but with the self-registration template path. It is
        // public, whereas makeDefaultWelcomePage runs only from setupDefaultSettings.
        return makeWelcomePage(Params.getInstance().getSelfRegDefaultWelcomePagePath());
    }

    protected File getRootFilePath() {
        // Every welcome-page file below lives in a "welcome" folder under this configured cache
        // directory.
        return Params.getInstance().getCacheDirPath();
    }

    public File getWelcomePageTemplateFile() {
        // Named by supplier id, e.g. id 7 gives welcome/7_template.xml. An unsaved instance gives
        // welcome/null_template.xml, because the id is concatenated as text.
        return new File(getRootFilePath(), "welcome/" + getId() + "_template.xml");
    }

    public File getWelcomePageFile(Role role) {
        // Client users get one file per client organisation, e.g. supplier 7 and organisation 12
        // give welcome/7_12_welcome.xml. Every other role shares welcome/7_welcome.xml.
        if (role.isClientUser())
            return new File(getRootFilePath(), "welcome/" + getId() + "_" + role.getOrg().getId() + "_welcome.xml");
        else return getWelcomePageFile();
    }
    public File getWelcomePageFile() {
        return new File(getRootFilePath(), "welcome/" + getId() + "_welcome.xml");
    }


    private final void createIndexDir() {
        // The index directory is keyed by id, so this must run after save has assigned one.
        Indexer.createIndexDir(getId());
    }

    public void insert(Session s) throws HibernateException {
        // the supplier key (getByHashId, getKeyUrlParams): a random UUID, unique to this supplier
        setHashId(UUID.randomUUID().toString());
        // Saving comes before the default settings, which need the assigned id for the index
        // directory and welcome-page file names. The seeded records go through the same
        // caller-supplied session.
        s.save(this);
        setupDefaultSettings(s);
    }


    public Category getRootCategory() throws HibernateException {
        // Returns this supplier's category that has no parent. getId() must be non-null, since
        // intValue() on a null id throws.
        return (Category) HibernateGet.getOne(
                "select c from " + Category.class.getName() + " c " +
                " where c.supplier.id=? and c.parent.id is null",
                getId().intValue());
    }



    public Organisation getSupplier() {
        return supplier;
    }
    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }


    public static SupplierData getByHostName(String hostname) throws HibernateException {
        // Looks up the single supplier whose hostName equals the argument, bound as a string
        // parameter.
        return (SupplierData) HibernateGet.getOne("select sd from "+SupplierData.class.getName()+" sd " +
                                        " where sd.hostName=?",
                                        new Object[] {hostname},
                                        new Type[] {Hibernate.STRING}
                                        );
    }


    public static SupplierData getByHashId(String hashId) throws HibernateException {
        // Looks up by the random key written in insert, the same key getKeyUrlParams appends to
        // links.
        return (SupplierData) HibernateGet.getOne("select sd from "+SupplierData.class.getName()+" sd " +
                                                  " where sd.hashId=?",
                                                  new Object[] {hashId},
                                                  new Type[] {Hibernate.STRING}
        );
    }


    public static SupplierData get(String id) throws HibernateException {
        try {
            // Non-numeric text such as "12a", or a null id, makes parseInt throw
            // NumberFormatException, which becomes a null result. "12" loads the record with id
            // 12.
            int iid = Integer.parseInt(id);
            return (SupplierData) HibernateGet.getOne("from " + SupplierData.class.getName() + " where id=?", iid);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }


    public String getControlDateFormatString() {
        // The pattern is fixed and not read from the language or any other field, so every
        // supplier returns the same one.
        return "d/mm/y";
    }

    public String getOutputDateFormatString() {
        return "dd.MMM.yy";
    }

    public DateFormat getOutputDateFormat() {
        // A new SimpleDateFormat is built on each call, so callers never share one formatter,
        // whose parsing and formatting state is mutable.
        return new SimpleDateFormat(getOutputDateFormatString());
    }

    public String getOutputDateTimeFormatString() {
        return "dd.MMM.yy HH:mm";
    }

    public DateFormat getOutputDateTimeFormat() {
        // Same per-call construction as getOutputDateFormat, using the date-and-time pattern.
        return new SimpleDateFormat(getOutputDateTimeFormatString());
    }

    public String getInputDateFormatString() {
        return "dd/MM/yyyy";
    }

    public DateFormat getInputDateFormat() {
        // Same per-call construction, using the input pattern that callers parse user dates with.
        return new SimpleDateFormat(getInputDateFormatString());
    }

    public String getCssName() {
    	// Delegates to the static default, so every supplier gets the same stylesheet name.
    	return getDefaultCssName();
    }

    public static String getDefaultCssName() {
    	return "PCM.css";
    }

    /**
     * @return Returns the useCost.
     */
    public boolean isUseCost() {
        return useCost;
    }
    /**
     * @return Returns the useRequiredBy.
     */
    public boolean isUseRequiredBy() {
        return useRequiredBy;
    }
    /**
     * @return Returns the useValue.
     */
    public boolean isUseValue() {
        return useValue;
    }
    /**
     * @return Returns the useVotes.
     */
    public boolean isUseVotes() {
        return useVotes;
    }

    /**
     * @param b The useCost to set.
     */
    public void setUseCost(boolean b) {
        this.useCost = b;
    }
    /**
     * @param b The useRequiredBy to set.
     */
    public void setUseRequiredBy(boolean b) {
        this.useRequiredBy = b;
    }
    /**
     * @param b The useValue to set.
     */
    public void setUseValue(boolean b) {
        this.useValue = b;
    }
    /**
     * @param b The useVotes to set.
     */
    public void setUseVotes(boolean b) {
        this.useVotes = b;
    }

    public boolean isUseWelcomePage() {
        // True only for the custom text (3) and custom URL (4) modes. The list modes 0, 1, 2 and 5
        // return false.
        return (getWelcomePageMode() == SupplierData.WELCOME_PAGE_CUSTOM_URL ||
                getWelcomePageMode() == SupplierData.WELCOME_PAGE_CUSTOM_TEXT);
    }


    private final boolean calcVisibility(Role role, int visibility) {
        // Worked cases: code 1 is true for any role, and code 2 is true only when
        // role.isSupplierUser(). Code 0, or any code outside 0 to 2, gives false for everyone.
        if (visibility == SupplierData.VisibilityType.VT_VISIBLE_TO_ALL) return true;
        if (role.isSupplierUser() && visibility == SupplierData.VisibilityType.VT_INVISIBLE_TO_CLIENTS) return true;
        return false;
    }


    public boolean showRequestsFor(Role role) {
        // Each show method passes its own visibility field through calcVisibility with the
        // caller's role.
        return calcVisibility(role, getVisibilityRequests());
    }

    public boolean showProposalsFor(Role role) {
        return calcVisibility(role, getVisibilityProposals());
    }

    public boolean showNewsFor(Role role) {
        return calcVisibility(role, getVisibilityNews());
    }

    public boolean showQuestionnairesFor(Role role) {
        return false;
    }

    public boolean showOppMapFor(Role role) {
        return calcVisibility(role, getVisibilityOppMap());
    }


    public boolean isUseDiscussion() {
        return this.useDiscussion;
    }

    public boolean isUseReferenceId() {
        return this.useReferenceId;
    }

    public void setUseDiscussion(boolean b) {
        this.useDiscussion = b;
    }

    public void setUseReferenceId(boolean b) {
        this.useReferenceId = b;
    }

    public long getWelcomePageRefreshTime() {
        // 1000 * 60 * 60 * 12 = 43,200,000 ms, i.e. twelve hours. The product fits in an int
        // before it is widened to long.
        return 1000 * 60 * 60 * 12; // in milliseconds
    }




    /**
     * Builds new statistics for the role.
     */
    public Statistics getStatistics(Role role) {
        // A new Statistics object is made on every call; nothing is cached in this class.
        return new Statistics(role);
    }


    /**
     * Synchronized on this instance, like getTranslator, getWelcomePage and
     * setWelcomePageTemplate, so these never overlap for one supplier object.
     */
    public synchronized void refreshStatistics(Role role) {
        try {
            // Any exception from invalidating or deleting is logged and swallowed, so the method
            // always returns normally. The file deleted is the shared non-role one from
            // getWelcomePageFile().
            getStatistics(role).invalidateAll();
            getWelcomePageFile().delete();
        } catch (Exception e) {
            org.apache.log4j.Category.getInstance(getClass().getName()).error("Troubles with statistics", e);
        }
    }

    public synchronized String getWelcomePage(Role role) throws TransformerException, java.io.IOException, Exception {
        // Delegates to WelcomePageUtils with only the role. The instance lock serialises page
        // building with template writes and refreshes.
        return new WelcomePageUtils().makeWelcomePage(role);
    }

    public synchronized void setWelcomePageTemplate(String welcomePageTemplateXML) throws IOException {
        // Writes the XML as UTF-8 to the template file named by this supplier's id.
        Utils.writeFile(getWelcomePageTemplateFile(), welcomePageTemplateXML, "utf-8");
    }


    public boolean isAllowPostCommentsByEmail() {
        return this.allowPostCommentsByEmail;
    }

	public java.lang.String getPostBlockSubject() {
		return this.postBlockSubject;
	}

	public java.lang.String getPostPassword() {
		return this.postPassword;
	}

	public java.lang.String getPostProtocol() {
		return this.postProtocol;
	}

	public java.lang.String getPostServer() {
		return this.postServer;
	}

	public java.lang.String getPostUsername() {
		return this.postUsername;
	}

	public void setAllowPostCommentsByEmail(boolean b) {
		this.allowPostCommentsByEmail=b;
	}

	public void setPostBlockSubject(java.lang.String string) {
		this.postBlockSubject = string;
	}

	public void setPostPassword(java.lang.String string) {
		this.postPassword = string;
	}

	public void setPostProtocol(java.lang.String string) {
		this.postProtocol = string;
	}

	public void setPostServer(java.lang.String string) {
		this.postServer = string;
	}

	public void setPostUsername(java.lang.String string) {
		this.postUsername = string;
	}

    public User getAnonymousUser() {
        return anonymousUser;
    }

    public void setAnonymousUser(User user) {
        this.anonymousUser = user;
        // Clearing the cached role keeps getAnonymousRole from returning a role built for a
        // previous user.
        this.anonymousRole = null;
    }


    /**
     * Role of the anonymousUser, or null when there is no anonymous user.
     */
    public ClientUserRole getAnonymousRole() throws HibernateException {
        if (getAnonymousUser() != null) {
            if (anonymousRole == null) {
                // On the first call after the user is set, the ClientUser with the anonymous
                // user's id is fetched through the supplier organisation and wrapped. Later calls
                // reuse that role until setAnonymousUser resets it.
                ClientUser cu = getSupplier().getClientUser(getAnonymousUser().getId().intValue());
                this.anonymousRole = new ClientUserRole(cu);
            }
            return anonymousRole;
        }
        return null;
    }



    ////////////////////////////////
    //
    //   XML translation
    //
    ////////////////////////////////


    public String toXML() {
        // Uses "supplier" as the root element name.
        return toXML("supplier");
    }

    public String toXML(String tagName) {
        XMLWriter xw = new XMLWriter();
        // Wraps toXMLInner in the given tag. closeup finishes the writer before its text is
        // returned.
        xw.openTag(tagName);
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }


    public void toXMLInner(XMLWriter xw) {
        // An unsaved instance writes an empty id attribute instead of failing.
        xw.attr("id",          (id != null) ? id.toString() : "");
        // Labels and identity values become child elements. The questionnaire, client and
        // custom-tab labels are not written.
        xw.entag("categoryLabel",    getCategoryLabel())
          .entag("categoriesLabel",  getCategoriesLabel())
          .entag("requestLabel",     getRequestLabel())
          .entag("requestsLabel",    getRequestsLabel())
          .entag("proposalLabel",    getProposalLabel())
          .entag("proposalsLabel",   getProposalsLabel())
          .entag("newsLabel",        getNewsLabel())
          .entag("manyNewsLabel",    getManyNewsLabel())
          .entag("name",             getSystemName())
          .entag("hashID",           getHashId())
          .entag("hostname",         getHostName());

        // Each status becomes an element named by RequestStatus.getSystemName for its code, filled
        // by the status's own toXMLInner.
        xw.openTag("requestStatuses");
        try{
        	List reqStatusList = RequestStatus.getStatusList(this.getSupplier());
        	for (Iterator iter = reqStatusList.iterator(); iter.hasNext();) {
		    RequestStatus reqStatus = (RequestStatus) iter.next();
		    xw.openTag(RequestStatus.getSystemName(reqStatus.getCode()));
		    reqStatus.toXMLInner(xw);
		    xw.closeTag();
        	}
        }catch (HibernateException e) { e.printStackTrace(); }
        // A HibernateException while loading or writing statuses is printed and swallowed.
        // closeTag still runs, so the list element stays balanced but holds only the statuses
        // written before the failure.
        xw.closeTag();
        
        // Same pattern for proposal statuses, each element named by ProposalStatus.getSystemName.
        xw.openTag("proposalStatuses");
        try{
            List propStatusList = ProposalStatus.getStatusList(this.getSupplier());
            for (Iterator iter = propStatusList.iterator(); iter.hasNext();) {
            ProposalStatus propStatus = (ProposalStatus) iter.next();
            xw.openTag(ProposalStatus.getSystemName(propStatus.getCode()));
            propStatus.toXMLInner(xw);
            xw.closeTag();
            }
        }catch (HibernateException e) { e.printStackTrace(); }
        // Closed even after a swallowed exception, so the news section that follows still sits at
        // the right depth.
        xw.closeTag();

        // Same pattern for news statuses, each element named by NewsStatus.getSystemName.
        xw.openTag("newsStatuses");
        try{
            List newsStatusList = NewsStatus.getStatusList(this.getSupplier());
            for (Iterator iter = newsStatusList.iterator(); iter.hasNext();) {
            NewsStatus newsStatus = (NewsStatus) iter.next();
            xw.openTag(NewsStatus.getSystemName(newsStatus.getCode()));
            newsStatus.toXMLInner(xw);
            xw.closeTag();
            }
        }catch (HibernateException e) { e.printStackTrace(); }
        xw.closeTag();

    }


    /**
     * The three codes are the values stored in the visibility fields and tested by calcVisibility.
     * The constructor is private, so outside this class instances come only from
     * getVisibilityTypes.
     */
    public static class VisibilityType extends MappedString {


        public final static int VT_INVISIBLE_TO_ALL = 0;
        public final static int VT_VISIBLE_TO_ALL = 1;
        public final static int VT_INVISIBLE_TO_CLIENTS = 2;

        public static List getVisibilityTypes(SupplierData supData) throws java.sql.SQLException {
          // Always three entries in code order 0, 1, 2, each name passed through the supplier's
          // translator. A new list is built on every call.
          List list = new ArrayList(3);
          Translator tr = supData.getTranslator();
          list.add(new VisibilityType(VT_INVISIBLE_TO_ALL, tr.translate("Invisible to all")));
          list.add(new VisibilityType(VT_VISIBLE_TO_ALL, tr.translate("Visible to all")));
          list.add(new VisibilityType(VT_INVISIBLE_TO_CLIENTS, tr.translate("Invisible to clients")));
          return list;
        }

        public static Map getVisibilityTypesMap(SupplierData supData) throws java.sql.SQLException {
          List vtypes = getVisibilityTypes(supData);
          // Keys are Integer ids, so a stored visibility code can be boxed to find its entry. Each
          // id occurs once, so no entry is overwritten.
          Map vmap = new HashMap();
          for (Iterator iter = vtypes.iterator(); iter.hasNext();) {
            VisibilityType vt = (VisibilityType) iter.next();
            vmap.put(new Integer(vt.getId()), vt);
          }
          return vmap;
        }


        private VisibilityType(int id, String name) {
          super(id, name);
        }

    }

    public boolean isUseRapxLogo() {
        return useRapxLogo;
    }

    public void setUseRapxLogo(boolean useRapxLogo) {
        this.useRapxLogo = useRapxLogo;
    }

    public boolean isUseFaq() {
        return this.useFaq;
    }

    public void setUseFaq(boolean useFaq) {
        this.useFaq = useFaq;
    }

    public boolean isUseCustomLoginPage() {
        return this.useCustomLoginPage;
    }

    public void setUseCustomLoginPage(boolean useCustomLoginPage) {
        this.useCustomLoginPage = useCustomLoginPage;
    }
    
    private final void clearTransientFields() {
    	// Called from the constructor. Both fields are rebuilt on demand by getTranslator and
    	// getAnonymousRole.
    	translator = null;
    	anonymousRole = null;
    }

}
