package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class represents a field request including the field name, field 
 * occurrence, relation, relation occurrence, and transalte, count, total,
 * or noformat option if specified.
 * 
 */
public class FieldHelper {
  public final static String WhatStr = "@" + "(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/FieldHelper.java,v 1.3.2.1.2.5 2009/04/01 08:08:24 devuser Exp $";

  public final static int ALL_OCCURRENCES = -1;

  private String requestedName;

  private FieldInfo fieldInfo;

  /**
   * The position of this requested field in relation to other requested
   * fields in the FieldManager.
   */
  int requestIndex;

  private String relationName;

  private Relation relation;

  /**
   * The position of this request in relation to requests for fields
   * for the same relation, if this field is for a relation.
   */
  int thisRelIndex;

  /**
   * The position of this request in relation to all requests for fields
   * for the same relation, if this field is for a relation.
   */
  int allRelIndex;

  private int requestedOccurrence = ALL_OCCURRENCES;

  private boolean isXlt;

  private boolean isCnt;

  private boolean isTot;

  private boolean isNoFmt;

  private Log log = LogFactory.getLog(FieldHelper.class);

  /**
   * The request has the form [relation.]field[-occurrence][,option]. Everything before the first
   * '.' names the relation. Only the field part is upper-cased; the relation part is looked up as
   * typed.
   */
  FieldHelper(FileInfo fileInfo, String reqFieldName) throws DmeException {
    requestedName = reqFieldName;
    int relPtr = reqFieldName.indexOf("."); // .request-name
    if (relPtr != -1)
      initRelatedFieldHelper(fileInfo, relPtr);
    else
      initFieldHelper(fileInfo, reqFieldName.toUpperCase());
  }

  private void initRelatedFieldHelper(FileInfo fileInfo, int relPtr)
      throws DmeException {
    relation = fileInfo.getRelation(requestedName.substring(0, relPtr));
    if (relation == null)
      throw new DmeException("VALUE_NOT_VALID_FOR", new String[] { "Relation",
          requestedName.substring(0, relPtr), "File", fileInfo.getName() });
    if (log.isDebugEnabled())
      log.debug("initRelatedFieldHelper :: relationName = "
          + relation.getName());
    relationName = relation.getName();
    // The field part belongs to the related file, so all later lookups use the relation's FileInfo
    // instead of the base file.
    fileInfo = relation.getFileInfo();
    String upperName = requestedName.substring(relPtr + 1).toUpperCase();
    if (log.isDebugEnabled())
      log.debug("initRelatedFieldHelper :: upperName = " + upperName);
    initFieldHelper(fileInfo, upperName);
  }

  // upperName may have an occurrence appended to it
  private void initFieldHelper(FileInfo fileInfo, String upperName)
      throws DmeException {
    // Everything after the first comma is taken as the option and stripped before lookup. An
    // unrecognised option is dropped without setting any flag.
    int commaPtr = upperName.indexOf(',');
    if (commaPtr != -1)
      upperName = removeFieldOption(upperName, commaPtr);
    // An exact dictionary name is tried first. Only when it fails is a trailing "-n" read as an
    // occurrence.
    fieldInfo = fileInfo.getFieldInfo(upperName);
    if (fieldInfo == null) {
      // this must be an occurrence specific helper
      if (log.isDebugEnabled())
        log.debug("FieldHelper ... getting an occurrence specific helper: fieldName = "
            + upperName);
      initOccurrenceHelper(fileInfo, upperName);
    }
  }

