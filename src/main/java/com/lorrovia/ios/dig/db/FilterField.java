/*
 * Evaluates a binary tree of filter nodes against a primary record and its related records, and
 * checks whether a user's security settings hide the fields involved. A leaf compares one field
 * against a literal that is parsed once in the constructor, and a branch joins two children with
 * AND or OR. Three recursive passes run over the same tree: matchesFilter tests the primary record
 * and reads related records as needed, isPrimaryRecSecured collects security results in a
 * SecFilterRecord, and isRelRecValid tests one related record through a shared Indicator.
 * isPrimValid is written by the first two passes and read by the third on OR nodes, so the order
 * of calls changes the result.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.security.IosSecurityException;
import com.lorrovia.ios.security.IosSecurityResult;
import com.lorrovia.rdtech.db.api.DBUtil;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.db.api.EvalSet;
import com.lorrovia.rdtech.type.DateRoot;
import com.lorrovia.rdtech.type.TimeHMS;
import com.lorrovia.rdtech.util.Translate;
import com.lorrovia.util.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements the concept of a field with a value for comparison.
 * These objects eventually get built into a tree.
 */
public class FilterField {

  public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/FilterField.java,v 1.3.2.1.2.8.8.1 2010/08/27 06:11:39 devuser Exp $";

  /**
   * Operator texts that setOperator compares the incoming operator string against; each one is the
   * FilterOperator rendering of the matching code.
   */
  private static final String OP_EQ = FilterOperator.toString(FilterOperator.EQUAL);

  private static final String OP_NE = FilterOperator.toString(FilterOperator.NOT_EQUAL);

  private static final String OP_GE = FilterOperator.toString(FilterOperator.GREATER_EQUAL);

  private static final String OP_LE = FilterOperator.toString(FilterOperator.LESS_EQUAL);

  private static final String OP_GT = FilterOperator.toString(FilterOperator.GREATER);

  private static final String OP_LT = FilterOperator.toString(FilterOperator.LESS);

  private static final String OP_CT = FilterOperator.toString(FilterOperator.LIKE);

  private static final String OP_NC = FilterOperator.toString(FilterOperator.NOT_LIKE);

  /**
   * Literal to compare with: a BigDecimal for decimal fields, a BigInteger for other numeric
   * fields, otherwise a trimmed String, upper-cased when the filter ignores case. evaluateValue
   * puts record values into the same form, because compareValues needs both sides to be the same
   * type.
   */
  private Object value;

  /**
   * Regular expression built from value on the first LIKE or NOT_LIKE test and reused for every
   * later record.
   */
  private String pattern;

  private int operator;

  /**
   * Zero-based index of the occurrence to test, or -1 to accept a match in any occurrence.
   */
  private int occSub = 0;

  private FieldHelper fieldHelper;

  /**
   * A node whose left and right children are both null is a leaf; the branch code dereferences
   * both children, so a branch needs both set.
   */
  private FilterField rightFilter;

  private FilterField leftFilter;

  private boolean isAndNode;

  private boolean isCaseSensitive;

  /**
   * True when the field's relation is one-to-many, so every related record is searched rather than
   * only the first.
   */
  private boolean isOtm;

  /**
   * Result of the last primary-record pass on this node; isRelRecValid reads it on OR nodes to
   * skip the right child.
   */
  private boolean isPrimValid;

  private String fieldName;

  private String relationName;

  /**
   * Relation number used for the security lookups, while relatedRecMatches looks related records
   * up by relationName.
   */
  private int m_relationNumber;

  private RelationManager relMgr;

  private UserProfile userProfile;

  private String dataArea;

  private String systemCode;

  private Log log = LogFactory.getLog(FilterField.class);

  /**
   * Creates a branch node whose children are joined by AND or OR.
   *
   * @param isAndNode true to join the children with AND, false for OR
   */
  FilterField(boolean isAndNode) {
    this.isAndNode = isAndNode;
  }

