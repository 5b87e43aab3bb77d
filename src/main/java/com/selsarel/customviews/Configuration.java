/*
 * Holds the system's mode flags and new-request defaults as bean properties, and reads and writes
 * per-supplier request defaults stored as XML at settings/<supplierId>.xml. getSupplierSettings
 * creates a SupplierSettings, fills it from the supplier's file if one exists, then lets
 * setDefaults fill every field still null from the supplier's own data. getDefaultSupplierSettings
 * skips the file entirely. The save methods write the non-null fields under the same element names
 * the loader reads. Resource lookups go through the Spring web application context, so the object
 * must be running inside one before these methods are called.
 */
package com.selsarel.customviews;

import com.selsarel.da.Organisation;
import com.selsarel.da.Priority;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;
import com.selsarel.util.XMLWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.WebApplicationObjectSupport;

/**
 * Настройки режимов работы системы: выбор категории при создании заявки,
 * особенности интерфейса и тому подобное.
 * Дефолтовые значения для заявок хранятся отдельно для каждой организации-поставщика.
 */

public class Configuration extends WebApplicationObjectSupport {

	//////////////////////////////////// +++ settings files related
	/*
	 * Для каждой организации-поставщика в папке settings лежит файл
	 * с именем supplierID.xml, в котором находятся дефолтовые значения
	 * для отображения при создании заявки.
	 * Этот класс содержит методы для чтения и записи этих файлов.
	 */
	
	public class SupplierSettings { // дефолтовые настройки для каждого поставщика - свои
		public Organisation getSupplier() {return supplier;}

		public com.selsarel.da.Category getDefaultCategory() {
			return defaultCategory;
		}

		public void setDefaultCategory(com.selsarel.da.Category defaultCategory) {
			this.defaultCategory = defaultCategory;
		}
		
		public void setDefaultRequestPriority(Priority defaultRequestPriority) {
			this.defaultRequestPriority = defaultRequestPriority;
		}

		public void setDefaultRequestType(RequestType defaultRequestType) {
			this.defaultRequestType = defaultRequestType;
		}
		
		public com.selsarel.da.Category getRootCategory() {
			return rootCategory;
		}

		public void setRootCategory(com.selsarel.da.Category rootCategory) {
			this.rootCategory = rootCategory;
		}

		/**
		 * Being protected and inner, instances come from this Configuration's factory methods, and
		 * each one stays bound to the Configuration that created it.
		 */
		protected SupplierSettings(Organisation supplier) {
			this.supplier = supplier;
		}

		public Priority getDefaultRequestPriority() {
			return defaultRequestPriority;
		}

		public RequestType getDefaultRequestType() {
			return defaultRequestType;
		}
		
		public RequestStatus getDefaultRequestStatus() {
			return defaultRequestStatus;
		}

		public void setDefaultRequestStatus(RequestStatus defaultRequestStatus) {
			this.defaultRequestStatus = defaultRequestStatus;
		}

		/**
		 * Set only by the constructor, and every id or code read from the file or defaulted is
		 * resolved through this supplier.
		 */
		private Organisation supplier;
		private com.selsarel.da.Category defaultCategory;
		private com.selsarel.da.Category rootCategory;
		private RequestType defaultRequestType;
		private RequestStatus defaultRequestStatus; 
		private Priority defaultRequestPriority;
	}
	
	/**
	 * Загружает настройки поставщика из файла и дополняет недостающие дефолтовыми значениями.
	 */
	public SupplierSettings getSupplierSettings(Organisation supplier) throws HibernateException {
		SupplierSettings ss = new SupplierSettings(supplier);
		// Order matters: the file is loaded first, and setDefaults only replaces fields that are
		// still null, so values from the file win.
		loadSupplierSettings(ss);
		setDefaults(ss);
		return ss;
	}
	
	public SupplierSettings getDefaultSupplierSettings(Organisation supplier) throws HibernateException {
		// No file is read, so every field comes from setDefaults.
		SupplierSettings ss = new SupplierSettings(supplier);
		setDefaults(ss);
		return ss;
	}
	
