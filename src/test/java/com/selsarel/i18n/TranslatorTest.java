/*
 * Imports the webapp's English language file into the model database through TranslatorPool, then
 * checks a translator built for a supplier and, separately, the translation lexer. Importing twice
 * still leaves one row per entry of en.xml. Numbered $ arguments are filled in, $Request takes the
 * supplier's request label, and a missing key comes back marked.
 */
package com.selsarel.i18n;

import static org.junit.Assert.assertEquals;

import com.selsarel.HibernateUtil;
import com.selsarel.da.ModelFixture;
import com.selsarel.da.SupplierData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.hibernate.Hibernate;

import org.dom4j.io.SAXReader;
import org.junit.Test;

/** English import from WEB-INF/langmap.xml into the model database, and the translator built on it. */
public class TranslatorTest extends ModelFixture {

	@Test
	public void importedEnglishFillsSentencesAndSupplierLabels() throws Exception {
		// the pool is the model database's own (ModelFixture puts the webapp's back afterwards)
		TranslatorPool pool = TranslatorPool.getPool();
		try {
			pool.loadMapping("src/main/webapp/WEB-INF/langmap.xml");
			pool.importLanguage("en");
			// A second import must add no rows, so the count still equals the number of entries in
			// the file.
			pool.importLanguage("en");
			int entries = new SAXReader().read(new File("src/main/webapp/WEB-INF/i18n/en.xml")).getRootElement().elements("entry").size();
			assertEquals(new Integer(entries), HibernateUtil.currentSession().find(
					"select count(*) from com.selsarel.i18n.Translation t where t.lang=?", "en", Hibernate.STRING).get(0));
			SupplierData sd = new SupplierData();
			sd.setRequestLabel("ticket");
			sd.setSupplier(supplier);
			Translator tr = pool.getTranslator(sd);
			assertEquals("Showing 1-20 of 45", tr.translate("Showing $1-$2 of $3", "1", "20", "45"));
			assertEquals("Ticket", tr.translate("$Request"));
			assertEquals("??=(No such key)", tr.translate("No such key"));
		} finally {
			HibernateUtil.closeSession();
		}
	}

	@Test
	public void lexerKeepsEscapesNewlinesAndLoneMarkersAsText() throws Exception {
		TranslatorImpl impl = new TranslatorImpl();
		// Traced through the assertion: $$ gives one $, a $ before a space stays as is, $12 takes
		// args[11] (x), $news_pl takes the named value (items), and a $ at the end stays as is.
		impl.addTranslation("k", "a$$b\r\n$ $12/$news_pl$");
		Map named = new HashMap();
		named.put("news_pl", "items");
		String[] args = new String[12];
		args[11] = "x";
		assertEquals("a$b\r\n$ x/items$", impl.translate("k", args, named));
	}
}
