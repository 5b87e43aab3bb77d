/*
 * Copies the translations of one language between an XML file and the database. importTranslation
 * reads entry elements, each with a key, a local text tagged with lang and optional docs.
 * exportTranslation writes the same structure back, so an exported file can be imported again.
 * Both run inside a Hibernate transaction that is rolled back and rethrown on a
 * HibernateException.
 */
package com.selsarel.i18n;

import com.selsarel.HibernateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Utils {

  public static void importTranslation(File file,String langId) throws MalformedURLException,
      DocumentException, HibernateException {
      
    SAXReader reader = new SAXReader();

    // Do not resolve external entities or DTDs
    reader.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });

    Document document = reader.read(file);
    Element root = document.getRootElement();

    List entries = root.selectNodes("entry");

    Session session = HibernateUtil.currentSession();
    Transaction tx = null;

    try {
      tx = session.beginTransaction();

      // Retrieve all translation keys in one query
      Map keys = new HashMap();

      // All keys are loaded once into a map, so each entry is matched without its own query.
      List keyList = session.find("select t from com.selsarel.i18n.TranslationKey as t");

      Iterator iter = keyList.iterator();

      while (iter.hasNext()) {
        TranslationKey key = (TranslationKey) iter.next();
        keys.put(key.getKey(), key);
      }

      // Remove the current translation for this language
      session.delete("from Translation as t where lang=?", langId, Hibernate.STRING);
      
      // Flushing runs the delete before the inserts that follow for the same language.
      session.flush();

      iter = entries.iterator();

      while (iter.hasNext()) {
        Element entry = (Element) iter.next();

        String key = entry.valueOf("key");
        // Picks the text for this language only, from among the local elements of an entry.
        String text = entry.valueOf("local[@lang='"+langId+"']");
        String docs = entry.valueOf("docs");

        TranslationKey tkey = (TranslationKey) keys.get(key);

        // A key not yet stored is created and added to the map, so a repeated key later in the
        // file reuses it. The docs element is used only when a key is created, and existing keys
        // keep theirs.
        if (tkey == null) {
          tkey = new TranslationKey(key, docs);
          session.save(tkey);
          keys.put(key, tkey);
        }

        Translation t = new Translation();
        t.setKey(tkey);
        t.setText(text);
        t.setLang(langId);

        session.save(t);
      }

      tx.commit();

    } catch (HibernateException he) {
      if (tx != null)
        tx.rollback();

      throw he;
    }
  }

  public static void exportTranslation(File file,String langId) throws HibernateException, IOException {
    PrintWriter pw =
      new PrintWriter(new FileWriter(file));

    Session session = HibernateUtil.currentSession();
    Transaction tx = null;

    try {
      tx = session.beginTransaction();

      List tl = session.find("select t from com.selsarel.i18n.Translation as t inner join fetch t.key where t.lang=?", langId, Hibernate.STRING);

      pw.println("<?xml version=\"1.0\"?>");
      pw.println("<translation>");

      Iterator iter = tl.iterator();
      while (iter.hasNext()) {
        Translation t = (Translation) iter.next();
        pw.println("\t<entry>");
        // Key, language and text are passed through com.selsarel.Utils.xmlEscape before being
        // written inside the element tags.
        pw.println(
          new StringBuffer("\t\t<key>")
            .append(com.selsarel.Utils.xmlEscape(t.getKey().getKey()))
            .append("</key>")
            .toString());

        pw.println(new StringBuffer("\t\t<local lang=\"")
          		  .append(com.selsarel.Utils.xmlEscape(langId))
          		  .append("\">")
          		  .append(com.selsarel.Utils.xmlEscape(t.getText()))
                                .append("</local>")
                                .toString());

        String doc = t.getKey().getDoc();

        // A docs element is written only when the key has non-blank documentation.
        if (doc != null && !("".equals(doc.trim()))) {
          pw.println(
            new StringBuffer("\t\t<docs>")
              .append(com.selsarel.Utils.xmlEscape(t.getKey().getDoc()))
              .append("</docs>")
              .toString());
        }

        pw.println("\t</entry>");
      }

      pw.println("</translation>");

      // The writer is closed before the commit, so the file is complete whenever the transaction
      // succeeds.
      pw.close();

      tx.commit();

    } catch (HibernateException he) {
      if (tx != null)
        tx.rollback();

      throw he;
    }
  }
}
