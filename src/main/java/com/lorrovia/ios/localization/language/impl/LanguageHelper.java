/*
 * Validates, maps and formats language records for language requests. checkRequiredFields checks
 * presence by request type, and validateLanguage checks that the language and base language exist
 * in GEN/LANGUAGE and that both flags are non-negative. setLanguageFromParams copies
 * underscore-keyed parameters into a Language. The populate methods build XML response strings,
 * passing every value through escapeXml. One Dme instance per helper serves all the name lookups.
 */
package com.lorrovia.ios.localization.language.impl;

import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.localization.language.Language;
import com.lorrovia.ios.localization.language.LanguageServiceException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LanguageHelper {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/Attic/LanguageHelper.java,v 1.1.2.3 2007/10/22 15:46:45 devuser Exp $";

  private static final Log log = LogFactory.getLog(LanguageHelper.class);

  public static final String PROGRAM_NAME = "LanguageService";
  public static final String SEC_VIOLATION = "Security Violation";
  public static final String MISSING_RMID = "Missing RMId";
  public static final String ADD_REQUEST = "Add";
  public static final String CHANGE_REQUEST = "Change";
  public static final String DELETE_REQUEST = "Delete";
  public static final String LIST_REQUEST = "List";
  /**
   * Together with the "GEN" argument, this names the database file that validateLanguageName
   * queries.
   */
  public static final String DBFILENAME = "LANGUAGE";
  /**
   * These four keys are read from parameter maps by setLanguageFromParams and by
   * populateResponse(Map, String).
   */
  public static final String LANGUAGE = "_LANGUAGE";
  public static final String BASELANGUAGE = "_BASELANGUAGE";
  public static final String ISINSTALLED = "_ISINSTALLED";
  public static final String ISDIALECT = "_ISDIALECT";
  public static final String XML_HEADER = "<?xml version=\"1.0\"?>\n";

  private Dme dme = new Dme();

  /**
   * Request type and language are required for every type; Add and Change also need a non-empty
   * base language, IsDialect and IsInstalled. The checks do not stop at the first failure, so the
   * last failing check's message is thrown: with all three missing, the message is "Could not
   * determine IsInstalled".
   */
  public void checkRequiredFields(Language _lang, String _type)
      throws LanguageServiceException {
    if (_type == null) {
      throw new LanguageServiceException("Could not determine request type");
    }

    // Only null is rejected here; an empty language name passes this check.
    if (_lang.get_Language() == null) {
      throw new LanguageServiceException("Could not determine Language");
    }

    String msg = null;

    if (_type.equals(LanguageHelper.ADD_REQUEST)
        || _type.equals(LanguageHelper.CHANGE_REQUEST)) {
      if ((_lang.get_baseLanguage() == null)
          || (_lang.get_baseLanguage().equals(""))) {
        msg = "Could not determine Base Language";
      }
      if (_lang.get_isDialect() == null) {
        msg = "Could not determine IsDialect";
      }
      if (_lang.get_isInstalled() == null) {
        msg = "Could not determine IsInstalled";
      }
      if (msg != null) {
        throw new LanguageServiceException(msg);
      }
    }
  }

  public void validateLanguage(Language _lang, String _type)
      throws LanguageServiceException, Exception {

    try {

      // The steps run in order and the first failure aborts the rest. The flags are parsed with
      // Integer.valueOf, so a value such as "yes" throws NumberFormatException, which the generic
      // catch passes on unchanged.
      validateLanguageName(_lang.get_Language());
      validateLanguageName(_lang.get_baseLanguage());
      validateIsDialect(Integer.valueOf(_lang.get_isDialect()));
      validateIsInstalled(Integer.valueOf(_lang.get_isInstalled()));

    } catch (LanguageServiceException rje) {
      throw rje;
    } catch (Exception e) {
      throw e;
    }
  }

  public void validateIsDialect(Integer _isDialect) throws Exception {
    try {
      // Zero and positive values pass. The exception thrown here is caught by the catch below,
      // logged a second time and rethrown.
      if (_isDialect.intValue() < 0) {
        log.error("validateIsDialect failed - IsDialect cannot be less than zero");
        throw new LanguageServiceException(
            "IsDialect cannot be less than zero");
      }
    } catch (Exception e) {
      log.error("validateIsDialect failed: ", e);
      throw e;
    }
  }

  public void validateIsInstalled(Integer _isInstalled) throws Exception {
    try {
      if (_isInstalled.intValue() < 0) {
        log
            .error("validateIsInstalled failed - IsInstalled cannot be less than zero");
        throw new LanguageServiceException(
            "IsInstalled cannot be less than zero");
      }
    } catch (Exception e) {
      log.error("validateIsInstalled failed: ", e);
      throw e;
    }
  }

  public void validateLanguageName(String _language)
      throws LanguageServiceException, Exception {
    try {
      // This runs a GEN request against the LANGUAGE file through index LNGSET1, keyed by the
      // single name given.
      DmeRequest language = new DmeRequest(PROGRAM_NAME, "GEN", DBFILENAME);
      String[] keyValues = null;

      language.setIndexName("LNGSET1");
      keyValues = new String[] { _language };
      language.setKeyValues(keyValues);

      RecordSet rs = dme.executeRequest(language);

      // Only an empty result fails; how many records matched beyond that is not checked.
      if (rs.size() == 0) {
        log.error("Language " + _language + " not found in GEN/LANGUAGE");
        throw new LanguageServiceException("Language " + _language
            + " not found in GEN/LANGUAGE");
      }

    } catch (Exception e) {
      log.error("validateLanguageName failed: ", e);
      throw e;
    }
  }

  public Language setLanguageFromParams(Map _parms, Language _lang,
      String _type) throws LanguageServiceException {
    // The language name is always overwritten, even with null. The other three fields change only
    // when their parameter is present, so existing values on _lang are kept. The same object is
    // returned.
    _lang.set_Language((String) _parms.get(LANGUAGE));

    String baseLanguage = (String) _parms.get(BASELANGUAGE);
    if (baseLanguage != null) {
      _lang.set_baseLanguage(baseLanguage);
    }

    String isDialect = (String) _parms.get(ISDIALECT);
    if (isDialect != null) {
      _lang.set_isDialect(isDialect);
    }

    String isInstalled = (String) _parms.get(ISINSTALLED);
    if (isInstalled != null) {
      _lang.set_isInstalled(isInstalled);
    }

    return _lang;
  }

  public String populateMessage(String _msg, String msgnum) {
    StringBuffer sb = null;

    // Null or empty text yields "". For example, "Done" with "001" gives <MESSAGE MSG="Done"
    // MSGNBR="001"> followed by a newline and </MESSAGE>.
    if (!"".equals(_msg) && _msg != null) {
      sb = new StringBuffer();
      sb.append("<MESSAGE MSG=\"" + escapeXml(_msg));
      sb.append("\" MSGNBR=\"" + escapeXml(msgnum) + "\">");
      sb.append("\n");
      sb.append("</MESSAGE>\n");

      return sb.toString();
    }
    return "";
  }

  public String populateResponse(Map _parms, String _msg) {
    String language = (String) _parms.get(LANGUAGE);
    String baseLanguage = (String) _parms.get(BASELANGUAGE);
    String isDialect = (String) _parms.get(ISDIALECT);
    String isInstalled = (String) _parms.get(ISINSTALLED);

    StringBuffer sb = new StringBuffer();

    sb.append(XML_HEADER);
    sb.append("<LANGUAGE");
    sb.append(" LANGUAGE=\"" + escapeXml(language));
    if (baseLanguage != null) {
      sb.append("\" BASELANGUAGE=\"" + escapeXml(baseLanguage));
    }
    if (isDialect != null) {
      sb.append("\" ISDIALECT=\"" + escapeXml(isDialect));
    }
    if (isInstalled != null) {
      sb.append("\" ISINSTALLED=\"" + escapeXml(isInstalled));
    }
    sb.append("\">");
    sb.append("\n");
    sb.append(populateMessage(_msg, "001"));
    sb.append("</LANGUAGE>\n");

    return sb.toString();
  }

  public String populateResponse(Exception _e) {
    StringBuffer sb = new StringBuffer();

    sb.append(XML_HEADER);
    sb.append("<ERROR>");
    sb.append("<MSG>" + escapeXml(_e.getMessage()) + "</MSG>");
    sb.append("<DETAILS>");
    StringWriter sw = new StringWriter();
    _e.printStackTrace(new PrintWriter(sw));
    // Any "]]>" in the stack trace is split across two CDATA sections so the first one does not
    // end early; "a]]>b" becomes "a]]]]><![CDATA[>b", which parses back to a]]>b.
    sb.append("<![CDATA[" + sw.toString().replace("]]>", "]]]]><![CDATA[>")
        + "]]>");
    sb.append("</DETAILS>");
    sb.append("</ERROR>");

    return sb.toString();
  }

  public String populateListResponse(ArrayList languageList, String _msg) {
    StringBuffer sb = new StringBuffer();
    Language _lang = null;

    sb.append(XML_HEADER);
    sb
        .append("<LIST type=\"languageList\" maximumrecords=\"\" hasmorecords=\"\">");
    // One LANGUAGE element is written per list entry in list order, each repeating the same
    // message with number "000"; an empty list yields a LIST element with no children.
    for (int i = 0; i < languageList.size(); i++) {
      _lang = (Language) languageList.get(i);
      sb.append("\n<LANGUAGE ");
      sb.append(" language=\"" + escapeXml(_lang.get_Language()) + "\"");
      sb.append(" baselanguage=\"" + escapeXml(_lang.get_baseLanguage()) + "\"");
      sb.append(" isdialect=\"" + escapeXml(_lang.get_isDialect()) + "\"");
      sb.append(" isinstalled=\"" + escapeXml(_lang.get_isInstalled()) + "\">");
      sb.append("\n");
      sb.append(populateMessage(_msg, "000"));
      sb.append("</LANGUAGE>\n");
    }
    sb.append("</LIST>");

    return sb.toString();
  }

  public String populateResponse(Language _lang, String _msg) {
    StringBuffer sb = new StringBuffer();

    sb.append(XML_HEADER);
    // All four attributes are always written here, and null fields appear as "null" through
    // escapeXml.
    sb.append("<LANGUAGE LANGUAGE=\"" + escapeXml(_lang.get_Language()));
    sb.append("\" BASELANGUAGE=\"" + escapeXml(_lang.get_baseLanguage()));
    sb.append("\" ISDIALECT=\"" + escapeXml(_lang.get_isDialect()));
    sb.append("\" ISINSTALLED=\"" + escapeXml(_lang.get_isInstalled()) + "\">");
    sb.append("\n");
    sb.append(populateMessage(_msg, "000"));
    sb.append("</LANGUAGE>\n");

    return sb.toString();
  }

  private static String escapeXml(String _value) {
    // The cast selects String.valueOf(Object), so null becomes "null" instead of throwing. For
    // example, a<"b" becomes a&lt;&quot;b&quot;.
    String s = String.valueOf((Object) _value);
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Only these five characters are replaced; every other character, including control
      // characters, is copied as is.
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
}
