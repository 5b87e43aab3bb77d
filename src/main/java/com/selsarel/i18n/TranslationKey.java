/*
 * Persistent translatable key with its documentation text; it has no language, which Translation
 * rows add by pointing at it.
 */
package com.selsarel.i18n;

import java.io.Serializable;

/**
 * A translatable text key with its documentation; shared by all languages.
 */
public class TranslationKey implements Serializable {

  /** identifier field */
  private Integer id;

  private String key;

  private String doc;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getDoc() {
    return doc;
  }

  public void setDoc(String doc) {
    this.doc = doc;
  }

  /**
   * Builds an unsaved key; id stays null until the session saves it.
   */
  public TranslationKey(String key, String doc) {
    this.key = key;
    this.doc = doc;
  }

  public TranslationKey() {
  }
}
