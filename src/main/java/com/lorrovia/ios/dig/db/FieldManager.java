package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Index;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for building and managing FieldHelper(s)
 * for a FileView. It contains fields for requested fields and filter
 * fields. It also manages key fields on the starting index and a date
 * field needed for total-by-date.
 * 
 */
public class FieldManager {
  public final static String WhatStr = "@" + "(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/FieldManager.java,v 1.3.2.1.2.4 2009/04/01 08:08:24 devuser Exp $";

  private static final int DEFAULT_FIELD_COUNT = 10;

  private FileInfo fileInfo;

  private String[] reqFieldNames;

  /**
   * Keys are upper-cased with '_' turned into '-'. Every lookup must normalise the same way.
   * Insertion order is request order, matching each helper's requestIndex.
   */
  private Map<String, FieldHelper> fieldHelpers; // input FieldNames to
                                                 // FieldHelpers

  private Map<String, FieldHelper> filterFieldHelpers; //used for data filtering

  private Set<String> fieldNameSet; // converted reqFieldNames

  private Set<String> keyNameSet;

  private FieldHelper[] keyFieldHelpers;

  private Log log = LogFactory.getLog(FieldManager.class);

  FieldManager(FileInfo fileInfo, String[] reqFieldNames) throws DmeException {
    this.fileInfo = fileInfo;
    // A null or empty request means the default field set. A single "ALL" in any case means every
    // dictionary field.
    if (reqFieldNames == null || reqFieldNames.length == 0)
      reqFieldNames = getDefaultFieldNames();
    else if (reqFieldNames.length == 1 && reqFieldNames[0].equalsIgnoreCase("ALL"))
      reqFieldNames = getAllFieldNames();	
    this.reqFieldNames = reqFieldNames;
    // If two requests normalise to the same key, the later helper replaces the earlier one. The
    // map can then hold fewer entries than reqFieldNames.
    fieldHelpers = new LinkedHashMap<String, FieldHelper>(reqFieldNames.length);
    buildFieldHelpers();
    // Holds the names exactly as requested, not normalised.
    fieldNameSet = new HashSet<String>(Arrays.asList(reqFieldNames));
  }

  /**
   * Generate a default set of fields when the views do not specify any fields
   * explicitly.
   * 
   * @return String[] array of default field names
   */

  private String[] getDefaultFieldNames() {
    FieldInfo[] fldInfos = fileInfo.getFieldInfos();
    // At most DEFAULT_FIELD_COUNT names are returned, in dictionary order, skipping element type
    // 31. With 4 fields, one of type 31, the result holds 3 names.
    int fieldsToGet = ((fldInfos.length < DEFAULT_FIELD_COUNT) ? fldInfos.length
        : DEFAULT_FIELD_COUNT);
    String[] reqFieldNames = new String[fieldsToGet];
    int i = 0, fields = 0;
    while (fields < fieldsToGet && i < fldInfos.length) {
      if (fldInfos[i].getElementType() != 31) { // not repeat
        if (log.isDebugEnabled())
          log.debug("name=" + fldInfos[i].getName() + " :: elmType="
              + fldInfos[i].getElementType() + " :: fldtype name = "
              + fldInfos[i].getFieldTypeName());
        reqFieldNames[fields] = fldInfos[i].getName();
        fields++;
      }
      i++;
    }
    // drop unused slots when repeat fields left fewer names than expected
    if (fields < fieldsToGet)
      reqFieldNames = Arrays.copyOf(reqFieldNames, fields);
    return (reqFieldNames);
  }
  
  /**
   * Generate a set of fields when the views do not specify any fields
   * explicitly, and the user wishes to get all the fields
   * 
   * @return String[] array of all field names
   */

private String[] getAllFieldNames() {
    FieldInfo[] fldInfos = fileInfo.getFieldInfos();
    String[] reqFieldNames = new String[fldInfos.length];
    // Unlike the default set, this includes fields of every element type.
    for (int i = 0; i < fldInfos.length; i++) {
      if (log.isDebugEnabled())
        log.debug("name=" + fldInfos[i].getName() + " :: elmType="
            + fldInfos[i].getElementType() + " :: fldtype name = "
            + fldInfos[i].getFieldTypeName());
      reqFieldNames[i] = fldInfos[i].getName();
    }
    return (reqFieldNames);
  }

  String[] getReqFieldNames() {
    return reqFieldNames;
  }