	protected void setDefaults(SupplierSettings ss) throws HibernateException {
		// When the categories tree is shown, a default category missing from the file stays null.
		if(!isShowCategoriesTree()) {
			// если это режим без древа кнопок-категорий поумолчанию стоит привязать RootCategory
			if(ss.getDefaultCategory() == null)
				ss.setDefaultCategory(ss.getSupplier().getSupplierData().getRootCategory());
		}
		
		// The root category is filled whenever it is null, whatever the tree mode.
		if(ss.getRootCategory() == null)
			ss.setRootCategory(ss.getSupplier().getSupplierData().getRootCategory());
	
		if(ss.getDefaultRequestPriority() == null) {
			// The first priority in the supplier's list becomes the default, and an empty list
			// leaves the field null; the request type below is chosen the same way.
			List l = Priority.getPriorities(ss.getSupplier());
			if(l.size() > 0) 
				ss.setDefaultRequestPriority((Priority) l.get(0));
		}
	
		if(ss.getDefaultRequestType() == null) {
			List l = RequestType.getTypes(ss.getSupplier());
			if(l.size() > 0)
				ss.setDefaultRequestType((RequestType) l.get(0));
		}
	
		if(ss.getDefaultRequestStatus() == null) {
			// Unless the file gave another status, a new request defaults to the unallocated
			// status.
			ss.setDefaultRequestStatus(ss.getSupplier().getRequestStatusByCode(RequestStatus.STATUS_UNALLOCATED));
		}
	}
	
	/**
	 * Returns true only when the file was found and parsed. On a false return no setter has been
	 * called, so the caller's defaults decide every field.
	 */
	protected boolean loadSupplierSettings(SupplierSettings ss) throws HibernateException {
		Resource r = getWebApplicationContext().getResource("settings/" + ss.getSupplier().getId() + ".xml");
		File settingsFile = null;
		
		// getFile throws when the resource cannot be resolved to a file system path; the log
		// message then shows the resource description instead of a path.
		try {settingsFile = r.getFile();} catch (IOException e) {
			// ресурс недоступен как файл - останутся дефолтовые значения
		}
		if (settingsFile == null || !settingsFile.exists()) {
			getLog().debug("Supplier settings file "
					+ (settingsFile != null ? settingsFile.getAbsolutePath() : r.getDescription())
					+ " does not exists. Setting defaults");
			return false;
		} else {
			try {
				SAXReader reader = new SAXReader();
				Document document = reader.read(settingsFile);
				Element root =  document.getRootElement();
				Element defaults = root.element(REQUEST_DEFAULTS);
				Organisation supplier = ss.getSupplier();
				// Each field is overwritten from a child of the request-defaults element, and ids
				// are looked up through the supplier.
				ss.setDefaultCategory(supplier.getCategory(defaults.valueOf(CATEGORY_ID)));
				ss.setRootCategory(supplier.getCategory(defaults.valueOf(ROOT_CATEGORY_ID)));
				ss.setDefaultRequestType(supplier.getRequestType(defaults.valueOf(REQUEST_TYPE_ID)));
				ss.setDefaultRequestPriority(supplier.getPriority(defaults.valueOf(PRIORITY_ID)));
				// The status is matched by its code, not by an id, which is also what the save
				// method writes.
				ss.setDefaultRequestStatus(supplier.getRequestStatusByCode(defaults.valueOf(REQUEST_STATUS_CODE)));
				return true;
			} catch (IOException ioe) {
				getLog().error(ioe);
				return false;
			} catch (DocumentException de) {
				getLog().error(de);
				return false;
			}
		}
	}
	
	/**
	 * The name is relative; it is resolved against the web context in the first save method and
	 * against a given directory in the second.
	 */
	private final String calcFileName(SupplierSettings ss) {
		return "settings/" + ss.getSupplier().getId() + ".xml";
	}
	
	public void saveSupplierSettings(SupplierSettings ss) throws IOException {
		Resource r = getWebApplicationContext().getResource(calcFileName(ss));
		// Throws IOException when the resource is not backed by a file, so nothing is written.
		saveSupplierSettings(r.getFile(), ss);
	}
	