  private void initOccurrenceHelper(FileInfo fileInfo, String upperName)
      throws DmeException {
	// Underscores and hyphens are interchangeable. "AMOUNT_3" becomes "AMOUNT-3", which is retried
	// as a whole name before being split into base "AMOUNT" and occurrence 3.
	upperName = upperName.replaceAll("_", "-");
    int ptr = upperName.lastIndexOf('-');
    // With no hyphen there can be no occurrence suffix, so the name cannot be resolved.
    if (ptr == -1) {
      throw new DmeException("INVALID_FIELD", new String[] { requestedName });
    }
    fieldInfo = fileInfo.getFieldInfo(upperName);
    if (fieldInfo == null) {
      String occurs = null;
      // A non-numeric suffix after the last hyphen, as in "AMOUNT-X", makes the whole name
      // invalid.
      try {
        occurs = upperName.substring(ptr + 1);
        requestedOccurrence = Integer.parseInt(occurs);
      } catch (NumberFormatException e) {
        throw new DmeException("INVALID_FIELD", new String[] { requestedName });
      }
      upperName = upperName.substring(0, ptr);
      fieldInfo = fileInfo.getFieldInfo(upperName);
    }
    if (fieldInfo == null) {
      throw new DmeException("INVALID_FIELD", new String[] { requestedName });
    }
    // Occurrences are 1-based. When the relation itself occurs, the limit is the relation's count;
    // otherwise it is the field's own count. A name matched whole at the retry keeps -1 and passes
    // both checks.
    if (relation != null && relation.occurs()) {
      if (requestedOccurrence == 0)
        throw new DmeException("NOCCURS", new String[] { relation.getName(),
            "" + relation.getnOccurs() });
      if (requestedOccurrence > relation.getnOccurs())
        throw new DmeException("NOCCURS", new String[] { relation.getName(),
            "" + relation.getnOccurs() });
    } else {
      if (requestedOccurrence == 0)
        throw new DmeException("NOCCURS", new String[] { fieldInfo.getName(),
            "" + fieldInfo.getOccurrences() });
      if (requestedOccurrence > fieldInfo.getOccurrences())
        throw new DmeException("NOCCURS", new String[] { fieldInfo.getName(),
            "" + fieldInfo.getOccurrences() });
    }
  }

  /**
   * Get XLT (translate), CNT (count), TOT (total),or NOFMT (no format) option
   * for the related field; Note: NOFMT option is applicable only to a date
   * field.
   * 
   * The xlt is applicable to any field, cnt & tot are meant only for
   * one-to-many relationships.
   * 
   * @param upperName
   * @param commaPtr
   * @return String
   */
  private String removeFieldOption(String upperName, int commaPtr) {
    // upperName is already upper-cased, so "xlt" in the request matches here too.
    String fieldOption = upperName.substring(commaPtr + 1);
    if ("XLT".equals(fieldOption))
      isXlt = true;
    else if ("CNT".equals(fieldOption)) {
      if (relation != null && !(relation.isOneToMany()))
        ;// throw exception for improper use of CNT
      isCnt = true;
    } else if ("TOT".equals(fieldOption)) {
      if (relation != null && !(relation.isOneToMany()))
        ;// throw exception for improper use of TOT
      isTot = true;
    } else if ("NOFMT".equals(fieldOption))
      isNoFmt = true;
    upperName = upperName.substring(0, commaPtr);
    return upperName;
  }

  /**
   * Check if the related field's XLT option is specified
   * 
   * @return true if the related field's XLT option is specified and false
   *         otherwise.
   */
  public boolean isXlt() {
    return isXlt;
  }

  /**
   * Check if the related field's CNT (count) option is specified
   * 
   * @return true if the related field's CNT (count) option is specified and
   *         false otherwise.
   */
  public boolean isCnt() {
    return isCnt;
  }

  /**
   * Check if the related field's TOT (total) option is specified
   * 
   * @return true if the related field's TOT (total) option is specified and
   *         false otherwise.
   */
  public boolean isTot() {
    return isTot;
  }

  /**
   * Check if the related field's noformat (NOFMT) option is specified. This
   * is applicable only to a date field. It calls for the format of the date
   * to be in 'yyyymmdd' format instead of regular display format.
   * 
   * @return true if the related field's noformat (NOFMT) option is specified
   *         and false otherwise.
   */
  public boolean isNoFmt() {
    return isNoFmt;
  }

  /**
   * This is the dictionary name of the field, without relation, occurrence or option.
   * getRequestedName keeps those.
   */
  public String getFieldName() {
    return fieldInfo.getName();
  }

  /**
   * Get field information for the requested field including long description.
   * 
   * @return field information as a FieldInfo object.
   */
  public FieldInfo getFieldInfo() {
    return fieldInfo;
  }

  /**
   * Get the original field name as it was requested. This could include a
   * relation and and occurrence.
   * 
   * @return requested field name
   */

  public String getRequestedName() {
    return requestedName;
  }

  /**
   * Check if field is for a relation.
   * 
   * @return true is field is a related field
   */
  public boolean isRelated() {
    return relationName != null;
  }

