package com.lorrovia.ios.dig;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.dig.db.FieldHelper;
import com.lorrovia.ios.dig.db.MetaData;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.db.RelatedCallInformation;
import com.lorrovia.ios.dig.db.RelatedRecord;
import com.lorrovia.ios.dig.db.RelatedRecordList;
import com.lorrovia.util.StringUtil;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class for outputting a RecordSet in XML format.
 */
public class XmlDmeFormat {
  public static final String WhatStr = "@(#)$Header: " +
                                 "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/Attic/XmlDmeFormat.java,v 1.3.2.1.2.12 2009/05/29 07:42:13 devuser Exp $";
  /**
   * The declaration names ISO-8859-1, the same charset every call-string value below is encoded
   * with.
   */
  private static final String XML_ENCODING = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n";
  private static Log log = LogFactory.getLog(XmlDmeFormat.class);

  /**
   * Constructor.
   */
  public XmlDmeFormat() {
  }

  /**
   * Return the RecordSet as String in XML format.
   *
   * @param recordSet The RecordSet whose elements are to be returned in the specified format.
   * @return String representing the RecordSet in XML format.
   */
  public String format(RecordSet recordSet) {
    MetaData metaData = recordSet.getMetaData();
    FieldHelper[] fields = metaData.getFields();
    StringBuffer sb = new StringBuffer(2048);

    sb.append (XML_ENCODING);
    sb.append("<DME>\n");

    sb.append(baseCallsToXml(metaData));

    // A totaling query replaces keys, columns, records and paging calls with the PERIODS and
    // TOTALS blocks.
    if (! metaData.isTotalingQuery()) {
      sb.append(keysToXml(metaData));
      sb.append(fieldsToXml(metaData, fields));
      sb.append(recordsToXml(recordSet, metaData, fields));

      String nextCall = getCall(metaData, metaData.getNextPageKeyValues(), "NEXTCALL", false);
      String prevCall = getCall(metaData, metaData.getPreviousPageKeyValues(), "PREVCALL", true);
      // Blocks are emitted in the order RELOAD, NEXTCALL, PREVCALL whatever order they were built
      // in.
      sb.append(getCall(metaData, metaData.getReloadPageKeyValues(), "RELOAD",   false));
      sb.append(nextCall);
      sb.append(prevCall);
    } else {
      sb.append (getTotalingResults (recordSet, metaData, fields));
    }
    sb.append("</DME>\n");
    return sb.toString();
  }

  private  String getTotalingResults (RecordSet recordSet,
                                                  MetaData metaData,
                                                  FieldHelper[] fields) {
    int requested = metaData.getFieldsRequested ();

    // Totals are read from the first record only; the set must hold at least one record or get(0)
    // fails.
    Record record = recordSet.get (0);

    int[] totalingEndDates = record.getTotalingEndDates ();
    int[] recordCounter = record.getRecordCounter ();
    Object[][] totalTracker = record.getTotalTracker ();
    String language = metaData.getLanguage ();

    StringBuffer sbPeriods = new StringBuffer (512);
    StringBuffer sbTotals = new StringBuffer (512);

    sbPeriods.append ("<PERIODS>\n");
    sbTotals.append ("<TOTALS>\n");

    // recordCounter is indexed in step with totalingEndDates and must be at least as long.
    for ( int i=0; i<totalingEndDates.length; i++ ) {
      sbPeriods.append ("<PERIOD>\n" +
                        "<ENDDATE>\n" +
                        "<![CDATA[");
      sbPeriods.append (totalingEndDates[i]);
      sbPeriods.append ("]]>\n" +
                        "</ENDDATE>\n" +
                        "<NUMRECS>\n" +
                        "<![CDATA[");
      sbPeriods.append (recordCounter[i]);
      sbPeriods.append ("]]>\n" +
                        "</NUMRECS>\n" +
                        "</PERIOD>\n");
    }

    // Only the first requested-1 fields get a TOTAL; totalTracker needs a row for each, with one
    // non-null entry per period.
    for ( int i=0; i<requested-1; i++) {
      sbTotals.append ("<TOTAL name=\"");
      sbTotals.append (fields[i].getHeaderName ());
      sbTotals.append ("\" dspname=\"");
      sbTotals.append (XmlUtil.getEscapedXmlString (fields[i].getDisplayName (language)));
      sbTotals.append ("\">\n");

      for ( int j=0; j<totalingEndDates.length; j++ ) {
        sbTotals.append ("<COL>\n" +
                         "<![CDATA[");
        sbTotals.append (totalTracker[i][j].toString ().trim ());
        sbTotals.append ("]]>\n" +
                         "</COL>\n");
      }
      sbTotals.append ("</TOTAL>\n");
    }

    sbPeriods.append ("</PERIODS>\n");
    sbTotals.append ("</TOTALS>\n");

    // PERIODS always precedes TOTALS in the output.
    return sbPeriods.toString () + sbTotals.toString ();
  }