  /**
   * Gets a FieldHelper for a field. If it's not found the requested fields then
   * the fields in the key field helpers are searched because and order by may
   * have been done on a field that's no part of the current data request. If a
   * FieldHelper can't be found then null is returned (not throwing an
   * exception).
   * 
   * @param reqFieldName
   * @return
   */
  FieldHelper getFieldHelper(String reqFieldName) {
    String internalName = reqFieldName.toUpperCase().replaceAll("_","-");
    // The fallback search over key helpers needs buildKeyFieldHelpers to have run first. The
    // warning is logged on every miss here, even when a key helper then matches.
    FieldHelper fh = fieldHelpers.get(internalName);
    if (fh == null) {
      if (log.isWarnEnabled()) {
        log.warn(fieldHelpers.keySet());
        log.warn("field not found in fhs: " + reqFieldName);
      }
      for (int i = 0; i < keyFieldHelpers.length && fh == null; i++) {
        FieldHelper kfh = keyFieldHelpers[i];
        // Key helpers are matched on their dictionary field name, not on the requested form.
        if (internalName.equalsIgnoreCase(kfh.getFieldName()))
          fh = kfh;
      }
    }
    return fh;
  }

  private void buildFieldHelpers() throws DmeException {
    for (int i = 0; i < reqFieldNames.length; i++) {
      String reqFieldName = reqFieldNames[i];
      // A single unresolvable name throws, and the whole manager fails to build.
      FieldHelper fh = new FieldHelper(fileInfo, reqFieldName);
      // Uses the same normalisation as getFieldHelper. A duplicate takes the place of the earlier
      // helper in the map, so it keeps that position as its requestIndex.
      FieldHelper earlier = fieldHelpers.put(reqFieldName.toUpperCase().replaceAll("_", "-"), fh);
      fh.requestIndex = earlier == null ? fieldHelpers.size() - 1 : earlier.requestIndex;
    }
  }

  FieldHelper[] getFieldHelpers() {
    return fieldHelpers.values().toArray(new FieldHelper[fieldHelpers.values().size()]);
  }

  void buildKeyFieldHelpers(String indexName) throws DmeException {
    Index index = fileInfo.getIndex(indexName);
    
    if (index == null)
     throw new DmeException("VALUE_NOT_VALID_FOR", new String[] {"INDEX", indexName, "file", fileInfo.getName()});
    
    String[] indexFieldNames = index.getFieldNames();
    keyFieldHelpers = new FieldHelper[indexFieldNames.length];
    for (int i = 0; i < indexFieldNames.length; i++) {
      String indexFieldName = indexFieldNames[i];
      // An index field already requested reuses that helper, keeping its requestIndex. The index
      // name is normalised the same way as the map keys before lookup.
      FieldHelper indexFieldHelper = fieldHelpers
          .get(indexFieldName.toUpperCase().replaceAll("_", "-"));
      if (indexFieldHelper == null) // it's not in the request, but it's needed
        // for filtering or positioning
        indexFieldHelper = new FieldHelper(fileInfo, indexFieldName);
      keyFieldHelpers[i] = indexFieldHelper;
    }
  }

  FieldHelper[] getKeyFieldHelpers() {
    return keyFieldHelpers;
  }

  Set getFieldNameSet() {
    return fieldNameSet;
  }

  /**
   * Get the indexes for the fields to sort by and return them in an int[][].
   * Each int[] holds the field # and occurrence # of a sort field.
   * 
   * @param sortFieldNames
   * @return int[][] sort field indexes
   * @throws DmeException
   */
  int[][] getSortFieldIndexes(String[] sortFieldNames) throws DmeException {
    int[][] sortFieldIndexes = new int[sortFieldNames.length][];
    // Each entry is {requestIndex, occurrence}. The occurrence is 0-based, or -1 when no specific
    // occurrence applies. If AMOUNT is requested and the sort is on "AMOUNT-3", the entry is
    // {index of AMOUNT, 2}.
    for (int i = 0; i < sortFieldNames.length; i++) {
      String sortFieldName = sortFieldNames[i];
      FieldHelper fh = getFieldHelper(sortFieldName);
      int sortOcc = -1;
      if (fh == null) {
        Object[] objArray = getHelperAndOccurrence(sortFieldName);
        if (objArray != null) {
          fh = (FieldHelper) objArray[0];
          sortOcc = ((Integer) objArray[1]).intValue();
        }
        if (fh == null)
          throw new DmeException("INVALID_SORT_FIELD",
              new String[] { sortFieldName });
      }
      sortFieldIndexes[i] = new int[2];
      sortFieldIndexes[i][0] = fh.requestIndex;
      if (sortOcc > 0)
        sortOcc = sortOcc - 1;
      sortFieldIndexes[i][1] = sortOcc;
    }
    return sortFieldIndexes;
  }