  /**
   * 
   * @return relation name if there is one, null otherwise
   */
  public String getRelationName() {
    return relationName;
  }

  /**
   * 
   * @return Relation if there is one, null otherwise
   */
  public Relation getRelation() {
    return relation;
  }

  public boolean isAlphaNumeric() {
    return fieldInfo.isAlphaNumeric();
  }

  public boolean isAlphaRight() {
    return fieldInfo.isAlphaRight();
  }

  public boolean isDecimal() {
    return fieldInfo.isDecimal();
  }

  public boolean isNumeric() {
    return fieldInfo.isNumeric();
  }

  public String getHeaderName() {
    // Built from the requested name, so the relation, occurrence and option stay visible in the
    // header.
    return StringUtil.formatHeaderName(requestedName);
  }

  /**
   * 
   * @return a display name for the field
   */
  public String getDisplayName() {
    // For a related field the relation name is prefixed. Unless the generator supplies the display
    // name, its first letter is lower-cased, so "Name" under relation "Vendor" gives "Vendor
    // name". The trimmed display name is expected to be non-empty.
    String displayName = fieldInfo.getDisplayName().trim();
    if (isRelated()) {
      if (!fieldInfo.IsDisplayNameInGen()) {
        char[] chars = displayName.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        displayName = new String(chars);
      }
      displayName = relation.getName() + ' ' + displayName;
    }
    return displayName;
  }

  /**
   * 
   * @return a display name for the field
   */
  public String getDisplayName(String language) {
    String displayName = fieldInfo.getDisplayName(language).trim();
    if (isRelated()) {
      if (!fieldInfo.IsDisplayNameInGen()) {
        char[] chars = displayName.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        displayName = new String(chars);
      }
      displayName = relation.getName(language) + ' ' + displayName;
    }
    return displayName;
  }

  Object getXltValue(String key) {
    // Without a translation table the key itself is returned untranslated.
    if (fieldInfo.hasXltValues()) {
      return fieldInfo.getXltValue(key);
    }
    return key;
  }

  Object getXltValue(String key, String language) {
    // A null or blank language falls back to the default-language lookup.
    if (language == null || "".equals(language.trim())) {
      if (fieldInfo.hasXltValues()) {
        return fieldInfo.getXltValue(key);
      }
      return key;
    }
    if (fieldInfo.hasXltValues()) {
      return fieldInfo.getXltValue(key, language);
    }
    return key;
  }

  /**
   * Internal use only. Used to look up a field in a format.
   * 
   * @return a field number used to look up a field in a format.
   */
  int getNumber() {
    return fieldInfo.getNumber();
  }

  /**
   * 
   * @return the specified occurrence of the field, -1 if no occurrence was
   *         specified.
   */
  public int getRequestedOccurrence() {
    return requestedOccurrence;
  }

  /**
   * Calls getFieldOccurrences() or getRelationOccurrences() based on whether
   * this is a field or a related field.
   * 
   * @return the maximum number of occurrence the related field represents
   */
  public int getOccurrences() {
    // A specific occurrence stands for a single value. AMOUNT with 12 occurrences gives 12, while
    // AMOUNT-3 gives 1.
    if(requestedOccurrence != ALL_OCCURRENCES)
      return 1;
    if (relation != null && relation.occurs())
      return getRelationOccurrences();
    else
      return getFieldOccurrences();
  }

  /**
   * Note: the FieldInfo must be set in order to use this method.
   * 
   * @return the maximum number of occurrence the field represents
   */
  public int getFieldOccurrences() {
    return fieldInfo.getOccurrences();
  }

  /**
   * Returns the relation's occurrence count, or 1 if not related.
   * 
   * @return the maximum number of occurrence the related field represents
   */
  public int getRelationOccurrences() {
    // An unrelated field counts as one occurrence of its relation.
    if (relation != null) {
      return relation.getnOccurs();
    }
    return 1;
  }

  /**
   * Used for Hierarchy format; returns the position of the current request in
   * relation to other requests for fields of the same relation
   */
  public int getThisRelIndex() {
    return thisRelIndex;
  }

  /**
   * Used for Hierarchy format; returns the position of the current request in
   * relation to all relation field requests.
   */

  public int getAllRelIndex() {
    return allRelIndex;
  }
}
