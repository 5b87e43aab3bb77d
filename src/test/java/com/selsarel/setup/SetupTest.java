/*
 * Checks what the setup wizard produces and how its pages behave. It covers what a configured
 * install leaves on disk and in the database, the schema update and error pages, the configuration
 * built for two other database targets, and the database step run from scratch on MariaDB. Most
 * cases share the webapp that WebAppServer.configured starts; the MariaDB case starts an
 * unconfigured one and stops it in finally. That case also checks that a session on a pooled
 * connection does not see stale data after an earlier session only read.
 */
package com.selsarel.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

import com.selsarel.HibernateUtil;
import com.selsarel.Role;
import com.selsarel.SetupFixture;
import com.selsarel.Utils;
import com.selsarel.WebAppServer;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.util.Params;
import com.selsarel.util.ThreadsManager;
import com.selsarel.web.SessionUtils;

public class SetupTest {

	@Test
	public void wizardLeavesAConfiguredSupplierAfterRestart() throws Exception {
		WebAppServer.configured();
		File webInf = WebAppServer.webInf();
		assertTrue(Params.getInstance().isAppConfigured());
		// The configured database is an HSQLDB file database under WEB-INF/data.
		assertTrue(Utils.readFile(new File(webInf, "hibernate.cfg.xml")).indexOf("jdbc:hsqldb:" + webInf.getAbsolutePath() + "/data/helpdesk") >= 0);
		assertTrue(new File(webInf, "log4j.conf").exists());
		assertTrue(new ThreadsManager().getThreadList().size() >= 2);
		try {
			Organisation s = Organisation.get(SetupFixture.supplierId.intValue());
			assertEquals(SetupFixture.ORG_NAME, s.getName());
			assertEquals(SetupFixture.ANON_LOGIN, s.getSupplierData().getAnonymousUser().getLogin());
			assertEquals(SetupFixture.ANON_ORG_NAME, s.getSupplierData().getAnonymousUser().getOrg().getName());
			// Login takes the supplier id as a string, and the admin must come back as a supplier
			// user.
			Role admin = SessionUtils.login(SetupFixture.ADMIN_LOGIN, SetupFixture.ADMIN_PASSWORD, SetupFixture.supplierId.toString());
			assertTrue(admin.isSupplierUser());
			// the tree is stored in pre-order: root first, then each category at its own position
			List names = new ArrayList();
			List positions = new ArrayList();
			List categories = Category.getSupplierCategories(SetupFixture.supplierId);
			// The first entry is the root, with no parent; it is removed so that only the named
			// categories are left.
			assertEquals(null, ((Category) categories.remove(0)).getParent());
			for (Iterator i = categories.iterator(); i.hasNext(); ) {
				Category c = (Category) i.next();
				names.add(c.getName());
				positions.add(new Integer(c.getPosition()));
			}
			assertEquals(Arrays.asList(SetupFixture.CATEGORIES), names);
			// The named categories come back in setup order at positions 2, 3 and 4.
			assertEquals(Arrays.asList(new Integer[] { new Integer(2), new Integer(3), new Integer(4) }), positions);
		} finally {
			HibernateUtil.closeSession();
		}
		// Each supplier gets settings files for the forum and faq views and a search index
		// directory, all named by its id.
		String settings = "settings/" + SetupFixture.supplierId + ".xml";
		assertTrue(new File(webInf, "customviews/forum/" + settings).exists());
		assertTrue(new File(webInf, "customviews/faq/" + settings).exists());
		assertTrue(new File(webInf, "indexes/" + SetupFixture.supplierId + "/segments").exists());
	}

	@Test
	public void schemaUpdateRunsOnTheConfiguredInstall() throws Exception {
		String setup = WebAppServer.configured() + "/setup/";
		HttpClient http = new HttpClient();
		GetMethod welcome = new GetMethod(setup + "welcome");
		// Redirects are followed, so the check applies to the page that is finally shown.
		welcome.setFollowRedirects(true);
		SetupFixture.assertPage(http, welcome, "action=\"updatedb\"");
		SetupFixture.assertPage(http, SetupFixture.post(setup + "updatedb", new String[] { "backupDB", "true" }),
				"The database schema is updated");
	}