  /**
   * Creates a leaf node that compares a field against a literal value.
   */
  FilterField(RelationManager relMgr, UserProfile userProfile, String dataArea, String systemCode,
    FieldHelper fieldHelper, boolean isCaseSensitive, String operator, String value) throws DmeException {

    this.relMgr = relMgr;
    this.userProfile = userProfile;
    this.dataArea = dataArea;
    this.systemCode = systemCode;

    this.isCaseSensitive = isCaseSensitive;
    this.fieldHelper = fieldHelper;
    this.fieldName = fieldHelper.getFieldName();

    // An operator code that matches none of the known texts leaves operator at its default of 0.
    setOperator(operator);

    // For example, " 12.50 " on a decimal field becomes BigDecimal 12.50, while "abc" on a numeric
    // field throws NumberFormatException, which is logged and rethrown as DmeException
    // NUMERIC_VALUE_REQUIRED with the field name.
    try {
      if (fieldHelper.isDecimal()) {
        this.value = new BigDecimal(value.trim());
      } else if (fieldHelper.isNumeric()) {
        this.value = new BigInteger(value.trim());
      } else {
        // Alpha values are normalized the same way evaluateValue normalizes record values:
        // upper-cased when case is ignored, and trimmed on the left for right-justified fields or
        // on the right otherwise, so "smith  " becomes "SMITH".
        if (!isCaseSensitive) {
          value = value.toUpperCase();
        }
        if (fieldHelper.isAlphaRight()) {
          value = StringUtil.trimLeft(value);
        } else {
          value = StringUtil.trimRight(value);
        }
        this.value = value;
      }
    } catch (NumberFormatException e) {
      if (log.isErrorEnabled()) {
        log.error("Field " + this.fieldName + " requires a numeric value.");
      }
      throw new DmeException("NUMERIC_VALUE_REQUIRED", new String[] {
        this.fieldName
      });
    }
    // Requested occurrence 0 and 1 both map to index 0, and 3 maps to index 2; any negative
    // request maps to -1, which means any occurrence.
    int whichOccurs = fieldHelper.getRequestedOccurrence();
    if (whichOccurs == 0) {
      occSub = 0;
    } else if (whichOccurs > 0) {
      occSub = whichOccurs - 1;
    } else {
      occSub = -1;
    }

    // Relation details are cached only for related fields; for primary fields relationName stays
    // null, and the code reads it only after isRelated() is true.
    if (fieldHelper.isRelated()) {
      this.isOtm = fieldHelper.getRelation().isOneToMany();
      this.relationName = fieldHelper.getRelationName();
      this.m_relationNumber = fieldHelper.getRelation().getNumber();
    }
  }

  /**
   * Evaluates a related record against the tree; secFields holds the
   * secured fields of the relation.
   */
  Indicator isRelRecValid(EvalRecord record, RelationHelper rh, Set secFields, Indicator indicator) {

    // The same Indicator object passes through the whole recursion, and each leaf overwrites its
    // flags, so a branch reads the left child's result from the object before it calls the right
    // child.
    if (leftFilter == null && rightFilter == null) {
      indicator = evaluateRelatedRecord(record, rh, secFields, indicator);
    } else {
      indicator = leftFilter.isRelRecValid(record, rh, secFields, indicator);
      if (isAndNode) {
        // On an AND node over a one-to-many relation, an ignored or valid left side sets isValid
        // to true first, so if the right leaf is then ignored, the AND still reports valid.
        if ((indicator.ignore || indicator.isValid) && rh.getRelation().isOneToMany()) {
          indicator.isValid = true;
        }
        // An AND node tests the right child only when the left child was ignored or valid; a
        // definite failure on the left ends the test for this node.
        if (indicator.ignore || indicator.isValid) {
          indicator = rightFilter.isRelRecValid(record, rh, secFields, indicator);
        }
      } else {
        // An OR node looks further only when the left child was ignored or failed; if the primary
        // pass already found this node valid, the result is forced true without visiting the right
        // child.
        if (!isAndNode && (indicator.ignore || !indicator.isValid)) {
          if (!isPrimValid) {
            indicator = rightFilter.isRelRecValid(record, rh, secFields, indicator);
          } else {
            indicator.isValid = true;
          }
        }
      }
    }

    return indicator;
  }