  /**
   * Create the DMEBASE, and IDABASE if needed, call blocks.
   */
  private String baseCallsToXml(MetaData metaData) {
    StringBuffer sb = new StringBuffer(512);
    sb.append("<BASE>\n");
    sb.append("<DMEBASE executable=\"/servlet/Router/Data/Erp\">\n");
    sb.append("<![CDATA[");
    sb.append(metaData.getQueryString());
    sb.append("]]></DMEBASE>\n");
    // This is the same condition that adds an IDACALL to each record, so a record-level call
    // always has a base to pair with.
    if (metaData.isXIda() && metaData.hasObjectRules()) {
      sb.append("<IDABASE executable=\"/servlet/Router/Drill/Erp\">\n");
      sb.append("<![CDATA[");
      sb.append(getIdaCall(metaData));
      sb.append("]]></IDABASE>\n");
    }
    sb.append("</BASE>\n");
    return sb.toString();
  }//private String baseCallsToXml(...)

  /**
   * Return all fields requested in the DMEMETA.
   *
   * @param metaData   The MetaData objects which contains the info generated to build the DMEMETA.
   * @param fields     The FieldHelper representing the fields to be returned in the DMEMETA.
   * @return String    The list of requested fields in the DMEMETA format.
   */
  private static String fieldsToXml(MetaData metaData, FieldHelper[] fields) {
    StringBuffer sb = new StringBuffer (512);
    int i;
    int nFldOccurs;
    int nRelOccurs;
    int nOccurs;
    String language = metaData.getLanguage();

    sb.append("<COLUMNS>\n");
    for (i = 0; i < metaData.getFieldsRequested(); i++) {
      int size;
      // Translated fields report their Xlt size, others their print size; OccurSize below repeats
      // the same value.
      if (fields[i].isXlt()) {
        size = fields[i].getFieldInfo().getXltSize();
      } else {
        size = fields[i].getFieldInfo().getPrintSize();
      }
      sb.append("<COLUMN header=\"");
      sb.append(fields[i].getHeaderName());

      sb.append("\" dspname=\"");
      // Only the display name is escaped; the header name goes in as is, and a quote in it would
      // end the attribute.
      sb.append(XmlUtil.getEscapedXmlString(fields[i].getDisplayName(language)));

      sb.append("\" dbname=\"");
      if (fields[i].isRelated()) {
	sb.append(fields[i].getRelationName());
	sb.append('.');
      }
      sb.append(fields[i].getFieldName());

      sb.append("\" type=\"");
      sb.append(fields[i].getFieldInfo().getElementTypeName());

      sb.append("\" size=\"");
      sb.append(size);

      nFldOccurs = fields[i].getFieldOccurrences();
      nRelOccurs = fields[i].getRelationOccurrences();
      nOccurs = fields[i].getOccurrences();

      // Related fields always carry occurrence attributes; plain fields get them only when they
      // occur more than once.
      if (fields[i].isRelated()) {
	sb.append("\" nRelOccurs=\"");
	sb.append(nRelOccurs);
 	sb.append("\" nFldOccurs=\"");
	sb.append(nFldOccurs);
	sb.append("\" nOccurs=\"");
	sb.append(nOccurs);
	sb.append("\" OccurSize=\"");
	sb.append(size);
      } else {
	if (nOccurs > 1) {
	  sb.append("\" nFldOccurs=\"");
	  sb.append(nFldOccurs);
	  sb.append("\" nOccurs=\"");
	  sb.append(nOccurs);
	  sb.append("\" OccurSize=\"");
	  sb.append(size);
	}
      }
      sb.append("\" />\n");
    }
    sb.append("</COLUMNS>\n");
    return sb.toString();
  }//private static String fieldsToXml(...)

