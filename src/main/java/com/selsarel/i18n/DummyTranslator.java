/*
 * Stands in for a real Translator when no language data can be used. Every overload ignores its
 * parameters and returns the key with a period added, so "welcome" gives "welcome.".
 */
package com.selsarel.i18n;

/**
 * An implementation of the translator that returns the keyphrase
 * provided, followed by a period, as translation.
 */
public class DummyTranslator extends Translator
{
  public String translate(String k)
  {
    return new StringBuffer().append(k).append('.').toString();
  }

  /**
   * The parameter overloads delegate to translate(k), so placeholders are never filled in.
   */
  public String translate(String k, String p1)
  {
    return translate(k);
  }

  public String translate(String k, String p1, String p2)
  {
    return translate(k);
  }

  public String translate(String k, String p1, String p2, String p3)
  {
    return translate(k);
  }

  public String translate(String k, String p1, String p2, String p3, String p4)
  {
    return translate(k);
  }

  public String translate(
    String k,
    String p1,
    String p2,
    String p3,
    String p4,
    String p5)
  {
    return translate(k);
  }

  public String getCharset()
  {
    return "iso-8859-1";
  }

}
