/*
 * Holds every translation of one language in memory and renders them with parameters. load reads
 * the Translation rows for a language through Hibernate and parses each text with TranslatorLexer.
 * The parse turns it into a ParameterizedExpression of literal text, positional and named
 * placeholders. translate looks the key up and fills the placeholders from the arrays and map that
 * Translator supplies.
 */
package com.selsarel.i18n;

import antlr.Token;
import antlr.TokenStreamException;

import com.selsarel.HibernateUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Basic implementation of the translator object.It provides the use of
 * placeholders to be filled with the actual parameters to customize the
 * translation.
 */
public class TranslatorImpl {

  protected Map map;

  /**
   * Adjacent TEXT tokens are merged in sb, and the merged text is flushed before each placeholder
   * so that the order is kept. For example, "Hi " then a positional 1 then "!" gives three tokens.
   * Token types other than the three handled here are skipped.
   */
  protected void addTranslation(String k, String t)
    throws TokenStreamException {

    ParameterizedExpression pe = new ParameterizedExpression();

    TranslatorLexer lexer = new TranslatorLexer(new StringReader(t));

    Token tk;
    StringBuffer sb = new StringBuffer();
    while ((tk = lexer.nextToken()) != null
      && tk.getType() != TranslatorTokenTypes.EOF) {

      switch (tk.getType()) {

      case TranslatorTokenTypes.POS_VAR :
        if (sb.length() > 0) {
          pe.addToken(sb.toString());
          sb.setLength(0);
        }
        pe.addToken(
          new ParameterizedExpression.PositionalParameter(
            Integer.parseInt(tk.getText())));
        break;

      case TranslatorTokenTypes.NAMED_VAR :
        if (sb.length() > 0) {
          pe.addToken(sb.toString());
          sb.setLength(0);
        }
        pe.addToken(new ParameterizedExpression.NamedParameter(tk.getText()));
        break;

      case TranslatorTokenTypes.TEXT :
        sb.append(tk.getText());
        break;

      default :
        break;
      }
    }

    if (sb.length() > 0)
      pe.addToken(sb.toString());
      
    add(k, pe);
  }

  /**
   * An expression made of one text token is stored as a plain String, so translate can return it
   * directly. An empty text gives no tokens and is stored as an expression that renders "".
   */
  void add(String k, ParameterizedExpression pe) {
    if (pe.isSimple())
      map.put(k, pe.getSimpleContent());
    else
      map.put(k, pe);
  }

  public void load(String lang) throws HibernateException, TokenStreamException {
    if (lang == null || lang.equals(""))
      lang = "en";

    Session s = HibernateUtil.currentSession();
    List tl = null;
    tl =
      s.find(
        "select t from com.selsarel.i18n.Translation as t inner join fetch t.key"
          + " where t.lang=?",
        lang,
        Hibernate.STRING);

    // The map is cleared before refilling. A TokenStreamException thrown partway through leaves
    // only the entries added before it.
    map.clear();
    Iterator iter = tl.iterator();

    while (iter.hasNext()) {
      Translation t = (Translation) iter.next();
      // Each Translation is detached from the session once it has been read, since only its key
      // and text are kept.
      s.evict(t);
      addTranslation(t.getKey().getKey(), t.getText());
    }
  }

  public String translate(String k, String[] params, Map namedParameters) {
    Object o = map.get(k);

    if (o != null) {
      if (o instanceof ParameterizedExpression)
        return ((ParameterizedExpression) o).translate(params, namedParameters);
      else
        return (String) o;

    } else {
      // A missing key renders as "??=(" + key + ")", so a key "title" appears as ??=(title).
      return new StringBuffer("??=(").append(k).append(')').toString();
    }
  }

  private final void init() {
    map = new HashMap();
  }

  protected TranslatorImpl() {
    init();
  }

  public TranslatorImpl(String lang)
    throws HibernateException, TokenStreamException {
    init();
    load(lang);
  }

  public static class ParameterizedExpression {

    private List tokens;

    public static class PositionalParameter {
      public int no;

      /**
       * A number outside the array gives "". With parameters {"a","b"}, placeholder 2 gives "b"
       * and placeholder 3 gives "".
       */
      public String getValue(String[] v) {
        if(no < v.length && no >= 0)
          return v[no];
        else
          return "";
      }

      public PositionalParameter(int no) {
        // The parsed number is 1-based and is stored 0-based.
        this.no = no - 1;
      }
    }

    public static class NamedParameter {
      private String name;

      public String getValue(Map namedParameters) {
        // Returns null for a name that is not in the map. StringBuffer.append then writes it as
        // the text "null".
        return (String) namedParameters.get(name);
      }

      public NamedParameter(String name) {
        this.name = name;
      }
    }

    void addToken(Object t) {
      tokens.add(t);
    }

    public boolean isSimple() {
      boolean result = false;

      if (tokens.size() == 1 && tokens.get(0) instanceof String)
        result = true;

      return result;
    }

    public String getSimpleContent() {
      return (String) tokens.get(0);
    }

    public String translate(String[] parameters, Map namedParameters) {
      StringBuffer sb = new StringBuffer();

      Iterator it = tokens.iterator();

      while (it.hasNext()) {
        Object o = it.next();

        if (o instanceof PositionalParameter)
          sb.append(((PositionalParameter) o).getValue(parameters));
        else if (o instanceof NamedParameter)
          sb.append(((NamedParameter) o).getValue(namedParameters));
        else
          sb.append((String) o);
      }

      return sb.toString();
    }

    private final void init() {
      tokens = new ArrayList();
    }

    public ParameterizedExpression() {
      init();
    }
  }
}