  private Indicator evaluateRelatedRecord(EvalRecord record, RelationHelper rh, Set secFields, Indicator indicator) {

    // ignore is reset for every leaf, while isValid is left untouched when the leaf is ignored, so
    // an ignored leaf passes on the isValid of the previous leaf.
    indicator.ignore = false;

    // find the related field
    if (fieldHelper.isRelated()) {
      // if the related field is not on this related rec, ignore it
      if (!relationName.equals(rh.getRelation().getName())) {

        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": different relation ... ignoring");
        }

        indicator.ignore = true;
      } else if (secFields.contains(fieldName)) {

        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": secFields contains " + fieldName);
        }

        indicator.isValid = false;
      } else {
        indicator.isValid = evaluateRecordValues(record.getFieldValue(fieldHelper.getNumber()));

        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": same relation, field not secured ... isValid = "
              + indicator.isValid);
        }
      }
    }
    // else, this is a filter on a primary field ... this is
    // just a redundant node in tree ... ignore it
    else {

      if (log.isDebugEnabled()) {
        log.debug("primary field ... ignoring");
      }

      indicator.ignore = true;
    }

    return indicator;
  }

  /**
   * A null value array never matches. With occSub -1 the loop stops at the first matching
   * occurrence; for example, values {"A","B","C"} with literal "B" and EQUAL fail at index 0 and
   * match at index 1.
   */
  private boolean evaluateRecordValues(Object[] recValues) {

    boolean isMatch = false;
    if (recValues != null) {
      if (occSub == -1) {
        for (int i = 0; i < recValues.length && !isMatch; isMatch = evaluateValue(recValues[i++]))
          ;
      } else {
        isMatch = evaluateValue(recValues[occSub]);
      }
    }
    return isMatch;
  }

  private Object[] getDefaults() {

    FieldInfo fieldInfo = fieldHelper.getFieldInfo();

    Object[] relValues = new String[fieldInfo.getOccurrences()];
    if (fieldInfo.isNumeric()) {
      Arrays.fill(relValues, "0");
    } else {
      Arrays.fill(relValues, "");
    }
    return relValues;
  }

  private boolean evaluateValue(Object o) {

    boolean isMatch = false;
    Object testValue;
    Object fieldValue = value;

    // Date and time values are compared through their string form from DBUtil.getLawString, so the
    // literal for such fields is a String.
    if (o instanceof DateRoot || o instanceof TimeHMS) {
      testValue = DBUtil.getLawString(o);
    } else if (this.fieldHelper.isNumeric()) {
      // A blank numeric value counts as zero; "   " becomes "0" and then BigInteger 0 or
      // BigDecimal 0 to match the literal's type.
      testValue = o.toString().trim().length() == 0 ? "0" : o;

      if (this.fieldHelper.isDecimal()) {
        testValue = new BigDecimal(testValue.toString());
      } else {
        testValue = new BigInteger(testValue.toString());
      }
    } else {
      // Mirrors the constructor's alpha handling, so record "Smith   " on a left-justified,
      // case-insensitive field becomes "SMITH" and equals literal "smith".
      if (!isCaseSensitive) {
        if (fieldHelper.isAlphaRight()) {
          testValue = StringUtil.trimLeft(o.toString()).toUpperCase();
        } else {
          testValue = StringUtil.trimRight(o.toString()).toUpperCase();
        }
      } else {
        if (fieldHelper.isAlphaRight()) {
          testValue = StringUtil.trimLeft(o.toString());
        } else {
          testValue = StringUtil.trimRight(o.toString());
        }
      }
    }

    if (log.isDebugEnabled()) {
      log.debug(fieldName + ">" + fieldHelper.getRequestedOccurrence() + " - evaluateValue: testValue=["
          + testValue + "] fieldValue=[" + fieldValue + "]");
    }

    // LIKE and NOT_LIKE compare string forms through the wildcard pattern; all other operators use
    // the ordering from compareValues.
    if (operator == FilterOperator.LIKE) {
      isMatch = containsValue(testValue.toString(), fieldValue.toString());
      if (log.isDebugEnabled()) {
        log.debug("LIKE -- testValue=" + testValue + " :: fieldValue=" + fieldValue);
        log.debug("isMatch=" + isMatch);
      }
    } else if (operator == FilterOperator.NOT_LIKE) {
      isMatch = !containsValue(testValue.toString(), fieldValue.toString());
    }
    /*
     * Fall thru to other conditions.
     */
    else {
      // cmp is the record value compared to the literal, so GREATER means the record value is
      // larger; for example, record 15 against literal 10 gives a positive cmp, and GREATER and
      // GREATER_EQUAL match.
      int cmp = compareValues(testValue, fieldValue);
      if (log.isDebugEnabled()) {
        log.debug("cmp=" + cmp);
      }
      switch (operator) {
      case FilterOperator.EQUAL:
        isMatch = cmp == 0 ? true : false;
        break;
      case FilterOperator.NOT_EQUAL:
        isMatch = cmp != 0 ? true : false;
        break;
      case FilterOperator.GREATER_EQUAL:
        isMatch = cmp >= 0 ? true : false;
        break;
      case FilterOperator.LESS_EQUAL:
        isMatch = cmp <= 0 ? true : false;
        break;
      case FilterOperator.GREATER:
        isMatch = cmp > 0 ? true : false;
        break;
      case FilterOperator.LESS:
        isMatch = cmp < 0 ? true : false;
        break;
      }
    }

    return isMatch;
  }

  /**
   * On OS400, two Strings are converted to EBCDIC before comparing, so alpha ordering follows that
   * code page. Otherwise the record value's Comparable is used, which throws ClassCastException if
   * the two types differ.
   */
  private int compareValues(Object testValue, Object fieldValue) {

    // Perform a manual compare in EBCDIC for alphas
    if (Translate.OS400 && testValue instanceof String && fieldValue instanceof String) {
      String left = Translate.toEbcdic(testValue.toString());
      String right = Translate.toEbcdic(fieldValue.toString());
      return left.compareTo(right);
    } else {
      return ((Comparable) testValue).compareTo(fieldValue);
    }
  }

  /**
   *
   * @param left : the value to test
   * @param right : pattern to match. * = wildcard
   * @return true if the right pattern (including wildcards)
   * matches the whole left string.
   */
  private boolean containsValue(String left, String right) {

    // The pattern is built only once and then cached, from the right argument of the first call;
    // callers always pass the literal value there.
    if (pattern == null) {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < right.length(); i++) {
        char c = right.charAt(i);
        switch (c) {
        case '(':
        case '[':
        case '{':
        case '\\':
        case '^':
        case '$':
        case '|':
        case ')':
        case '?':
        case '+':
        case '.':
          // Regex metacharacters are each wrapped in \Q...\E so they match literally; "A.B"
          // becomes "A\Q.\EB".
          buffer.append("\\Q" + c + "\\E");
          break;
        case '*':
          // An asterisk matches any run of characters, and Pattern.matches must cover the whole
          // left string, so "AB*" matches "ABC" but not "XABC".
          buffer.append(".*");
          break;
        default:
          buffer.append(c);
        }
      }

      pattern = buffer.toString();
    }

    return Pattern.matches(pattern, left);
  }

  /**
   * Recursively evaluates the tree against the primary record.
   */
  boolean matchesFilter(EvalRecord record) {

    boolean matches = false;

    // Branches stop early: an AND with a false left child and an OR with a true left child never
    // evaluate the right child.
    if (leftFilter == null && rightFilter == null) {
      matches = evaluatePrimaryRecord(record);

      if (log.isDebugEnabled()) {
        log.debug("Primary - " + value + ": matchesFilter - eval primary field. matches = " + matches);
      }

    } else {
      matches = leftFilter.matchesFilter(record);
      if (matches) {
        if (isAndNode) {
          // if both left and right = true then matches = true
          matches = rightFilter.matchesFilter(record);
        }
        // else matches = true
      } else {
        if (!isAndNode) {
          // left is false, so an OR node depends on the right filter
          matches = rightFilter.matchesFilter(record);
        }
        // else if A && B and A == false ... matches = false
      }

      // Only branch nodes store their result here; leaves keep whatever isPrimaryRecSecured last
      // wrote.
      if (matches) {
        isPrimValid = true;
      } else {
        isPrimValid = false;
      }

    }

    return matches;
  }

  /**
   *
   * @param secMgr
   * @param record
   * @param sfr
   * @return true if the record we're looking at is secured in some way
   * (no access to relation, or individual enclosed field)
   * @throws IosSecurityException
   */
  boolean isPrimaryRecSecured(SecurityManager secMgr, EvalRecord record, SecFilterRecord sfr)
    throws IosSecurityException {

    boolean isSecured = false;
    // An AND node is secured if either child is secured, and an OR node only if both are; an AND
    // with a secured left child and an OR with an unsecured left child skip the right child.
    if (leftFilter == null && rightFilter == null) {
      isSecured = checkPrimaryRecSecurity(secMgr, record, sfr);
    } else {
      isSecured = leftFilter.isPrimaryRecSecured(secMgr, record, sfr);
      if (!isSecured) {
        if (isAndNode) {
          // need to check both children
          isSecured = rightFilter.isPrimaryRecSecured(secMgr, record, sfr);
        }
      } else {
        if (!isAndNode) {
          isSecured = rightFilter.isPrimaryRecSecured(secMgr, record, sfr);
        }
      }
    }

    // Every node, leaf or branch, stores the inverse of its secured result, which overwrites the
    // value matchesFilter left on branch nodes.
    if (isSecured) {
      isPrimValid = false;
    } else {
      isPrimValid = true;
    }

    return isSecured;
  }

  /**
   * Checks security for the primary record for a filter tree that may
   * contain either primary or related fields.
   *
   * @param secMgr
   * @param record
   * @param sfr
   * @return true if the current primary record is secured
   * @throws IosSecurityException
   */
  private boolean checkPrimaryRecSecurity(SecurityManager secMgr, EvalRecord record, SecFilterRecord sfr)
    throws IosSecurityException {

    // Starts as valid so that a leaf on an unsecured primary field, or on a relation with no
    // related record, counts as not secured.
    sfr.isValid = true;

    if (fieldHelper.isRelated()) {
      RelationHelper rh = getRelationHelper();
      // A relation that is secured as a whole makes the record secured at once, without reading
      // any related record.
      if (rh.isSecured()) {
        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": checkPrimaryRecSecurity - relation is secured.");
        }

        return true;
      } else if (isOtm) {
        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": checkPrimaryRecSecurity ... filtering otm");
        }

        // One-to-many relations are not cached in securityChecks; every call scans the related
        // records again.
        sfr = applySecurityOtm(secMgr, rh, record, sfr);
      } else {
        if (log.isDebugEnabled()) {
          Set secSet = sfr.securityChecks.keySet();
          log.debug(relationName + " - " + value + ": checkPrimaryRecSecurity - secSet = "
              + Arrays.asList((String[]) secSet.toArray(new String[0])));
        }

        // search through checked securities
        if (sfr.securityChecks.containsKey(relationName)) {
          // if relation previously checked and field not secured ...
          // filter on the value
          Set secFields = sfr.securityChecks.get(relationName);
          if (secFields != null && !secFields.contains(fieldName)) {
            sfr = applySecurityOto(null, rh, record, sfr);
          } else {
            sfr.isValid = false;
          }
        } else {
          // The first check of a one-to-one relation goes to the security manager, and
          // checkOtoSecurity stores its result in securityChecks for the leaves that follow.
          sfr = applySecurityOto(secMgr, rh, record, sfr);
        }
      }
    } else {
      // Primary fields are secured only if they appear in the secured-field set that was given to
      // the SecFilterRecord.
      Set secFields = sfr.primarySecFields;
      if (secFields.contains(fieldName)) {

        if (log.isDebugEnabled()) {
          log.debug("Primary - " + value + ": checkPrimaryRecSecurity - eval primary field.  secFields contains "
              + fieldName);
        }

        sfr.isValid = false;
      }
    }

    return sfr.isValid ? false : true;
  }

  /**
   * Returns whether the record matches this leaf, following the
   * relation when the field is a related one.
   */
  private boolean evaluatePrimaryRecord(EvalRecord record) {

    boolean matches = false;

    // find the related field
    if (fieldHelper.isRelated()) {
      matches = relatedRecMatches(record);
    } else { // it's directly on primary, so get the value and evaluate
      matches = evaluateRecordValues(record.getFieldValue(fieldHelper.getNumber()));
      if (log.isDebugEnabled()) {
        log.debug("Primary - " + value + ": evaluatePrimaryRecord - eval primary field.  matches = " + matches);
      }
    }

    return matches;
  }

  /**
   * Only the first related record is checked. No related record or no field values counts as
   * valid. A null secMgr skips the check and keeps the current isValid. The EvalSet is closed in
   * the finally block on every path, including exceptions.
   */
  private SecFilterRecord applySecurityOto(SecurityManager secMgr, RelationHelper rh, EvalRecord record,
    SecFilterRecord sfr) throws IosSecurityException {

    EvalRecord relRec = null;
    Object[] recValues = null;
    EvalSet evalSet = null;

    try {
      evalSet = record.getRelatedRecords(m_relationNumber);
      if (evalSet != null) {
        relRec = evalSet.firstEval();
        if (relRec != null) {
          recValues = relRec.getFieldValue(fieldHelper.getNumber());
        }
      }

      if (recValues == null) {
        sfr.isValid = true;
      } else {
        if (sfr.isValid) {
          if (secMgr != null) {
            sfr = checkOtoSecurity(secMgr, evalSet, relRec, rh, sfr);

            if (log.isDebugEnabled()) {
              log.debug(relationName + " - " + value
                  + ": filterOto - got some recValues that matched. sfr.isValid = " + sfr.isValid);
            }
          }
        }
      }
    } finally {
      if (evalSet != null) {
        evalSet.close();
      }
    }

    return sfr;
  }

  /**
   * Related records are found by relation name. With no related record, the defaults from
   * getDefaults are tested. A one-to-one relation tests only the first record; a one-to-many
   * relation steps through nextEval until one record matches or the set runs out.
   */
  private boolean relatedRecMatches(EvalRecord record) {

    boolean matches = false;
    Object[] recValues = null;
    boolean doneWithRelRecs = false;
    EvalRecord relRec = null;
    EvalSet evalSet = null;

    try {
      evalSet = record.getRelatedRecords(relationName);
      if (evalSet != null) {
        relRec = evalSet.firstEval();
        if (relRec != null) {
          recValues = relRec.getFieldValue(fieldHelper.getNumber());
        }
      }

      if (recValues == null) {
        matches = evaluateRecordValues(getDefaults());

        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": relatedRecMatches - null related record ... matches = "
              + matches);
        }
      } else {
        matches = evaluateRecordValues(recValues);

        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": relatedRecMatches - got some recValues. 1st one ... matches = "
              + matches);
        }

        if (isOtm) {
          while (!matches && !doneWithRelRecs) {
            relRec = evalSet.nextEval();
            if (relRec != null) {
              recValues = relRec.getFieldValue(fieldHelper.getNumber());
              matches = evaluateRecordValues(recValues);
            } else {
              doneWithRelRecs = true;
            }
          }
        }
      }
    } finally {
      if (evalSet != null) {
        evalSet.close();
      }
    }

    return matches;
  }

  /**
   * The record counts as valid as soon as one related record passes checkOtmSecurity, and it is
   * secured only when every related record fails. No related record counts as valid.
   */
  private SecFilterRecord applySecurityOtm(SecurityManager secMgr, RelationHelper rh, EvalRecord record,
    SecFilterRecord sfr) throws IosSecurityException {

    EvalRecord relRec = null;
    Object[] recValues = null;
    boolean doneWithRelRecs = false;
    EvalSet evalSet = null;

    try {
      evalSet = record.getRelatedRecords(m_relationNumber);
      if (evalSet != null) {
        relRec = evalSet.firstEval();
        if (relRec != null) {
          recValues = relRec.getFieldValue(fieldHelper.getNumber());
        }
      }

      if (recValues == null) {
        sfr.isValid = true;
      } else {
        sfr = checkOtmSecurity(secMgr, evalSet, relRec, rh, sfr);

        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value
              + ": filterOtm - got some recValues that matched. 1st one ... sfr.isValid = " + sfr.isValid);
        }

        while (!sfr.isValid && !doneWithRelRecs) {
          relRec = evalSet.nextEval();
          if (relRec != null) {
            sfr = checkOtmSecurity(secMgr, evalSet, relRec, rh, sfr);

            if (log.isDebugEnabled()) {
              log.debug(relationName + " - " + value + ": filterOtm - in inner otm check ... sfr.isValid = "
                  + sfr.isValid);
            }

          } else {
            doneWithRelRecs = true;
          }
        }
      }
    } finally {
      if (evalSet != null) {
        evalSet.close();
      }
    }

    return sfr;
  }

  /**
   * Falls back to the relation helpers kept for filtering when the relation is not among the
   * regular ones; the caller uses the result without a null check.
   */
  private RelationHelper getRelationHelper() {
    RelationHelper rh = relMgr.getRelationHelper(relationName);
    if (rh == null) {
      rh = relMgr.getFilterRelationHelper(relationName);
    }
    return rh;
  }

  /**
   * Without a user profile, the relation counts as valid. When access is denied or a relation key
   * field is secured, the relation is cached with a null field set. Otherwise the secured fields
   * are cached and the leaf fails only if its own field is among them.
   */
  private SecFilterRecord checkOtoSecurity(SecurityManager secMgr, EvalSet evalSet, EvalRecord record,
    RelationHelper rh, SecFilterRecord sfr) throws IosSecurityException {

    if (log.isDebugEnabled()) {
      log.debug(relationName + " - " + value + ": checkOtoSecurity");
    }

    IosSecurityResult secResult = null;
    if (userProfile != null) {
      secResult = secMgr.isTableDataSecured(dataArea, systemCode, evalSet.getDBFile(), rh.getFieldNameSet(), record,
        userProfile);
      if (secResult.isNoAccess() ||
        secMgr.isKeyFieldSecured(secResult.getSecuredFields(), rh.getRelKeyFieldNameSet())) {
        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": checkOtoSecurity - record is secured.");
        }

        // add this related name to the map
        sfr.addSecurityCheck(relationName);
        sfr.isValid = false;
        return sfr;
      } else {
        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": checkOtoSecurity - adding security.");
        }

        // add this related name to the map
        sfr.addSecurityCheck(relationName, secResult.getSecuredFields());

        // after adding ... check security for field
        if (secResult.getSecuredFields().contains(fieldName)) {
          if (log.isDebugEnabled()) {
            log.debug(relationName + " - " + value + ": checkOtoSecurity - field is secured.");
          }

          sfr.isValid = false;
          return sfr;
        }
      }
    }

    sfr.isValid = true;
    return sfr;
  }

  /**
   * Works like checkOtoSecurity but caches nothing. A result with all access skips the field
   * checks; otherwise a secured key field or this field makes the record invalid.
   */
  private SecFilterRecord checkOtmSecurity(SecurityManager secMgr, EvalSet evalSet, EvalRecord record,
    RelationHelper rh, SecFilterRecord sfr) throws IosSecurityException {

    IosSecurityResult secResult = null;
    if (userProfile != null) {
      secResult = secMgr.isTableDataSecured(dataArea, systemCode, evalSet.getDBFile(), rh.getFieldNameSet(), record,
        userProfile);

      if (secResult.isNoAccess()) {
        if (log.isDebugEnabled()) {
          log.debug(relationName + " - " + value + ": checkRelated .. secResult.isNoAccess");
        }

        sfr.isValid = false;
        return sfr;
      } else if (!secResult.isAllAccess()) {
        Set securedFields = SecurityManager.getSecuredFields(secResult);
        if (secMgr.isKeyFieldSecured(securedFields, rh.getRelKeyFieldNameSet())) {
          if (log.isDebugEnabled()) {
            log.debug(relationName + " - " + value + ": checkRelated ... key field is secured");
          }

          sfr.isValid = false;
          return sfr;
        }
        if (securedFields.contains(fieldName)) {
          if (log.isDebugEnabled()) {
            log.debug(relationName + " - " + value + ": checkRelated ... this field is secured");
          }

          sfr.isValid = false;
          return sfr;
        }
      }
    }

    sfr.isValid = true;
    return sfr;
  }

  private void setOperator(String opCode) {
    if (opCode.equals(OP_NE)) {
      operator = FilterOperator.NOT_EQUAL;
    } else if (opCode.equals(OP_GE)) {
      operator = FilterOperator.GREATER_EQUAL;
    } else if (opCode.equals(OP_LE)) {
      operator = FilterOperator.LESS_EQUAL;
    } else if (opCode.equals(OP_EQ)) {
      operator = FilterOperator.EQUAL;
    } else if (opCode.equals(OP_GT)) {
      operator = FilterOperator.GREATER;
    } else if (opCode.equals(OP_LT)) {
      operator = FilterOperator.LESS;
    } else if (opCode.equals(OP_CT)) {
      operator = FilterOperator.LIKE;
    } else if (opCode.equals(OP_NC)) {
      operator = FilterOperator.NOT_LIKE;
    }
  }

  /**
   * Children are attached after the branch constructor runs, and each must be set before any
   * evaluation pass, since branch code calls both.
   */
  void setLeftFilter(FilterField leftFilter) {
    this.leftFilter = leftFilter;
  }

  void setRightFilter(FilterField rightFilter) {
    this.rightFilter = rightFilter;
  }

  /**
   * A node prints its children's lines, at one level deeper, before its own line; children are
   * printed only when both are present.
   */
  private String toString(int level) {
    StringBuffer sb = new StringBuffer(512);

    if (leftFilter != null && rightFilter != null) {
      sb.append("\n<level " + level + "> LEFT children: ");
      sb.append(leftFilter.toString(level + 1));
      sb.append("\n<level " + level + "> RIGHT children: ");
      sb.append(rightFilter.toString(level + 1));
    }

    sb.append("\n<level=" + level + "> isCaseSensitive=" + isCaseSensitive + " :: operator=" +
      FilterOperator.toString(operator) + " :: value=" + value + " :: isAndNode=" + isAndNode + " :: dataArea="
        + dataArea);

    return sb.toString();
  }

  @Override
  public String toString() {
    return toString(0);
  }

  /* ---------------------------------------------------------------------- */
  /* inner class representing results from evaluating security */
  /* ---------------------------------------------------------------------- */
  class SecFilterRecord {
    /**
     * Secured field names of the primary record, used by leaves on primary fields.
     */
    Set primarySecFields;
    /**
     * Scratch result that each leaf check overwrites; false means the field or relation is hidden
     * from the user.
     */
    boolean isValid;
    /**
     * Maps each relation name already checked to its secured field names; a null value means the
     * whole relation was denied.
     */
    Map<String, Set<?>> securityChecks;

    SecFilterRecord(Set secFields) {
      primarySecFields = secFields;
      securityChecks = new HashMap<>();
    }

    void addSecurityCheck(String checkedName, Set secFieldNames) {
      securityChecks.put(checkedName, secFieldNames);
    }

    /**
     * Stores a null set, which checkPrimaryRecSecurity later reads as denied for every field of
     * the relation.
     */
    void addSecurityCheck(String checkedName) {
      securityChecks.put(checkedName, null);
    }
  }

  /**
   * SecFilterRecord is a non-static inner class, so callers need a FilterField instance to create
   * one; the record starts valid only after a leaf check sets it.
   */
  SecFilterRecord getSecFilterRecord(Set secFields) {
    return new SecFilterRecord(secFields);
  }

  /**
   * Inner class used as 'return' by reference while evaluating
   * related records.
   */
  class Indicator {
    /**
     * ignore = true when the current field being evaluated
     * is only to be ignored during recursion and not otherwise
     * evaluated
     */
    boolean ignore;

    /**
     * isValid = field rules for indicating the result of
     * some test being validated.
     */
    boolean isValid;
  }

  /**
   * The returned Indicator starts with both flags false and is meant to be passed by reference
   * through one isRelRecValid recursion.
   */
  Indicator getIndicator() {
    return new Indicator();
  }
}