  /**
   * Return the RecordSet of records in XML format.
   *
   * @param recordSet  The RecordSet whose elements are to be returned in the specified format.
   * @param metaData   The MetaData objects which contains the info generated to build the DMEMETA.
   * @param fields     The FieldHelper representing the fields to be returned in the RecordSet.
   * @return String    The records in XML format.
   */
  private String recordsToXml(RecordSet recordSet, MetaData metaData, FieldHelper[] fields) {
    // With XCount the total count goes in count and the page size in maxout, e.g. count="250"
    // maxout="100"; without it count is only the number of records returned.
    StringBuffer sbAll = new StringBuffer("<RECORDS count=\"");
    if (metaData.isXCount()) {
      sbAll.append(metaData.getXRecordCount());
      sbAll.append("\" maxout=\"");
    }
    sbAll.append(recordSet.size());
    sbAll.append("\">\n");
    int j;
    int x;
    int fieldsRequested = metaData.getFieldsRequested();
    FieldHelper[] keyFieldHelpers = metaData.getKeyFieldHelpers();
    String[] relationNames = metaData.getRelationNames();
    boolean hasObjectRules = metaData.hasObjectRules();
    boolean xCols = metaData.isXCols();
    boolean xIda = metaData.isXIda();
    boolean xKeys = metaData.isXKeys();
    StringBuffer sb = new StringBuffer();

    // Process each of the records and output the IDABASE, RELDRILL, and NEXTCALL details.
    for (Iterator it = recordSet.iterator(); it.hasNext();) {
      Record record = (Record) it.next();
      String[] keyValues = record.getKeyValues();
      sb.append("<RECORD>\n");
      if (xKeys) {
	sb.append (getMetaDataRecKey(metaData, keyValues));
      }

      // Get all the columns for the record including any secondary and related fields.
      if (xCols) {
	sb.append("<COLS>\n");
	String[][] values = record.getValues();
	for (j = 0; j < fieldsRequested; j++) {
 	  // getOccursValues leaves the COL element open so that RELDRILL and NEXTREF blocks for a
 	  // related field land inside it; the close below must stay after them.
 	  sb.append (getOccursValues (values, j));
	  if (fields[j].isRelated()) {
	    RelatedRecordList rrl = record.getRelatedRecords(fields[j].getRelationName());
	    // Related calls are only added when the relation returned a list.
	    if (rrl != null) {
	      RelatedCallInformation relCallInfo = rrl.getRelatedCallInformation();
	      sb.append(getRelCalls(relCallInfo, fields[j], metaData));
	    }
	  }
	  sb.append("</COL>\n");
        }
	sb.append("</COLS>\n");
      }

      // Build the IDABASE call information.
      if (xIda && hasObjectRules) {
	sb.append("<IDACALL><![CDATA[");
	sb.append(getIda(keyFieldHelpers, keyValues));
	sb.append("]]></IDACALL>\n");
      }

      // Process any related records.
      if (relationNames.length > 0) {
	for (x = 0; x < relationNames.length; x++) {
	  RelatedRecordList relRecSet = record.getRelatedRecords(relationNames[x]);
	  if (relRecSet != null) {
	    sb.append(getRelatedRecords(relationNames[x], relRecSet, metaData));
	  }
	}
      }
      sb.append("</RECORD>\n");
      sbAll.append(sb.toString());
      // The per-record buffer is cleared and reused, so each record is appended to sbAll exactly
      // once.
      sb = sb.delete(0, sb.length());
    }
    sbAll.append("</RECORDS>\n");
    return sbAll.toString();
  }//private String recordsToXml(RecordSet...)

