/*
 * Process-wide registry of languages, keyed by lang-id. The registry is read from an XML mapping
 * file, and each entry holds a display name and the path of its translation file. getTranslator
 * wraps the cached TranslatorImpl for a language in a new Translator and falls back to
 * DummyTranslator when the language is unknown or fails to load. importLanguage and exportLanguage
 * move one language between its file and the database through Utils.
 */
package com.selsarel.i18n;

import antlr.TokenStreamException;

import com.selsarel.da.SupplierData;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The TranslatorPool object represent a group of translators for several 
 * languages and is used to obtain a translator for a particular language 
 * (see <code>getTranslator</code> methods).
 */
public class TranslatorPool {

  private static TranslatorPool pool;

  public static synchronized TranslatorPool getPool() {
    if (pool == null) {
      pool = new TranslatorPool();
    }

    return pool;
  }

  /**
   * Drops the singleton, so the next getPool builds a new, empty pool that needs loadMapping
   * again.
   */
  public static synchronized void free() {
    pool = null;
  }

  Map languageMapping;

  public synchronized void loadMapping(String fileName)
    throws DocumentException, MalformedURLException {

    System.out.println("Loading language mapping from file " + fileName);

    SAXReader reader = new SAXReader();

    // Do not resolve external entities or DTDs
    reader.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });

    File file = new File(fileName);
    File dir = file.getParentFile();

    Document document = reader.read(file);
    Element root = document.getRootElement();

    List langs = root.selectNodes("language");
    Iterator it = langs.iterator();

    while (it.hasNext()) {
      Element el = (Element) it.next();

      String name = el.attributeValue("name");
      String langId = el.attributeValue("lang-id");
      // The filename attribute is resolved against the directory of the mapping file.
      File trfile = new File(dir, el.attributeValue("filename"));

      getLog().info("Loading translator mapping for " + name + '[' + langId + "] --> " + trfile.getAbsolutePath());

      TranslatorInfo ti =
        new TranslatorInfo(langId, name, trfile.getAbsolutePath());
      
      // The map is not cleared, so repeated calls add to it, and a repeated lang-id replaces the
      // earlier entry.
      languageMapping.put(ti.getLangId(), ti);
    }
  }

  public synchronized Translator getTranslator(SupplierData supplier) {
    String lang = supplier.getLanguage();
    
    // A supplier without a language gets "en", and its labels become named parameters.
    if(lang == null || lang.equals(""))
      lang = "en";
      
    TranslatorInfo ti = (TranslatorInfo) languageMapping.get(lang);

    if (ti != null) {
      TranslatorImpl translImpl = ti.getTranslatorImpl();
      if (translImpl != null)
        return new Translator(translImpl, supplier);
      else
        return new DummyTranslator();
    } else {
      return new DummyTranslator();
    }
  }

  public synchronized Translator getTranslator() {
    return getTranslator((String) null);
  }

  public synchronized Translator getTranslator(String lang) {

    // Unlike the supplier overload, a blank string of spaces also counts as missing here.
    if (lang == null || lang.trim().equals(""))
      lang = "en";

    TranslatorInfo ti = (TranslatorInfo) languageMapping.get(lang);

    if (ti != null) {
      TranslatorImpl translImpl = ti.getTranslatorImpl();
      if (translImpl != null)
        return new Translator(translImpl, null);
      else
        return new DummyTranslator();
    } else {
      return new DummyTranslator();
    }
  }
  
  private static final Category getLog() {
    return Category.getInstance(TranslatorPool.class.getName());
  }

  /**
   * The TreeSet treats two languages with the same name as one, so only one of them is returned.
   */
  public Collection getAllLanguages() {
    // Sort languages by name
    SortedSet set =
      new TreeSet(new Comparator() {
        public final int compare(Object o1, Object o2) {
          return
            ((TranslatorInfo) o1).getName().compareTo(
              ((TranslatorInfo) o2).getName());
        }
      });

    set.addAll(languageMapping.values());
    return set;
  }

  public void importLanguage(String langId)
    throws
      MalformedURLException,
      HibernateException,
      TokenStreamException,
      DocumentException {

    TranslatorInfo ti = (TranslatorInfo) languageMapping.get(langId);
    
    // An unknown id only prints a message and throws nothing, while exportLanguage silently
    // ignores one.
    if (ti != null) {
      System.out.println(
        new StringBuffer("Importing language (lang ID '")
          .append(langId)
          .append("')")
          .toString());
      ti.importTranslation();
    } else
      System.out.println(
        new StringBuffer(
          "Impossible to import language. There language for lang ID '")
          .append(langId)
          .append("' has not been configured.")
          .toString());
  }

  public void exportLanguage(String langId)
    throws HibernateException, IOException {

    TranslatorInfo ti = (TranslatorInfo) languageMapping.get(langId);

    if (ti != null) {
      ti.exportTranslation();
    }
  }

  private final void init() {
    languageMapping = new HashMap();
  }

  private TranslatorPool() {
    init();
  }

  public static class TranslatorInfo {
    protected String langId;
    protected String name;
    protected String filename;
    protected TranslatorImpl translator;

    public String getFilename() {
      return filename;
    }

    public String getLangId() {
      return langId;
    }

    public String getName() {
      return name;
    }

    /**
     * Loads from the database on first use and then caches the result. On failure it logs and
     * returns null, and because the field stays null the next call tries to load again.
     */
    public TranslatorImpl getTranslatorImpl() {
      if(translator==null) {
        try {
          translator = new TranslatorImpl(langId);
        } catch (TokenStreamException tse) {
          getLog().error(tse);
          return null;
        } catch (HibernateException he) {
          getLog().error(he);
          return null;
        }
      }
      return translator; 
    }

    public synchronized void importTranslation() 
      throws
        MalformedURLException,
        DocumentException,
        HibernateException,
        TokenStreamException {
        
      // After the file is written to the database, an already built TranslatorImpl is reloaded in
      // place. Every Translator sharing that TranslatorImpl then sees the new texts, and an
      // unbuilt one simply loads fresh data later.
      Utils.importTranslation(new File(filename), langId);
      if (translator != null)
        translator.load(langId);
    }

    public void exportTranslation()
      throws HibernateException, IOException {
      Utils.exportTranslation(new File(filename), langId);
    }

    public TranslatorInfo(String langId, String name, String filename) {
      this.langId = langId;
      this.name = name;
      this.filename = filename;
    }
  }
}