	public void saveSupplierSettings(SupplierSettings ss, File basepath) throws IOException {
		// For example, a base path of /data/app and supplier id 42 give /data/app/settings/42.xml.
		saveSupplierSettings(new File(basepath, calcFileName(ss)), ss);
	}
	
	
	/**
	 * Only fields that are not null are written as elements, and the tab and newline text calls
	 * only indent the output.
	 */
	private final void saveSupplierSettings(File settingsFile, SupplierSettings ss) throws IOException {
		XMLWriter xw = new XMLWriter();
    	xw.rawText("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    	xw.openTag("settings").text("\n").text("\t");
    	xw.openTag(REQUEST_DEFAULTS).text("\n");
	    	if(ss.getDefaultCategory() != null) xw.text("\t\t").entag(CATEGORY_ID, ss.getDefaultCategory().getId()).text("\n");
	    	if(ss.getRootCategory() != null) xw.text("\t\t").entag(ROOT_CATEGORY_ID, ss.getRootCategory().getId()).text("\n");
	    	if(ss.getDefaultRequestType() != null) xw.text("\t\t").entag(REQUEST_TYPE_ID, ss.getDefaultRequestType().getId()).text("\n");
	    	if(ss.getDefaultRequestStatus() != null) xw.text("\t\t").entag(REQUEST_STATUS_CODE, ss.getDefaultRequestStatus().getCode()).text("\n");
	    	if(ss.getDefaultRequestPriority() != null) xw.text("\t\t").entag(PRIORITY_ID, ss.getDefaultRequestPriority().getId()).text("\n");
    	// The two closeTag calls pair with the two openTag calls: request-defaults first, then
    	// settings.
    	xw.text("\t").closeTag().text("\n");
    	xw.closeTag(); 
    	// FileWriter replaces whatever the file held before.
    	Writer w = new FileWriter(settingsFile);
    	w.write(xw.toString());
    	w.close();
	}
	
	private static final Category getLog() {
			// The log category is looked up on each call rather than kept in a field.
			return Category.getInstance(Configuration.class);
	}
	
	private static final String REQUEST_DEFAULTS = "request-defaults";
	private static final String CATEGORY_ID = "category-id";
	private static final String ROOT_CATEGORY_ID = "root-category-id";
	private static final String REQUEST_TYPE_ID = "request-type-id";
	private static final String PRIORITY_ID = "priority-id";
	private static final String REQUEST_STATUS_CODE = "request-status-code";
	private static final String REQUEST_PRIVATE = "request-private";
	
	//////////////////////////////////// --- settings files related
	
	// Режимы трактовки категории: как фильтр или как контейнер
	public static int CATEGORY_AS_FILTER = 0;
	public static int CATEGORY_AS_CONTAINER = 1;
	
	/**
	 * This is the same folder name that the settings paths above spell out literally.
	 */
	public static final String SETTINGS_FOLDER = "settings";

	
	/**
	 * Показывать ли дерево категорий при создании заявки
	 */
	private boolean showCategoriesTree;
	/**
	 * Режим категории: CATEGORY_AS_FILTER или CATEGORY_AS_CONTAINER
	 */
	private int categoryType = CATEGORY_AS_CONTAINER;
	/**
	 * Показывать пользователю организации только заявки его организации
	 */
	private boolean showOrgRequestsOnly;
	
	/**
	 * Значения по умолчанию для новой заявки
	 */
	private Boolean newReqDiscussion;	// Boolean - чтобы различать незаданное значение (null)
	private Boolean newReqFAQ;
	/**
	 * Unlike the two Boolean fields, this one is primitive, so it has no unset state and starts as
	 * false.
	 */
	private boolean newReqPrivate;

	/////////// --------------------------------------------------------
	
	/////////////////////////////////////////////////// ++++ Вспомогательная часть
	public boolean isShowCategoriesTree() {
		// setDefaults reads this flag to decide whether to give a supplier a default category.
		return showCategoriesTree;
	}

	public int getCategoryType() {
		return categoryType;
	}
	/**
	 * The value is stored as given, with no check against the two mode constants.
	 */
	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}
	public boolean isShowOrgRequestsOnly() {
		return showOrgRequestsOnly;
	}
	public void setShowOrgRequestsOnly(boolean showOrgRequestsOnly) {
		this.showOrgRequestsOnly = showOrgRequestsOnly;
	}
	/////////////////////////////////////////////// --- Вспомогательная часть
	
	public void setShowCategoriesTree(boolean showCategoriesTree) {
		this.showCategoriesTree = showCategoriesTree;
	}
	public Boolean isNewReqDiscussion() {
		return newReqDiscussion;
	}
	public void setNewReqDiscussion(Boolean newReqDiscussion) {
		this.newReqDiscussion = newReqDiscussion;
	}
	public Boolean isNewReqFAQ() {
		return newReqFAQ;
	}
	public void setNewReqFAQ(Boolean newReqFAQ) {
		this.newReqFAQ = newReqFAQ;
	}
	public boolean isNewReqPrivate() {
		return newReqPrivate;
	}
	public void setNewReqPrivate(boolean newReqIsPrivate) {
		this.newReqPrivate = newReqIsPrivate;
	}
	public String toString() {
		// Lists the mode flags and the new-request defaults, but not defaultSort.
		return
		 new StringBuffer().
				append('{').
				append("showCategoriesTree:").append(showCategoriesTree).
				append(", categoryType:").append(categoryType).
				append(", showOrgRequestsOnly:").append(showOrgRequestsOnly).
				append(", newReqDiscussion:").append(newReqDiscussion).
				append(", newReqFAQ:").append(newReqFAQ).
				append(", newReqPrivate:").append(newReqPrivate).
				append('}').toString();
	}
	/**
	 * Поле сортировки по дефолту.
	 */
	private String defaultSort;
	
	public String getDefaultSort() {
		// Null until setDefaultSort is called.
		return defaultSort;
	}
	/**
	 * Устанавливает поле сортировки по дефолту.
	 * 
	 * @param defaultSort String
	 */
	public void setDefaultSort(String defaultSort) {
		this.defaultSort = defaultSort;
	}
}