  /**
   * Return the related records contained in the specified relation.
   *
   * @param relationName  The name of the relationship.
   * @param relRecSet     The RelatedRecordList containing the records to process.
   * @param metaData      The MetaData objects which contains the info generated to build the DMEMETA.
   * @return String       The related record information in XML format.
   */
  private String getRelatedRecords(String relationName, RelatedRecordList relRecSet, MetaData metaData) {
    StringBuffer sb = new StringBuffer();
    int i;
    String[][] values;
    boolean hasRecord = false;
    // RELRECS is opened lazily, so a relation whose records all have no values emits nothing at
    // all, its NEXTCALL included.
    for (Iterator iter = relRecSet.getRecords().iterator(); iter.hasNext();) {
      RelatedRecord rec = (RelatedRecord) iter.next();
      values = rec.getValues();
      if (values.length > 0) {
	if (! hasRecord) {
	  sb.append("<RELRECS name=\"");
	  sb.append(relationName);
	  sb.append("\">\n");
          hasRecord = true;
	}
	sb.append("<RELREC>\n");
	sb.append("<COLS>\n");
	for (i = 0; i < values.length; i++) {
	  // Same open COL contract as in recordsToXml; each column is closed right after its values.
	  sb.append (getOccursValues (values, i));
	  sb.append("</COL>\n");
        }
	sb.append("</COLS>\n");
	sb.append("</RELREC>\n");
      }
    }
    if (hasRecord) {
      RelatedCallInformation relCallInfo = relRecSet.getRelatedCallInformation();
      if (relCallInfo != null && relCallInfo.hasRelatedNext()) {
	// Build the NEXTCALL block.
	sb.append("<NEXTCALL><![CDATA[");
	sb.append(buildRelatedNextCall(relCallInfo, metaData));
	sb.append("]]></NEXTCALL>\n");
      }
      sb.append("</RELRECS>\n");
    }
    return sb.toString();
  }

  /**
   * Processes a field value which may have occurs elements.
   */
  private static String getOccursValues (String[][] values, int index) {
    StringBuffer sb = new StringBuffer ();

    // One or more occurrence fields.
    if (values[index].length > 1) {
      sb.append("<COL>\n");
      for (int i = 0; i < values[index].length; i++) {
	// The check compares references, so only the SECURED_VALUE instance itself marks a field as
	// secured; an equal string from anywhere else is written out as ordinary data.
	if (values[index][i] == com.lorrovia.ios.dig.db.SecurityManager.SECURED_VALUE) {
          sb.append ("<OCC secured=\"1\"><![CDATA[]]></OCC>\n");
        } else {
          sb.append("<OCC><![CDATA[");
          sb.append(StringUtil.trimRight(values[index][i]));
          sb.append("]]></OCC>\n");
	}
      }
    // All non-occurrence fields.
    } else {
      // Each value array must hold at least one element; a single value is read from index 0.
      if (values[index][0] == com.lorrovia.ios.dig.db.SecurityManager.SECURED_VALUE) {
        sb.append ("<COL secured=\"1\">\n" +
                   "<![CDATA[]]>\n");
      } else {
        sb.append("<COL>\n");
        sb.append("<![CDATA[");
        sb.append(StringUtil.trimRight(values[index][0]));
        sb.append("]]>\n");
      }
    }
    return sb.toString ();
  }//getOccursValues ()

  /**
   * Builds any relationship related USE call information.
   */
  private String getRelCalls(RelatedCallInformation relCallInfo, FieldHelper field, MetaData metaData) {
    // A null call info yields an empty string, so the caller needs no check.
    if (relCallInfo != null) {
      StringBuffer sb = new StringBuffer();
      // Build the RELDRILL call block.
      if (metaData.isXRels() && relCallInfo.hasObjectRules()) {
	sb.append("<RELDRILL><![CDATA[");
	sb.append(buildRelDrillCall(relCallInfo));
	sb.append("]]></RELDRILL>\n");
      }
      // Build related NEXT call block.
      if (! field.isCnt() && ! field.isTot() && relCallInfo.hasRelatedNext() && metaData.isXNext()) {
	sb.append("<NEXTREF><![CDATA[");
	sb.append(buildRelatedNextCall(relCallInfo, metaData));
	sb.append("]]></NEXTREF>\n");
	}
      return sb.toString();
    }
    return "";
  }

