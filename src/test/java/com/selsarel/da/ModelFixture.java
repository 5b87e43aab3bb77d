package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.actions.SupplierActions;
import com.selsarel.i18n.TranslatorPool;
import com.selsarel.notify.ProcessorThreadsManager;
import com.selsarel.tree.CategoryTree;
import com.selsarel.util.Params;
import com.selsarel.util.SchemaExport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.apache.commons.io.FileUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Test support: a fresh HSQLDB file database in a temp dir whose schema is made from the shipped
 * jdbc.cfg.xml template's mapping list, with one supplier added through SupplierActions.addSupplier.
 * Each test class installs its SessionFactory and WEB-INF path first and puts back the ones it found (the shared
 * webapp's) last.
 */
public abstract class ModelFixture {
	private static SessionFactory factory;
	private static SessionFactory previous;
	private static String previousWebInf;
	private static Object previousPool;
	private static File dir;
	protected static Organisation supplier;
	private static User user;

	@BeforeClass
	public static synchronized void use() throws Exception {
		// Keeps whatever factory is installed now, so release can put it back.
		Field f = HibernateUtil.class.getDeclaredField("sessionFactory");
		f.setAccessible(true);
		previous = (SessionFactory) f.get(null);
		// Closes any session opened on the previous factory before switching.
		HibernateUtil.closeSession();
		stopProcessorThreads();
		// With no pool, languages are loaded again from the model database rather than the
		// webapp's.
		previousPool = swapTranslatorPool(null);
		previousWebInf = Params.getInstance().getWebInfPath();
		// The database is built once per JVM, and later test classes reuse it, so tests must not
		// rely on it being empty.
		if (factory == null) {
			dir = Files.createTempDirectory("model").toFile();
			// The WEB-INF layout the supplier bootstrap uses. SupplierModelTest checks that the
			// welcome template file exists.
			new File(dir, "cache/welcome").mkdirs();
			new File(dir, "indexes").mkdirs();
			FileUtils.copyFileToDirectory(new File("src/main/webapp/WEB-INF/defaultwelcome.xml"), dir);
			// WEB-INF and the factory must both be set before addSupplier, which saves through
			// HibernateUtil.
			Params.getInstance().setWebInfPath(dir.getPath());
			Configuration cfg = new Configuration().configure(new File("src/main/webapp/WEB-INF/templates/jdbc.cfg.xml"))
					.setProperty("hibernate.connection.url", "jdbc:hsqldb:" + dir + "/db/model");
			new SchemaExport(cfg).setMysqlTableType(null).create(false, true);
			factory = cfg.buildSessionFactory();
			HibernateUtil.setSessionFactory(factory);
			supplier = new Organisation("Supplier", "Street 1", "sup@example.com", "123", "http://sup", null, null);
			SupplierData sd = new SupplierData();
			sd.setHostName("model.example.com");
			SupplierActions.addSupplier(supplier, new ManagementData(), sd);
			user = new User();
			user.setLogin("staff");
			user.setEmail("staff@example.com");
			user.setOrg(supplier);
			HibernateUtil.safeSave(user);
			HibernateUtil.closeSession();
		}
		// Installed again for every class, because release put back the previous ones.
		HibernateUtil.setSessionFactory(factory);
		Params.getInstance().setWebInfPath(dir.getPath());
		CategoryTree.invalidateSupplier(supplier.getId()); // the webapp's supplier may have the same id
	}

	/**
	 * A supplier's processor thread keeps the database and WEB-INF it started with, as a language loaded by the
	 * translator pool does: neither crosses between the webapp and the model database.
	 */
	private static void stopProcessorThreads() throws Exception {
		Field f = ProcessorThreadsManager.class.getDeclaredField("processorThreadsMap");
		f.setAccessible(true);
		// The threads are copied before removeAllThreads, so they can still be joined afterwards.
		List threads = new ArrayList(((Map) f.get(null)).values());
		ProcessorThreadsManager.removeAllThreads();
		// Waits at most 10 s per thread. A thread still running after that is not waited for.
		for (Iterator i = threads.iterator(); i.hasNext();) ((Thread) i.next()).join(10000);
	}

	/** Installs the given translator pool (null: a new empty one on first use) and returns the one it replaces. */
	private static Object swapTranslatorPool(Object pool) throws Exception {
		Field f = TranslatorPool.class.getDeclaredField("pool");
		f.setAccessible(true);
		Object replaced = f.get(null);
		f.set(null, pool);
		return replaced;
	}

	public static User user() {
		return user;
	}

	/** Saves the objects in one transaction, then starts a fresh session. */
	public static void save(Object[] objects) throws Exception {
		Session s = HibernateUtil.currentSession();
		net.sf.hibernate.Transaction tx = s.beginTransaction();
		// Saved in array order, so each object must come after those it refers to.
		for (int i = 0; i < objects.length; i++) s.save(objects[i]);
		tx.commit();
		// After this the saved objects are detached with their ids set. Finders load fresh copies.
		HibernateUtil.closeSession();
	}

	@AfterClass
	public static synchronized void release() throws Exception {
		HibernateUtil.closeSession();
		// The supplier is null if use failed before creating it.
		if (supplier != null) CategoryTree.invalidateSupplier(supplier.getId());
		stopProcessorThreads();
		swapTranslatorPool(previousPool);
		HibernateUtil.setSessionFactory(previous);
		Params.getInstance().setWebInfPath(previousWebInf);
	}
}
