/*
 * Front end that a page or caller uses to translate keys for one supplier. It holds a shared
 * TranslatorImpl and a map of named parameters built from the supplier's labels. Each translate
 * overload packs its positional arguments into an array and hands it, with that map, to
 * TranslatorImpl, which fills the placeholders.
 */
package com.selsarel.i18n;

import com.selsarel.da.SupplierData;

import java.util.HashMap;
import java.util.Map;

/**
 * The Translator class provides a translation of a keyphrase in the current
 * language.
 */
public class Translator {
  /**
   * Stays null when the protected constructor is used, so a subclass built that way has to
   * override every translate method, as DummyTranslator does.
   */
  private TranslatorImpl translatorImpl;

  private Map namedParameters;

  /**
   * Upper-cases only the first character, so "request" becomes "Request". Null and empty input
   * both give "", and a single character is upper-cased whole.
   */
  private final String capitalise(String s) {
    if (s == null)
      return "";

    switch (s.length()) {
    case 0 :
      return "";

    case 1 :
      return s.toUpperCase();

    default :
      return new StringBuffer(s.substring(0, 1).toUpperCase())
        .append(s.substring(1))
        .toString();
    }
  }

  /**
   * Each supplier label is stored twice, under a lower-case key as is and under a capitalised key
   * with its first letter upper-cased. A translation text can then refer to either form by name.
   */
  private final void fillNamedParameters(SupplierData supData) {
    // Named parameters
    namedParameters.put("request", supData.getRequestLabel());
    namedParameters.put("Request", capitalise(supData.getRequestLabel()));
    namedParameters.put("requests", supData.getRequestsLabel());
    namedParameters.put("Requests", capitalise(supData.getRequestsLabel()));

    namedParameters.put("proposal", supData.getProposalLabel());
    namedParameters.put("Proposal", capitalise(supData.getProposalLabel()));
    namedParameters.put("proposals", supData.getProposalsLabel());
    namedParameters.put("Proposals", capitalise(supData.getProposalsLabel()));

    namedParameters.put("news", supData.getNewsLabel());
    namedParameters.put("News", capitalise(supData.getNewsLabel()));
    namedParameters.put("news_pl", supData.getManyNewsLabel());
    namedParameters.put("News_pl", capitalise(supData.getManyNewsLabel()));

    namedParameters.put("questionnaire", supData.getQreLabel());
    namedParameters.put("Questionnaire", capitalise(supData.getQreLabel()));
    namedParameters.put("questionnaires", supData.getManyQreLabel());
    namedParameters.put("Questionnaires", capitalise(supData.getManyQreLabel()));

    namedParameters.put("client", supData.getClientLabel());
    namedParameters.put("Client", capitalise(supData.getClientLabel()));
    namedParameters.put("clients", supData.getClientsLabel());
    namedParameters.put("Clients", capitalise(supData.getClientsLabel()));
    
    namedParameters.put("category", supData.getCategoryLabel());
    namedParameters.put("Category", capitalise(supData.getCategoryLabel()));
    namedParameters.put("categories", supData.getCategoriesLabel());
    namedParameters.put("Categories", capitalise(supData.getCategoriesLabel()));

    // Both supplier keys get the supplier name unchanged, without capitalise.
    namedParameters.put("supplier", supData.getSupplier().getName());
    namedParameters.put("Supplier", supData.getSupplier().getName());
  }

  public String translate(String k) {
    return translatorImpl.translate(k, new String[0], namedParameters);
  }

  /**
   * p1 lands at index 0, which matches PositionalParameter storing its number minus one, so
   * placeholder 1 receives p1.
   */
  public String translate(String k, String p1) {
    return translatorImpl.translate(k, new String[] { p1 }, namedParameters);
  }

  public String translate(String k, String p1, String p2) {
    return translatorImpl.
      translate(k, new String[] { p1, p2 }, namedParameters);
  }

  public String translate(String k, String p1, String p2, String p3) {
    return translatorImpl.
      translate(k, new String[] { p1, p2, p3 }, namedParameters);
  }

  public String translate(String k, String p1, String p2, String p3, String p4) {
    return translatorImpl.
      translate(k, new String[] { p1, p2, p3, p4 }, namedParameters);
  }

  public String translate(
    String k,
    String p1,
    String p2,
    String p3,
    String p4,
    String p5) {
    return translatorImpl.
      translate(k, new String[] { p1, p2, p3, p4, p5 }, namedParameters);
  }

  private final void init() {
    namedParameters = new HashMap();
  }

  protected Translator() {
    init();
  }

  public Translator(TranslatorImpl translatorImpl, SupplierData supData) {
    init();
    this.translatorImpl = translatorImpl;
    // With no supplier the named-parameter map stays empty, so a named placeholder resolves to
    // null.
    if (supData != null)
      fillNamedParameters(supData);
  }
}