  /**
   * Return all key fields requested in XML format.
   *
   * @param metaData   The MetaData objects which contains the info generated to build the DMEMETA.
   * @return String    The list of requested keys in the DMEMETA format.
   */
  private static String keysToXml(MetaData metaData) {
    FieldHelper[] keyFieldHelpers = metaData.getKeyFieldHelpers();
    StringBuffer sb = new StringBuffer(256);
    sb.append("<KEYS>\n");
    for (int i = 0; i < keyFieldHelpers.length; i++) {
      sb.append("<KEY name=\"");
      sb.append(StringUtil.formatDisplayName(keyFieldHelpers[i].getFieldName()));
      sb.append("\" type=\"");
      sb.append(keyFieldHelpers[i].getFieldInfo().getElementTypeName());
      sb.append("\" size=\"");
      sb.append(keyFieldHelpers[i].getFieldInfo().getPrintSize());
      sb.append("\" />\n");
    }
    sb.append("</KEYS>\n");
    return sb.toString();
  }//private static String keysToXml(MetaData metaData)

  /**
   * Build the specified call block for RELOAD, NEXT, or PREV.
   *
   * @param metaData   The MetaData objects which contains the info generated to build the DMEMETA.
   * @param keyValues  The values of the key fields of the next record in the recordset.
   * @param callType   The special type of call block such as NEXTCALL.
   */
  private String getCall(MetaData metaData, String[] keyValues, String callType, boolean isPrevious) {
    // With null or empty key values the whole block is left out and "" is returned.
    if (keyValues != null && keyValues.length > 0) {
      StringBuffer sb = new StringBuffer(64);
      sb.append('<');
      sb.append(callType);
      sb.append(">\n");
      sb.append("<![CDATA[");
      sb.append(getSortString(metaData));
      sb.append(getPagingKeyString(metaData, keyValues, isPrevious));
      sb.append("]]>\n");
      sb.append("</");
      sb.append(callType);
      sb.append(">\n");
      return sb.toString();
    }
    return "";
  }

  private String getPagingKeyString(MetaData metaData, String[] keyValues, boolean isPrevious) {
    StringBuffer sb = new StringBuffer(64);
    sb.append(getPagingRecKey(metaData, keyValues));
    if (isPrevious) {
      // A previous-page call is the forward call plus "PREV=&", e.g. "SORTASC=A&SK1=X&PREV=&".
      sb.append("PREV=&");
    }
    return sb.toString();
  }

  /**
   * Returns the sort information.
   */
  private static String getSortString(MetaData metaData) {
    StringBuffer sb = new StringBuffer(64);
    String[] sortFields = metaData.getSortFields();
    String sortString = "";
    if (sortFields != null && sortFields.length > 0) {
      sb.append(metaData.isSortAsc() ? "SORTASC=" : "SORTDESC=");
      for (int i = 0; i < sortFields.length; i++) {
	sb.append(sortFields[i] + ';');
      }
      // Drops the trailing ';', so ascending sort fields A and B give "SORTASC=A;B&". The length
      // check above keeps this from running on an empty buffer.
      sb.deleteCharAt(sb.length() - 1);
      sb.append('&');
      sortString = sb.toString();
    }
    return sortString;
  }

