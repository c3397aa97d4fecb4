/*
 * Identifies a rule collection by an upper-cased product line, an optional upper-cased system code
 * and a language, and turns that identity into the path of the map file on disk. The constructor
 * resolves the locale name to a language and falls back to the default locale when the name is
 * null or not found. equals and hashCode use the same three fields, so keys can act as hash-map
 * keys. getBinaryFileAbsoluteName and getBinaryBaseFileAbsoluteName both start from
 * getFileSystemPath, which a subclass can override to move the root directory.
 */
package com.lorrovia.ios.drill.driller;

import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.util.Lawson;
import com.lorrovia.util.eli.LawsonLocale;

import java.io.File;

import org.apache.commons.logging.LogFactory;

/******************************************************************************
 # RuleCollectionKey record
 #**************************************************************************** */
public abstract class RuleCollectionKey {

  private String m_productLine = null;
  private String m_collectionName = null;
  private String m_language = null;

  /**
   *  Constructor
   */
  protected RuleCollectionKey(String productLine,
                              String systemCode,
                              String localeName) {
    // productLine is required: a null value throws NullPointerException here. Upper-casing makes
    // "hr" and "HR" the same key.
    m_productLine = productLine.toUpperCase();

    // The system code is optional. When it is null the collection name stays null, which selects
    // the OrMap file names and drops the middle part of toString.
    if (systemCode != null)
      m_collectionName = systemCode.toUpperCase();

    LawsonLocale ll;
    if (localeName == null)
      ll = LawsonLocale.DEFAULT;
    else {
      // A locale name that cannot be resolved does not fail construction. The ActionException is
      // logged as a warning and the default locale is used instead.
      try {
        ll = LawsonLocale.getInstance(localeName.toUpperCase());
      }
      catch (ActionException ae) {
        ll = LawsonLocale.DEFAULT;
        LogFactory.getLog(RuleCollectionKey.class).warn("Locale [" + localeName + "] not found." +
                                                        "  Using default ["+ll.getName()+"]",ae);
      }
    }

    // The language comes from the resolved locale, not from localeName itself. It is trimmed and
    // upper-cased so keys built from differently spelled names can compare equal.
    m_language = ll.getLanguage().trim().toUpperCase();
  }

  /**
  *  Gets the ProductLine of the collection
  **/
  public String getProductLine() {
    return m_productLine;
  }

  /**
  *  Gets the SystemCode of the collection
  **/
  public String getSystemCode() {
    return m_collectionName;
  }

  /**
  *  Gets the Language of the collection
  **/
  public String getLanguage() {
    return m_language;
  }

  /**
  * Product line, followed by the system code and language when present.
  **/
  public String toString() {
    // For example, product line "HR", system code "PA" and language "EN" give "HR-PA-EN". Without
    // a system code the result is "HR-EN".
    return m_productLine + (m_collectionName != null ? "-"+m_collectionName : "") + (m_language != null ? "-"+m_language : "");
  }

  /**
  *  Determines equality of objects.
  **/
  public boolean equals(Object o) {
    if (this == o) return true;
    // The test is against the abstract base type, so instances of two different subclasses with
    // equal fields are equal.
    if (!(o instanceof RuleCollectionKey)) return false;

    final RuleCollectionKey ruleCollectionKey = (RuleCollectionKey) o;

    if (m_language != null ? !m_language.equals(ruleCollectionKey.m_language) : ruleCollectionKey.m_language != null) return false;
    // No null check is needed because the constructor always sets the product line or throws.
    if (!m_productLine.equals(ruleCollectionKey.m_productLine)) return false;
    if (m_collectionName != null ? !m_collectionName.equals(ruleCollectionKey.m_collectionName) : ruleCollectionKey.m_collectionName != null) return false;

    return true;
  }

  /**
  *  Retrieves the hash code for the object.
  **/
  public int hashCode() {
    int result;
    result = m_productLine.hashCode();
    // Each field is folded in with multiplier 29. A null field adds 0, which matches the null
    // handling in equals.
    result = 29 * result + (m_collectionName != null ? m_collectionName.hashCode() : 0);
    result = 29 * result + (m_language != null ? m_language.hashCode() : 0);
    return result;
  }

  /**
  * Returns the full name of the binary, using the language-specific
  * location when the language is not the default one.
  **/
  public String getBinaryFileAbsoluteName() {
    // The default language uses the plain base file. Any other language adds ".L", a separator and
    // the language, e.g. "<path>PA.SrMap.L/FR".
    if (m_language == null || m_language.equals(LawsonLocale.DEFAULT.getLanguage()))
      return getBinaryBaseFileAbsoluteName();
    else {
      StringBuffer binaryFileName = getFileSystemPath();
      if (m_collectionName == null)
        binaryFileName.append("OrMap.L"+File.separator+m_language);
      else
        binaryFileName.append(m_collectionName.toUpperCase()+".SrMap.L"+File.separator+m_language);

      return binaryFileName.toString();
    }
  }
  
  /**
   * Builds "<path>OrMap" when there is no system code, otherwise "<path><SYSTEMCODE>.SrMap", with
   * no language part.
   */
  public String getBinaryBaseFileAbsoluteName() {
    StringBuffer binaryFileName = getFileSystemPath();
    if (m_collectionName == null)
      binaryFileName.append("OrMap");
    else
      binaryFileName.append(m_collectionName.toUpperCase()+".SrMap");
    
    return binaryFileName.toString();
  }

  protected StringBuffer getFileSystemPath() {
    // Builds lawdir/<product line in lower case>/obj/ with a trailing separator, so callers can
    // append a file name directly. Product line "HR" gives lawdir + "/hr/obj/". A new buffer is
    // returned each time because callers append to it.
    return new StringBuffer(Lawson.lawdir + File.separator + m_productLine.toLowerCase() + File.separator + "obj" + File.separator);
  }
}