	@Test
	public void formsComeBackWithTheirErrors() throws Exception {
		String setup = WebAppServer.configured() + "/setup/";
		HttpClient http = new HttpClient();
		// An empty org_name sends the form back with the required-field message and the field
		// still in it.
		String page = SetupFixture.assertPage(http, SetupFixture.post(setup + "organisation", new String[] { "org_name", "",
				"fullname", "X", "email_address", "x@example.com", "username", "x", "password", "p", "password2", "p" }),
				"This field is required");
		assertTrue(page.indexOf("name=\"org_name\"") >= 0);
		// a licence that does not verify is refused and the form shown again
		page = SetupFixture.assertPage(http, SetupFixture.post(setup + "license", new String[] { "licenseText",
				"10,100,01 Jan 2099,Someone\n---\nAAAA" }), "class=\"error\"");
		assertTrue(page.indexOf("name=\"licenseText\"") >= 0);
	}

	@Test
	public void oracleAndSqlServerTargetsBuildTheirConfiguration() throws Exception {
		// The configurator comes from the setup servlet's Spring bean file, so it is wired the
		// same way as in the webapp.
		HibernateConfigurator hc = (HibernateConfigurator) new XmlBeanFactory(
				new FileSystemResource("src/main/webapp/WEB-INF/setup-servlet.xml")).getBean("HibernateConfigurator");
		Params params = Params.getInstance();
		String webInf = params.getWebInfPath();
		// Params is a shared instance: the WEB-INF path is pointed at the source tree so the
		// templates can be read, and it is put back in finally for the other tests.
		params.setWebInfPath("src/main/webapp/WEB-INF");
		try {
			String[][] cases = { { "oracle", "jdbc:oracle:oci:@//dbhost/helpdesk", "oracle.jdbc.driver.OracleDriver", "net.sf.hibernate.dialect.Oracle9Dialect" },
					{ "sqlserver", "jdbc:jtds:sqlserver://dbhost/helpdesk", "net.sourceforge.jtds.jdbc.Driver", "net.sf.hibernate.dialect.SQLServerDialect" } };
			for (int i = 0; i < cases.length; i++) {
				hc.setTargetDB(cases[i][0]);
				// The jdbc template is read again for each target before the host and database
				// name are filled in.
				hc.readFile("jdbc");
				hc.setVendorSpecificJdbcProperties("dbhost", "helpdesk");
				assertEquals(cases[i][1], hc.getProperty("connection.url"));
				assertEquals(cases[i][2], hc.getProperty("connection.driver_class"));
				// Class.forName also proves that the dialect class exists on the classpath.
				assertEquals(cases[i][3], Class.forName(hc.getProperty("dialect")).getName());
			}
		} finally {
			params.setWebInfPath(webInf);
		}
	}

	@Test
	public void databaseStepCreatesTheSchemaOnMariaDB() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mysql://localhost/", "helpdesk", "helpdesk");
		try {
			// The database is dropped and created again, so the wizard always starts with an empty
			// schema.
			c.createStatement().execute("DROP DATABASE IF EXISTS helpdesk_setup");
			c.createStatement().execute("CREATE DATABASE helpdesk_setup");
			String setup = WebAppServer.startUnconfigured() + "/setup/";
			HttpClient http = new HttpClient();
			// An unconfigured install shows the database form, which mentions jndi.
			SetupFixture.assertPage(http, new GetMethod(setup + "welcome"), "jndi");
			SetupFixture.assertPage(http, SetupFixture.post(setup + "database", new String[] { "dbtype", "mysql",
					"hostname", "localhost", "dbname", "helpdesk_setup", "username", "helpdesk", "password", "helpdesk" }),
					"The database is set up");
			// SUM over the engine comparison counts the InnoDB tables; it must equal the total, so
			// every one of the more than 30 tables is InnoDB.
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*), SUM(engine='InnoDB') FROM information_schema.tables"
					+ " WHERE table_schema='helpdesk_setup'");
			rs.next();
			assertTrue(rs.getInt(1) > 30);
			assertEquals(rs.getInt(1), rs.getInt(2));
			// a session on a pooled connection that an earlier session only read on sees a row added since
			SessionFactory f = new Configuration().configure(new File(WebAppServer.webInf(), "hibernate.cfg.xml")).buildSessionFactory();
			try {
				Session s = f.openSession();
				// The first session only reads, then closes, and its connection goes back to the
				// pool.
				int before = ((Integer) s.iterate("select count(*) from TranslationKey").next()).intValue();
				s.close();
				// The row is inserted outside Hibernate, through the admin connection.
				c.createStatement().execute("INSERT INTO helpdesk_setup.pcm_translation_key (tkey) VALUES ('added')");
				s = f.openSession();
				assertEquals(before + 1, ((Integer) s.iterate("select count(*) from TranslationKey").next()).intValue());
				s.close();
			} finally {
				f.close();
			}
		} finally {
			// The unconfigured server is stopped, so later tests start their own webapp.
			WebAppServer.stop();
			c.close();
		}
	}
}