  /**
   * Build the IDABASE native call string.
   *
   * @param fields    The array of FieldHelpers for fields included in the call string.
   * @param keyValues The array of strings representing the key values corresponding to the fields.
   * @return String   The USE call string.
   */
  private static String getIda(FieldHelper[] fields, String[] keyValues) {
    StringBuffer sb = new StringBuffer(64);
    for (int i = 0; i < keyValues.length; i++) {
      sb.append("&K");
      sb.append(i + 1);
      sb.append('=');
      String value = keyValues[i];
      if (fields[i].isAlphaNumeric()) {
	if (! fields[i].isAlphaRight()) {
	  value = StringUtil.trimRight(value);
	}
	value = StringUtil.encodeValue(value, "ISO-8859-1");
      } else {
	value = StringUtil.encodeValue(value.trim(), "ISO-8859-1");
      }
      sb.append(value);
    }
    // Each pair starts with '&', so dropping the first character gives "K1=A&K2=10". With no key
    // values the buffer is empty and substring(1) throws. fields must be at least as long as
    // keyValues.
    return sb.toString().substring(1);
  }//private static String getIda(...)

  /**
   * Format the BEGINKEY info. to be used when building the paging calls as MetaData entry
   *
   * @param metaData   The MetaData objects which contains the info generated to build the DMEMETA.
   * @param keyValues  The next BEGINKEY values to be used in the call string.
   */
  private static String getMetaDataRecKey(MetaData metaData, String[] keyValues) {
    StringBuffer sb = new StringBuffer(128);
    FieldHelper[] fields = metaData.getKeyFieldHelpers();
    // Delimited form packs all keys into one RECKEY as "=v1=v2"; otherwise each key gets its own
    // RECKEY inside RECKEYS.
    if (metaData.useDelimited()) {
      sb.append("<RECKEY><![CDATA[");
      for (int i = 0; i < keyValues.length; i++) {
        sb.append ('=');
 	sb.append (getRecKeyValue(fields[i], sb, keyValues[i]));
      }
      sb.append("]]></RECKEY>\n");
    } else {
      sb.append ("<RECKEYS>\n");
      for (int i = 0; i < keyValues.length; i++) {
	sb.append ("<RECKEY><![CDATA[");
 	sb.append(getRecKeyValue(fields[i], sb, keyValues[i]));
	sb.append("]]></RECKEY>\n");
      }
      sb.append ("</RECKEYS>");
    }

    return sb.toString();
  }//private static String getMetaDataRecKey(...)

  /**
   * Format the BEGINKEY info. to be used when building the paging calls.
   *
   * @param metaData   The MetaData objects which contains the info generated to build the DMEMETA.
   * @param keyValues  The next BEGINKEY values to be used in the call string.
   */
  private static String getPagingRecKey(MetaData metaData, String[] keyValues) {
    FieldHelper[] fields = metaData.getKeyFieldHelpers();
    StringBuffer sb = new StringBuffer(64);
    // Delimited form puts all keys after one name, "BEGIN=v1=v2&"; otherwise each key gets its own
    // "SK1=v1&SK2=v2&".
    if (metaData.useDelimited()) {
      sb.append ("BEGIN");
      for (int i = 0; i < keyValues.length; i++) {
        sb.append ('=');
 	sb.append (getRecKeyValue(fields[i], sb, keyValues[i]));
      }
      sb.append ('&');
    } else {
      for (int i = 0; i < keyValues.length; i++) {
	sb.append ("SK");
	sb.append(i + 1);
        sb.append ('=');
 	sb.append (getRecKeyValue(fields[i], sb, keyValues[i]));
	sb.append('&');
      }
    }

    return sb.toString();
  }

  /**
   * Format the individual key values for use in the DME Paging key call string.
   *
   * @param field   FieldHelper representing the key field.
   * @param sb      StringBuffer to be used to build the call string.
   * @param value   The value associated with the key field.
   */
  private static String getRecKeyValue (FieldHelper field, StringBuffer sb, String value) {
    String recKeyValue = null;

    // A blank alphanumeric key becomes "spaces". Right-aligned alpha keys keep trailing blanks,
    // other alpha keys lose them, and numeric keys are trimmed on both sides.
    if (field.isAlphaNumeric()) {
      if (value.trim ().equals ("")) {
        recKeyValue = "spaces";
      } else {
        if (! field.isAlphaRight()) {
          value = StringUtil.trimRight(value);
        }
        recKeyValue = StringUtil.encodeValue(value, "ISO-8859-1");
      }
    } else {
      recKeyValue = StringUtil.encodeValue(value.trim(), "ISO-8859-1");
    }

    return recKeyValue;
  }//private static String getRecKeyValue (...)

