/*
 * Persistent text of one TranslationKey in one language, a plain bean with no logic.
 */
package com.selsarel.i18n;

import java.io.Serializable;

/**
 * The text of one key in one language.
 */
public class Translation implements Serializable {

  /** identifier field */
  private Integer id;

  /**
   * The shared TranslationKey this text belongs to; null until set.
   */
  private TranslationKey key;

  private String text;

  /**
   * Takes any string; nothing here checks the language code.
   */
  private String lang;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public TranslationKey getKey() {
    return key;
  }

  public void setKey(TranslationKey key) {
    this.key = key;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getLang() {
    return lang;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }
}