  private Object[] getHelperAndOccurrence(String fieldName) throws DmeException {
    Object[] objArray = null;
    fieldName = fieldName.toUpperCase().replaceAll("_", "-");
    for (Iterator i = fieldHelpers.keySet().iterator(); i.hasNext();) {
      String name = i.next().toString();
      // Requested keys are matched as prefixes of the sort name. A suffix is parsed only for
      // helpers with several occurrences and no fixed occurrence.
      if (fieldName.startsWith(name)) {
        FieldHelper fh = fieldHelpers.get(name);
        int reqOccurrence = fh.getRequestedOccurrence();
        int whichOccurrence = -1;
        String cleanName = "";
        if (fh.getOccurrences() > 1 && reqOccurrence == FieldHelper.ALL_OCCURRENCES) {
          fieldName = fieldName.replaceAll("_", "-");
          cleanName = cleanName(fieldName);
          // The occurrence is the text after the last hyphen. A non-numeric suffix throws right
          // away rather than trying later keys.
          String occurrence = fieldName.substring(
              cleanName.length() + 1);
          try {
            whichOccurrence = Integer.parseInt(occurrence);
          } catch (NumberFormatException e) {
            throw getInvalidFieldDmeException(fieldName);
          }
        }
        // -1 (no suffix parsed) passes this check. Only 0 or a value above the occurrence count is
        // rejected.
        if (whichOccurrence == 0 || whichOccurrence > fh.getOccurrences())
          throw new DmeException("NOCCURS", new String[] { fieldName,
              "" + fh.getOccurrences() });
        // The part before the suffix must equal the requested name, ignoring case. This keeps
        // "AMOUNTX-2" from matching a request for "AMOUNT".
        if (whichOccurrence > 0 && whichOccurrence <= fh.getOccurrences()
            && cleanName.equalsIgnoreCase(fh.getRequestedName())) {
          objArray = new Object[2];
          objArray[0] = fh;
          objArray[1] = new Integer(whichOccurrence);
          break;
        }
      }
    }
    return objArray;
  }

  private String cleanName(String fieldName) throws DmeException {
    int ptr = fieldName.lastIndexOf('-');
    if (ptr == -1) {
      throw getInvalidFieldDmeException(fieldName);
    }
    // Everything before the last hyphen, so "AMOUNT-3" gives "AMOUNT".
    return (fieldName.substring(0, ptr));
  }

  private DmeException getInvalidFieldDmeException(String name) {
    // The relation prefix is dropped, so the message names only the field part.
    int relPtr = name.indexOf('.'); //.request-name
    if (relPtr != -1)
      name = name.substring(relPtr + 1);
    return new DmeException("INVALID_FIELD", new String[] { name });
  }

  /**
   * Look up a FieldHelper used for filtering. In the case where inquiry, or get
   * can be done with non-requested fields the map of filter FieldHelpers is
   * checked first followed by the map of requested fields. The filter
   * FieldHelper is added to the filter value map. If a FieldHelper isn't found
   * in either map the FieldHelper is built and added to the filter map. In this
   * way the filter can handle occurrences, translate options, and related
   * fields.
   * 
   * @param reqFieldName
   * @return FieldHelper filter field helper
   */
  FieldHelper getFilterFieldHelper(String reqFieldName) throws DmeException {
    // Created on first use. Results are cached per normalised name, so repeated filters on one
    // field share one helper.
    if (filterFieldHelpers == null)
      filterFieldHelpers = new HashMap<String, FieldHelper>();
    String internalName = reqFieldName.toUpperCase().replaceAll("_","-");
    FieldHelper fh = filterFieldHelpers.get(internalName);
    if (fh == null)
    {
      // A requested field's own helper is reused, so filter and output share occurrence, option
      // and relation settings.
      fh = getFieldHelper(reqFieldName); // checks the requested field
      // FieldHelper(s)
      if (fh == null)
        fh = new FieldHelper(fileInfo, reqFieldName);
      filterFieldHelpers.put(internalName, fh);
    }
    return fh;
  }

  // For total by date
  void addTotalDateHelper(String dateFieldName) throws DmeException {
    String internalName = dateFieldName.toUpperCase().replaceAll("_","-");
    if (fieldHelpers.containsKey(internalName))
      return;
    FieldHelper fh = new FieldHelper(fileInfo, dateFieldName);
    // Takes the next position after the requested fields. It is not added to reqFieldNames or
    // fieldNameSet.
    fh.requestIndex = fieldHelpers.size();
    fieldHelpers.put(internalName, fh);
  }

  Set getKeyFieldNameSet() {
    // Built once from the current key helpers. A later call to buildKeyFieldHelpers does not
    // refresh this set.
    if (keyNameSet == null) {
      keyNameSet = new HashSet<String>(keyFieldHelpers.length);
      for (int i = 0; i < keyFieldHelpers.length; i++)
        keyNameSet.add(keyFieldHelpers[i].getFieldName());
    }
    return keyNameSet;
  }

}