  /**
   * Build the IDABASE call string.
   *
   * @param metaData   The MetaData object containing the information to be included in the call string.
   * @return String    The IDABASE call string.
   */
  private static String getIdaCall(MetaData metaData) {
    StringBuffer sb = new StringBuffer(64);
    sb.append("_TYP=OS&_PDL=");
    sb.append(metaData.getProductLine());
    sb.append("&_FN=");
    sb.append(metaData.getFileName());
    sb.append("&_IN=");
    sb.append(metaData.getIndexName());
    sb.append("&_OUT=XML&");
    return sb.toString();
  }//private static String getIdaCall()

  /**
   * Format the query string to be used for the related-record drill USE call.
   *
   * @param relCallInfo   The related call information to be included in the drill string.
   * @return String    The related drill-based search string.
   */
  private static String buildRelDrillCall(RelatedCallInformation relCallInfo) {
    StringBuffer sb = new StringBuffer(128);
    sb.append("/servlet/Router/Drill/Erp?_TYP=OS&_PDL=");
    sb.append(relCallInfo.getProductLine());
    sb.append("&_FN=");
    sb.append(relCallInfo.getFileName());
    sb.append("&_IN=");
    sb.append(relCallInfo.getIndexName());
    String[] primaryBeginKeyValues = relCallInfo.getPrimaryBeginKeyValues();
    for (int i = 0; i < primaryBeginKeyValues.length; i++) {
      sb.append("&K");
      sb.append(i + 1);
      sb.append('=');
      // Blank keys become "spaces"; other keys are encoded without trimming.
      if (primaryBeginKeyValues[i].trim().length() == 0) {
	sb.append("spaces");
      } else {
	sb.append(StringUtil.encodeValue(primaryBeginKeyValues[i], "ISO-8859-1"));
      }
    }
    sb.append("&_OUT=XML&");
    return sb.toString();
  }

  /**
   * Build the related-record USE call information.
   */
  private static String buildRelatedNextCall (RelatedCallInformation relCallInfo, MetaData metaData) {
    StringBuffer sb = new StringBuffer(128);
    sb.append("PROD=");
    sb.append(relCallInfo.getProductLine());
    sb.append("&FILE=");
    sb.append(relCallInfo.getFileName());
    sb.append("&INDEX=");
    sb.append(relCallInfo.getIndexName());
    sb.append("&FIELD=");
    String[] values = relCallInfo.getFieldNames ();
    for (int i = 0; i < values.length; i++ ) {
      sb.append (values[i]);
      sb.append (';');
    }
    // Removes the trailing ';' after the last field name; with no field names it removes the '='
    // of "&FIELD=" instead.
    sb.deleteCharAt (sb.length() - 1);

    int max = relCallInfo.getMax ();
    // -1 means no limit, so the MAX parameter is left out.
    if (max != -1) {
      sb.append ("&MAX=");
      sb.append (max);
    }

    // Add USE KEY information.
    values = relCallInfo.getKeyValues ();
    buildRelRecKey (sb, metaData, values, "KEY");


    // Add USE BEGIN information.
    values = relCallInfo.getBeginKeyValues ();
    buildRelRecKey (sb, metaData, values, "BEGIN");

    return sb.toString();
  }//private static String buildRelatedNextCall (...)

