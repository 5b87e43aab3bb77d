/*
 * Checks that a supplier's settings are stored and found again, using the supplier and the save
 * helper inherited from ModelFixture, and runs one schema upgrade on a new file database. The
 * first case saves a choice-type custom field with two choices and a mail intake box, then reads
 * them back through the entity lookups. The second case imports one translation file twice and
 * reads the entry through a translator. The third case runs SchemaUpdate on an empty HSQLDB
 * directory and checks that a table now exists.
 */
package com.selsarel.da;

import static org.junit.Assert.*;

import com.selsarel.HibernateUtil;
import com.selsarel.da.request.RequestType;
import com.selsarel.i18n.TranslatorImpl;
import com.selsarel.util.SchemaUpdate;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

import net.sf.hibernate.cfg.Configuration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Custom field choices, mailboxes, translations; the schema upgrade. */
public class SettingsModelTest extends ModelFixture {
	@Test
	public void choicesAndMailboxesFoundAgain() throws Exception {
		CustomField cf = new CustomField();
		cf.setSupplier(supplier);
		cf.setTitle("Colour");
		cf.setType("choice");
		CustomFieldChoice red = new CustomFieldChoice(), green = new CustomFieldChoice();
		red.setCustomField(cf);
		red.setLabel("red");
		green.setCustomField(cf);
		green.setLabel("green");
		PostByEmailSettings pbe = new PostByEmailSettings();
		pbe.setSupplier(supplier);
		pbe.setServer("pop.example.com");
		pbe.setCategory(supplier.getSupplierData().getRootCategory());
		// Any existing request type will do, so the supplier's first one is used.
		pbe.setType((RequestType) RequestType.getTypes(supplier).get(0));
		// The two choices point back to cf, and cf.getChoices() must gather both of them after
		// this single save.
		save(new Object[] { cf, red, green, pbe });

		assertEquals(2, cf.getChoices().size());
		assertEquals("green", CustomFieldChoice.get(green.getId().toString()).getLabel());
		// An id string that is not a number gives null instead of throwing.
		assertNull(CustomFieldChoice.get("x"));
		assertEquals("pop.example.com", supplier.getPostByEmailSettingsById(pbe.getId().intValue()).getServer());
		assertEquals(1, supplier.getPostByEmailSettings(null, "server").size());
		HibernateUtil.closeSession();
	}

	@Test
	public void translationImportReplacesTheLanguage() throws Exception {
		File f = File.createTempFile("lang", ".xml");
		FileUtils.writeStringToFile(f, "<translation><entry><key>hello</key><local lang=\"de\">Hallo</local>"
				+ "<docs>greeting</docs></entry></translation>", "UTF-8");
		com.selsarel.i18n.Utils.importTranslation(f, "de");
		// The same file is imported a second time, so the import must replace the language's rows
		// instead of adding to them; exactly one German row may remain.
		com.selsarel.i18n.Utils.importTranslation(f, "de");
		// Closing the session first makes the count below run in a new session, which reads what
		// the import stored.
		HibernateUtil.closeSession();
		assertEquals(1, HibernateUtil.currentSession().find("from com.selsarel.i18n.Translation t where t.lang='de'").size());
		assertEquals("Hallo", new TranslatorImpl("de").translate("hello", new String[0], new HashMap()));
		HibernateUtil.closeSession();
	}

	@Test
	public void schemaUpdateCreatesMissingTables() throws Exception {
		// A new temp directory means an empty database, so every table has to be created by the
		// update.
		String url = "jdbc:hsqldb:" + Files.createTempDirectory("upd") + "/db";
		Configuration cfg = new Configuration().configure(new File("src/main/webapp/WEB-INF/templates/jdbc.cfg.xml"))
				.setProperty("hibernate.connection.url", url);
		new SchemaUpdate(cfg).setMysqlTableType(null).execute(false);
		Connection c = DriverManager.getConnection(url, "sa", "");
		assertTrue(c.getMetaData().getTables(null, null, "PCM_CATEGORY", null).next());
		// SHUTDOWN makes HSQLDB write out and release the file database before the connection
		// closes.
		c.createStatement().execute("SHUTDOWN");
		c.close();
	}
}