  /**
   * Format the key or begin values fields of the Related information in the SS
   * format of K&line;SK or Key&line;Begin delimited format.
   *
   * @param sb          The StringBuffer containing the related call.
   * @param metaData    The MetaData.
   * @param values      The values to be placed into the call string.
   * @param param       The base prefix (K or Key for KEY and SK or BEGIN for begin).
   */
  private static void buildRelRecKey (StringBuffer sb, MetaData metaData, String[] values, String param) {
    if (metaData.useDelimited ()) {
      sb.append ('&');
      sb.append (param);

      for (int i = 0; i < values.length; i++) {
        sb.append ('=');
        sb.append (getRelRecKeyValue (values[i]));
      }
    } else {
      // Any param other than "KEY" maps to "SK". Delimited output is "&KEY=v1=v2"; positional
      // output is "&K1=v1&K2=v2".
      param = "KEY".equals (param) ? "K" : "SK";

      for (int i = 0; i < values.length; i++ ) {
        sb.append ('&');
        sb.append (param);
        sb.append (i+1);
        sb.append ('=');
        sb.append (getRelRecKeyValue (values[i]));
      }
    }
  }//private static void buildRelRecKey (...)

  /**
   * Format the key or begin values of the Related information.
   *
   * @param keyValue    The values to be converted into a USE string.
   */
  private static String getRelRecKeyValue (String keyValue) {
    String recKeyValue = null;

    // Blank values become "spaces"; other values are encoded untrimmed, unlike getRecKeyValue.
    if (keyValue.trim().length() == 0) {
      recKeyValue = "spaces";
    } else {
      recKeyValue = StringUtil.encodeValue(keyValue, "ISO-8859-1");
    }

    return recKeyValue;
  }//private static String getRelRecKeyValue (String keyValue)

  /**
   * Convert distributed XML String into seperate lines with proper indentation
   * @param xml String XML data representing a RecordSet
   */
  public static String indent (String xml) {
    StringBuffer xmlOut = new StringBuffer ();
    String tab = "   ";
    int tabCnt = 0;
    int i;
    int ltPtr;
    int gtPtr;
    int handlingCdata = 0;

    // Look for start of tag <
    ltPtr = xml.indexOf('<');
    // Input with no tag at all, or a tag with no closing '>', yields an empty string.
    if (ltPtr == -1) {
      return "";
    }
    while (ltPtr != -1) {
      // Place tabs in for indentation
      if (handlingCdata == 0) {
        for ( i=0; i<tabCnt; i++ ) {
          xmlOut.append (tab);
        }
      }

      gtPtr = xml.indexOf('>', ltPtr);
      if (gtPtr == -1) {
        return "";
      }

      xmlOut.append (xml.substring (ltPtr, gtPtr+1));

      // Closing elements
      if (xml.charAt (ltPtr+1) == '/') {
        tabCnt--;
      }

      // CDATA sections and comments
      if (xml.charAt (ltPtr+1) == '!') {
        tabCnt--;
      }

      // XML declaration and processing instructions
      if (xml.charAt (ltPtr+1) == '?') {
        tabCnt--;
      }

      // Opening element
      // Ignore /[elementName] at the beginning and end of data -- just indentation
      if (xml.charAt(gtPtr-1) != '/') {
        tabCnt++;
      }

      //  Value of element or CDATA
      ltPtr = xml.indexOf('<', gtPtr);
      if (ltPtr != -1) {

        String text = xml.substring(gtPtr+1, ltPtr).trim ();
        if (text.length () > 0) {
          xmlOut.append ('\n');
          for ( i=0; i<tabCnt; i++ ) {
            xmlOut.append (tab);
          }
          xmlOut.append (text);
        }

        // Handle CDATA
        if (    xml.length() > (ltPtr+8)
             && xml.substring(ltPtr+2, ltPtr+9).equals("[CDATA[")
           ) {
          // The CDATA opening, its "]]>" end and the following close tag stay on one line, giving
          // "<COL><![CDATA[v]]></COL>". This decrement replaces the one the close tag would
          // otherwise get below, so the count stays balanced.
          handlingCdata = 2;
          tabCnt--;
        } else if (handlingCdata > 0) {
          handlingCdata--;
        }

        // Next thing is a new XML tag, so put it on a new line
        if (handlingCdata == 0) {
          xmlOut.append ('\n');

          // Ignore /[elementName] at the beginning and end of data, just indentation
          if ( xml.charAt (ltPtr+1) == '/' ) {
            tabCnt--;
	  }
        }
      }

    }

    return xmlOut.toString ();
  }

}//public class XmlDmeFormat
