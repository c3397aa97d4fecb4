package com.lorrovia.ios.dig;

import com.lorrovia.ios.dig.db.FieldHelper;
import com.lorrovia.ios.dig.db.MetaData;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;
import com.lorrovia.ios.dig.db.RelatedCallInformation;
import com.lorrovia.ios.dig.db.RelatedRecord;
import com.lorrovia.ios.dig.db.RelatedRecordList;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.util.StringUtil;
import com.lorrovia.util.eli.EliEnv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders a RecordSet as delimited text: an optional metadata block, a header line, one line per
 * record, then optional NEXT, PREV and RELOAD paging links.
 */
public class CsvDmeFormat {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/Attic/CsvDmeFormat.java,v 1.1.4.1.2.12 2009/08/25 07:30:54 jdoe Exp $";

    private final static String EXECUTABLE = "/servlet/Router/Data/Erp";

    private final static String DEFAULT_DELIM = ",";

    private final static String EMPTY_QUOTED_STRING = "\"\"";

    private final static String ESCAPED_DOUBLE_QUOTES = "\"\"";
    private boolean escapeDoubleQuotes = false;

    private static Log log = LogFactory.getLog(CsvDmeFormat.class);

    public CsvDmeFormat() {
    }

    /**
     * Output order is metadata (COMB), header (unless noHeader), records, then paging links. A
     * null delimiter becomes a comma, and only a comma delimiter turns on quoting of fields.
     */
    public String format(RecordSet recordSet, String delimiter, String otmDelimiter, String metaDataOption, boolean showNextAndPrev, boolean noHeader, boolean csvKeys,
                         String lineDelimiter, String lineCount) {

        // Handle passed in nulls
        delimiter = (delimiter == null ? DEFAULT_DELIM : delimiter);

        // Looked up on every call. Only the value "disabled", in any case, turns escaping off, and
        // a missing property counts as "enabled".
        String enabledDoubleQuoteEscaping = EliEnv.getInstance().getProperty("com.lorrovia.ios.dig.csvdmeformat.escapeDoubleQuotes", "enabled");

        this.escapeDoubleQuotes = !"disabled".equalsIgnoreCase(enabledDoubleQuoteEscaping);

        // init output buffer
        StringBuffer sb = new StringBuffer(2048);
        MetaData metaData = recordSet.getMetaData();
        FieldHelper[] fields = metaData.getFields();

        if (metaDataOption != null) {
            // ONLY returns the metadata block alone, with no header, records or paging links.
            // Values other than ONLY and COMB are ignored.
            if (metaDataOption.equalsIgnoreCase("ONLY")) return getMetaData(metaData, fields, delimiter);
            if (metaDataOption.equalsIgnoreCase("COMB")) sb.append(getMetaData(metaData, fields, delimiter));
        }
        if (!noHeader) {
            sb.append(fieldsToCsv(metaData, fields, delimiter));
        }
        sb.append(recordsToCsv(recordSet, metaData, fields, delimiter, otmDelimiter, lineDelimiter, lineCount, csvKeys));

        // compute prev next and reload calls and attach
        // to buffer if necessary
        if (showNextAndPrev) {
            // Each link line reads NAME=/servlet/Router/Data/Erp?<query string>&<call>, and the
            // call ends in '&', e.g. SORTASC=A&SK1=x&PREV=&.
            String call;

            // NEXT
            call = getCall(metaData, metaData.getNextPageKeyValues(), false);
            // An empty call means there were no key values for that page, so the line is left out
            // entirely.
            if (!call.equals("")) {
                sb.append("NEXT=");
                sb.append(EXECUTABLE);
                sb.append("?");
                sb.append(metaData.getQueryString());
                sb.append("&");
                sb.append(call);
                sb.append("\n");
            }

            // PREV
            call = getCall(metaData, metaData.getPreviousPageKeyValues(), true);
            if (!call.equals("")) {
                sb.append("PREV=");
                sb.append(EXECUTABLE);
                sb.append("?");
                sb.append(metaData.getQueryString());
                sb.append("&");
                sb.append(call);
                sb.append("\n");
            }

            // RELOAD
            call = getCall(metaData, metaData.getReloadPageKeyValues(), false);
            if (!call.equals("")) {
                sb.append("RELOAD=");
                sb.append(EXECUTABLE);
                sb.append("?");
                sb.append(metaData.getQueryString());
                sb.append("&");
                sb.append(call);
                sb.append("\n");
            }
        }

        // return csv record buffer
        return sb.toString();
    }

    /**
     * Build up the Related Next url from the RelatedCallInformation object.
     */
    private static String buildRelatedNextCall(RelatedCallInformation relCallInfo, MetaData metaData) {
        // Parameter order is PROD, FILE, INDEX, FIELD, optional MAX, then the KEY values, then the
        // BEGIN values. Field names are joined with ';'.
        StringBuffer sb = new StringBuffer(128);
        sb.append("PROD=");
        sb.append(relCallInfo.getProductLine());
        sb.append("&FILE=");
        sb.append(relCallInfo.getFileName());
        sb.append("&INDEX=");
        sb.append(relCallInfo.getIndexName());
        sb.append("&FIELD=");
        String[] values = relCallInfo.getFieldNames();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            sb.append(';');
        }
        // Removes the trailing ';' left by the loop.
        sb.deleteCharAt(sb.length() - 1);
        // Only build the max when it is given.
        int max = relCallInfo.getMax();
        if (max != -1) {
            sb.append("&MAX=");
            sb.append(max);
        }

        values = relCallInfo.getKeyValues();
        buildRelRecKey(sb, metaData, values, "KEY");

        values = relCallInfo.getBeginKeyValues();
        buildRelRecKey(sb, metaData, values, "BEGIN");

        return sb.toString();
    }


    /**
     * Build the related key pair values into the String buffer.
     * If metadata is set to useDelimited then the keys will be KEY or BEGIN
     * depending on the param.  Otherwise they will be K1, K2, K3 or SK1, SK2, SK3
     * again depending on the param. The values are encoded.
     *
     * @param sb       -  So the key = value strings can be appended
     * @param metaData - for access to use delimited method
     * @param values   - the values to be put in the record key
     * @param param    - either "KEY" or "BEGIN"; "KEY" maps to K, anything else to SK when not delimited.
     */
    private static void buildRelRecKey(StringBuffer sb, MetaData metaData, String[] values, String param) {

        // The delimited form joins all values behind one name, e.g. &KEY=a=b. Otherwise each value
        // gets a numbered name, e.g. &K1=a&K2=b or &SK1=a&SK2=b. Every piece starts with '&', so
        // it can follow an existing parameter.
        if (metaData.useDelimited()) {
            sb.append('&');
            sb.append(param);
            //  Now add the key values
            for (int i = 0; i < values.length; i++) {
                sb.append('=');
                sb.append(getRelRecKeyValue(values[i]));
            }
        } else {
            param = ("KEY".equals(param) ? "K" : "SK");
            for (int i = 0; i < values.length; i++) {
                sb.append('&');
                sb.append(param);

                sb.append(i + 1);
                sb.append('=');

                sb.append(getRelRecKeyValue(values[i]));
            }
        }
    }

    /**
     * Helper method basically just encodes the value no matter what it is.
     *
     * @param keyValue -  either an alpha or numeric key field value.
     * @return - the encoded value
     */
    private static String getRelRecKeyValue(String keyValue) {
        String recKeyValue = null;

        // An empty or all-blank value is sent as the literal word "spaces" and is not encoded.
        if (keyValue.trim().length() == 0) {
            recKeyValue = "spaces";
        } else {
            // encode the value for use in a query string
            recKeyValue = StringUtil.encodeValue(keyValue, "ISO-8859-1");
        }
        return recKeyValue;
    }

    /**
     * Build the String buffer for the Rel Calls and add it to the records
     * CSV line.
     *
     * @param relCallInfo      - the RelatedCallInformation object
     * @param field            - the current FieldHelper
     * @param otmDelimiter     - One To Many delimiter aka multi occurrence delimeter
     * @param metaData         - MetaData used to check XNEXT and how keys are built
     * @return - the String buffer for this field of data
     */
    private String getRelCalls(RelatedCallInformation relCallInfo, FieldHelper field, String otmDelimiter, MetaData metaData) {
        if (relCallInfo != null) {
            StringBuffer sb = new StringBuffer();
            // Count and total fields never carry a related-next link. The link also needs both a
            // related next page and XNEXT on the metadata.
            if (!field.isCnt() && !field.isTot()) {
                if (relCallInfo.hasRelatedNext() && metaData.isXNext()) {
                    // The link follows the field's values as one more one-to-many entry.
                    sb.append(otmDelimiter);
                    sb.append(buildRelatedNextCall(relCallInfo, metaData));
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * return the meta data in CSV format
     * format: NAME,ELMTYPE,SIZE,DECSIZE,NOCCURS,NRELOCCURS,NFLDOCCURS,HASVALLIST
     */
    private String getMetaData(MetaData metaData, FieldHelper[] fields, String delimiter) {

        //cache the FieldInfo to avoid looking it up repeatedly
        FieldInfo fi;

        // int variable true if value list exists
        int hasValList;

        //Initialize a StringBuffer
        StringBuffer sb = new StringBuffer(256);

        sb.append("NAME");
        sb.append(delimiter);
        sb.append("ELMTYPE");
        sb.append(delimiter);
        sb.append("SIZE");
        sb.append(delimiter);
        sb.append("DECSIZE");
        sb.append(delimiter);
        sb.append("NOCCURS");
        sb.append(delimiter);
        sb.append("NRELOCCURS");
        sb.append(delimiter);
        sb.append("NFLDOCCURS");
        sb.append(delimiter);
        sb.append("HASVALLIST\n");

        // Only the first getFieldsRequested() entries of fields are described, so the array must
        // hold at least that many.
        for (int i = 0; i < metaData.getFieldsRequested(); i++) {
            fi = fields[i].getFieldInfo();
            hasValList = (fi.hasXltValues() ? 1 : 0);

            if (fields[i].isRelated()) {
                sb.append(fields[i].getRelationName().toUpperCase());
                sb.append(".");
            }
            sb.append(fields[i].getFieldName().toUpperCase());
            sb.append(delimiter);
            sb.append(fi.getElementType());
            sb.append(delimiter);
            sb.append(fi.getSize());
            sb.append(delimiter);
            sb.append(fi.getDecimalSize());
            sb.append(delimiter);
            sb.append(fields[i].getOccurrences());
            sb.append(delimiter);
            // Non-related fields report 0 relation occurrences.
            if (fields[i].isRelated()) {
                sb.append(fields[i].getRelationOccurrences());
            } else {
                sb.append("0");
            }
            sb.append(delimiter);
            sb.append(fields[i].getFieldOccurrences());
            sb.append(delimiter);
            sb.append(hasValList);
            sb.append("\n");
        }

        //build base string from querystring
        sb.append("BASE=");
        sb.append(EXECUTABLE);
        sb.append("?");
        sb.append(metaData.getQueryString());
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Build up the String (relative url) used as a next, prev or reload query string
     */
    private String getCall(MetaData metaData, String[] keyValues, boolean isPrevious) {
        // Null or empty key values yield "", so format() skips that link.
        if (keyValues != null && keyValues.length > 0) {
            StringBuffer sb = new StringBuffer(64);
            // Both parts end with '&', so the returned call ends with '&', e.g.
            // SORTASC=A&SK1=x&SK2=y&.
            sb.append(getSortString(metaData));
            sb.append(getPagingKeyString(metaData, keyValues, isPrevious));
            return sb.toString();
        }
        return "";
    }

    /**
     * Build the sort parameter, taking every second entry of the sort fields.
     *
     * @return Sort fields.
     */
    private String getSortString(MetaData metaData) {

        StringBuffer sb = new StringBuffer(64);
        String[] sortFields = metaData.getSortFields();
        String sortString = "";

        if (sortFields != null && sortFields.length > 0) {
            sb.append(metaData.isSortAsc() ? "SORTASC=" : "SORTDESC=");

            // Steps by two, so only entries 0, 2, 4 and so on are used: {"A","x","B","y"} gives
            // SORTASC=A;B&.
            for (int i = 0; i < sortFields.length; i++, i++) {
                sb.append(sortFields[i] + ";");
            }

            // Removes the trailing ';'.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("&");

            sortString = sb.toString();
        }

        return sortString;
    }

    /**
     * Build the key values as a key known to the IOS HTTP interface
     *
     * @param sb        StringBuffer to build the query into.
     * @param metaData  MetaData.
     * @param keyValues KeyValues.
     */
    private void buildRecKey(StringBuffer sb, MetaData metaData, String[] keyValues) {
        // Delimited keys become BEGIN=v1=v2& and others become SK1=v1&SK2=v2&; both forms end with
        // '&'. keyFieldHelpers must have at least as many entries as keyValues.
        if (metaData.useDelimited()) {
            sb.append("BEGIN=");

            FieldHelper[] keyFieldHelpers = metaData.getKeyFieldHelpers();
            for (int i = 0; i < keyValues.length; i++) {
                if (i > 0) {
                    sb.append("=");
                }
                sb.append(getRecKeyValue(keyFieldHelpers[i], keyValues[i]));
            }
            sb.append("&");
        } else {
            FieldHelper[] keyFieldHelpers = metaData.getKeyFieldHelpers();
            for (int i = 0; i < keyValues.length; i++) {
                sb.append("SK");
                sb.append(i + 1);
                sb.append('=');

                // Appending the value and encoding as we do it
                sb.append(getRecKeyValue(keyFieldHelpers[i], keyValues[i]));
                sb.append('&');
            }
        }
    }

    /**
     * Encodes
     *
     * @param keyFieldHelper The KeyFieldHelper of the key, used to determine if it is alpha or numeric.
     * @param keyValue       The value of the key.
     * @return The (possibly) encoded value.
     */
    private String getRecKeyValue(FieldHelper keyFieldHelper, String keyValue) {
        String recKeyValue = null;
        // Right trim the alpha fields that are NOT right aligned
        // and encode the value
        if (keyFieldHelper.isAlphaNumeric()) {
            // A blank alpha key is sent as "spaces". A blank numeric key trims to an empty string
            // and is encoded as such.
            if (keyValue.trim().length() == 0) {
                recKeyValue = "spaces";
            } else if (!keyFieldHelper.isAlphaRight()) {
                String rightTrimmed = StringUtil.trimRight(keyValue);
                recKeyValue = StringUtil.encodeValue(rightTrimmed, "ISO-8859-1");
            } else {
                recKeyValue = StringUtil.encodeValue(keyValue, "ISO-8859-1");
            }
        } else {
            // For numeric fields, trim and encode.
            recKeyValue = StringUtil.encodeValue(keyValue.trim(), "ISO-8859-1");

        }
        return recKeyValue;
    }

    /**
     * Build the paging key parameters, adding the PREV flag for a previous page call.
     */
    private String getPagingKeyString(MetaData metaData, String[] keyValues, boolean isPrevious) {
        StringBuffer sb = new StringBuffer(64);
        buildRecKey(sb, metaData, keyValues);
        if (isPrevious) {
            // The previous-page call is the same key form plus an empty PREV parameter.
            sb.append("PREV=&");
        }
        return sb.toString();
    }

    /**
     * this method returns a csv header line with the names of the
     * requested fields.
     */
    private String fieldsToCsv(MetaData metaData, FieldHelper[] fields, String delimiter) {
        StringBuffer sb = new StringBuffer(128);
        int occurrence = 0, allOccurs = 1;
        String displayName;

        // iterate through the fields collection
        for (int i = 0; i < metaData.getFieldsRequested(); i++) {

            // convert fieldname to upper case
            if (fields[i].isRelated()) {
                // Related fields are shown as RELATION.FIELD, with both parts upper-cased.
                displayName = fields[i].getRelationName().toUpperCase() + ".";
                displayName += (fields[i].getFieldName().toUpperCase());
            } else {
                displayName = (fields[i].getFieldName().toUpperCase());
            }
            occurrence = fields[i].getRequestedOccurrence();

            // -1 requests every occurrence, so a field with three occurrences gives NAME_1, NAME_2
            // and NAME_3. A single-occurrence field gets at most one suffix, checked in the order
            // XLT, NOFMT, CNT, TOT.
            if (occurrence == FieldHelper.ALL_OCCURRENCES) {
                allOccurs = fields[i].getOccurrences();
                if (allOccurs > 1) {
                    for (int index = 0; index < allOccurs; index++) {
                        sb.append(delimiter);
                        sb.append(displayName);
                        sb.append('_');
                        sb.append(index + 1);
                    }
                } else {
                    // append a suffix for XLT, NOFMT, CNT or TOT fields
                    sb.append(delimiter);
                    sb.append(displayName);
                    if (fields[i].isXlt()) {
                        sb.append("_XLT");
                    } else if (fields[i].isNoFmt()) {
                        sb.append("_NOFMT");
                    } else if (fields[i].isCnt()) {
                        sb.append("_CNT");
                    } else if (fields[i].isTot()) {
                        sb.append("_TOT");
                    }
                }
            } else {
                // A specific occurrence is labelled with its own number, e.g. NAME_2.
                sb.append(delimiter);
                sb.append(displayName);
                sb.append('_');
                sb.append(occurrence);
            }
        }

        // append a newline character
        sb.append("\n");

        // Every name was written after a delimiter, so the first character is dropped. With no
        // requested fields this leaves an empty string.
        return sb.toString().substring(1);
    }

    /**
     * Reset the related field counters.
     *
     * @param intArray The related field counters.
     *
     * @return The reset related field counters.
     */
    private int[] resetRelFldCntrs(int[] intArray) {
        // Zeroes the array in place; the return value is the same array.
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = 0;
        }
        return intArray;

    }

    /**
     * This method takes the given recordset, metaData, and fields array,
     * the delimiter, and builds a CSV in String form from them.
     *
     * @return The CSV representation of the DME's record set.
     */
    private String recordsToCsv(RecordSet recordSet, MetaData metaData,
                                FieldHelper[] fields, String delimiter, String otmDelimiter, String lineDelimiter, String lineCount,
                                boolean csvKeys) {
        int fieldsRequested = metaData.getFieldsRequested();
        String[] relNames = metaData.getRelationNames();
        metaData.isXNext();
        int recLineCount = 0;

        // Line grouping needs both LINECOUNT and LINEDELIM. A non-numeric count makes parseInt
        // throw NumberFormatException.
        if (lineCount != null && lineDelimiter != null) {
            recLineCount = Integer.parseInt(lineCount);
        }

        // Related values are expanded only when a one-to-many delimiter is given and the metadata
        // has relations. Otherwise related fields print their own values.
        boolean getRelatedRecords = (otmDelimiter != null && relNames.length > 0);
        boolean[] areTrimFlds = determineTrimFields(fields);
        // Quoting happens only when the delimiter is exactly a comma.
        boolean[] areQuotedFlds = determineQuotedFields(fields, delimiter.equals(","));

        // Init variables
        StringBuffer sb = new StringBuffer(128);
        StringBuffer sbAll = new StringBuffer(2048);

        Map relToRelRecSet = null;
        // There is one counter per relation, reset for each record. Each related field of a
        // relation takes the next column of that relation's related values, so related fields must
        // appear in the same order as those columns.
        int[] relFldCntrs = new int[relNames.length]; //relFldCntrs holdes cnts for each relationship.

        //Get an iterator for the records
        int recCnt = 0;
        Iterator it = recordSet.iterator();

        // iterate through the records
        while (it.hasNext()) {

            // With grouping on, a line delimiter comes before the first record. With no records,
            // none is written.
            if (recLineCount > 0 && recCnt == 0) {
                sbAll.append(lineDelimiter);
                sbAll.append("\n");
            }

            // cache the record
            Record record = (Record) it.next();

            // cache the values from the record
            String[][] values = record.getValues();

            if (getRelatedRecords) {
                relFldCntrs = resetRelFldCntrs(relFldCntrs);
                relToRelRecSet = getRelToRelRecSet(record, relNames);
            }

            // iterate through the fields collection
            for (int i = 0; i < fieldsRequested; i++) {

                sb.append(delimiter);
                // Count values are always quoted and never trimmed, even when the delimiter turns
                // quoting off. Totals are trimmed and never quoted.
                if (fields[i].isCnt()) {
                    appendQuoteValue(sb, values[i][0], false); // not trimmed
                } else if (fields[i].isTot()) {
                    sb.append(values[i][0].trim());
                } else if (getRelatedRecords && fields[i].isRelated()) {
                    // This field is a relationship.
                    // If the field is related, get the relationship related items.
                    if (relToRelRecSet.containsKey(fields[i].getRelationName()) && ((String[][][]) relToRelRecSet.get(fields[i].getRelationName())).length != 0) {

                        // Get the related record values for the relName.
                        String[][][] relRecs = (String[][][]) relToRelRecSet.get(fields[i].getRelationName());

                        // relIndex picks this field's relation counter. The post-increment moves
                        // the next field of the same relation to the next column. Counters advance
                        // only when the relation has records.
                        int relIndex = fields[i].getAllRelIndex();
                        int relFldIndex = relFldCntrs[relIndex]++;

                        // If field has more then 1 occurrence, extract the items
                        // by occurrence, not rec count.
                        if (fields[i].getOccurrences() > 1) {
                            // Extract the relationship items into location indexed by occurrence.
                            StringBuffer[] sbOccs = getRelOccsString(relRecs, relFldIndex, fields[i].getOccurrences(), otmDelimiter, areQuotedFlds[i], areTrimFlds[i]);

                            // Each occurrence becomes its own delimited column, matching the
                            // NAME_1..NAME_n header.
                            for (int idx = 0; idx < sbOccs.length; idx++) {
                                sb.append(sbOccs[idx]);
                                if (idx < sbOccs.length - 1) {
                                    sb.append(delimiter);
                                }
                            }
                        } else if (areQuotedFlds[i]) {
                            // Extract the related values from the related records.
                            for (int j = 0; j < relRecs.length; j++) {
                                if (j > 0) {
                                    sb.append(otmDelimiter);
                                }

                                // A related value with other than exactly one entry is written as
                                // an empty quoted string.
                                if (relRecs[j][relFldIndex].length == 1) {
                                    appendQuoteValue(sb, relRecs[j][relFldIndex][0], areTrimFlds[i]);
                                } else {
                                    sb.append(EMPTY_QUOTED_STRING);
                                }
                            }
                        } else {
                            for (int j = 0; j < relRecs.length; j++) {
                                if (j > 0) {
                                    sb.append(otmDelimiter);
                                }

                                // Unquoted, such a value leaves nothing between the one-to-many
                                // delimiters.
                                if (relRecs[j][relFldIndex].length == 1) {
                                    appendNonQuoteValue(sb, relRecs[j][relFldIndex][0], areTrimFlds[i]);
                                }
                            }
                        }


                        // Get the next related URL information here, if it is not null.
                        RelatedRecordList rrl = record.getRelatedRecords(fields[i].getRelationName());
                        // The related-next link is added only after the values. A relation without
                        // a record list adds none.
                        if (rrl != null) {
                            RelatedCallInformation relCallInfo = rrl.getRelatedCallInformation();
                            sb.append(getRelCalls(relCallInfo, fields[i], otmDelimiter, metaData));
                        }

                    } else {
                        // No related records for this field: treat it as a regular field.
                        sb.append(getNormalValues(values[i], fields[i], delimiter, areTrimFlds[i], areQuotedFlds[i]));
                    }
                } else {
                    sb.append(getNormalValues(values[i], fields[i], delimiter, areTrimFlds[i], areQuotedFlds[i]));
                }
            }

            // Now that the record has been generated, append it to the full string
            // buffer and reset the stringbuffer.
            sbAll.append(sb.substring(1));

            // reset stringbuffer
            sb = sb.delete(0, sb.length());

            // With CSVKEYS, the record's key follows a '~' in the same BEGIN= or SK1= form as the
            // paging links, ending in '&'.
            if (csvKeys) {
                String[] keyValues = record.getKeyValues();
                if (keyValues != null) {
                    sbAll.append("~");
                    buildRecKey(sbAll, metaData, keyValues);
                }
            }

            sbAll.append("\n");

            // A delimiter follows every recLineCount-th record. With a count of 2 and five records
            // the output is delimiter, r1, r2, delimiter, r3, r4, delimiter, r5.
            if (recLineCount > 0 && (recCnt + 1) % recLineCount == 0) {
                sbAll.append(lineDelimiter);
                sbAll.append("\n");
            }

            recCnt++;
        }

        return sbAll.toString();
    }

    /**
     * recordsToCsv helper method, determines what each field occurrence
     * should be.  It will appended to the correct string buffer based
     * on the occurrence.
     *
     * @return The StringBuffer occurence array containing OTM values separated by the otmDelimiter.
     */
    private StringBuffer[] getRelOccsString(String[][][] relRecs, int relFldIndex, int occurrences, String otmDelimiter, boolean isQuotedField, boolean isTrimField) {
        // Returns one buffer per occurrence. Buffer k holds occurrence k of every related record,
        // joined by the one-to-many delimiter. With records a and b and two occurrences, column 1
        // is a1|b1 and column 2 is a2|b2.
        StringBuffer[] sbs = new StringBuffer[occurrences];

        // Init this field's all occurrence string buffers.
        for (int i = 0; i < occurrences; i++) {
            sbs[i] = new StringBuffer(32);
        }

        for (int j = 0; j < relRecs.length; j++) {
            if (isQuotedField) {

                // A non-empty value array must hold at least occurrences entries. A related record
                // with no values contributes an empty quoted string to every occurrence, in the
                // unquoted branch below as well.
                if (relRecs[j][relFldIndex].length > 0) {
                    for (int k = 0; k < occurrences; k++) {
                        if (j > 0) {
                            sbs[k].append(otmDelimiter);
                        }
                        appendQuoteValue(sbs[k], relRecs[j][relFldIndex][k], isTrimField);
                    }
                } else {
                    for (int k = 0; k < occurrences; k++) {
                        if (j > 0) {
                            sbs[k].append(otmDelimiter);
                        }

                        sbs[k].append(EMPTY_QUOTED_STRING);
                    }
                }

            } else if (relRecs[j][relFldIndex].length > 0) {
                for (int k = 0; k < occurrences; k++) {
                    if (j > 0) {
                        sbs[k].append(otmDelimiter);
                    }
                    appendNonQuoteValue(sbs[k], relRecs[j][relFldIndex][k], isTrimField);
                }
            } else {
                for (int k = 0; k < occurrences; k++) {
                    if (j > 0) {
                        sbs[k].append(otmDelimiter);
                    }

                    sbs[k].append(EMPTY_QUOTED_STRING);
                }
            }

        }

        return sbs;

    }

    /*
     * Appends the value in double quotes, trimming it if requested and escaping
     * embedded double quotes when enabled.
     *
     * @param sb The value will be appended to sb.
     * @param value The value to append.
     * @param isTrimField If true, remove any leading and trailing whitespace.
     */
    private void appendQuoteValue(StringBuffer sb, String value, boolean isTrimField) {
        sb.append("\"");

        if (isTrimField) {
            value = value.trim();
        }

        // Embedded quotes are doubled when escaping is on, so ab"c is written as "ab""c".
        sb.append(escapeDoubleQuotes ? value.replaceAll("\"", ESCAPED_DOUBLE_QUOTES) : value);

        sb.append("\"");
    }

    private void appendNonQuoteValue(StringBuffer sb, String value, boolean isTrimField) {
        // Only the exact string "0" is dropped, and the check runs before trimming.
        if (!"0".equals(value)) {
            if (isTrimField) {
                sb.append(value.trim());
            } else {
                sb.append(value);
            }
        }
    }

    /**
     * Writes all occurrences of a field, separated by the field delimiter so that they fill
     * separate columns.
     */
    private String getNormalValues(String[] vals, FieldHelper fh, String delim, boolean isTrimField, boolean isQuotedField) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < vals.length; i++) {
            if (i > 0) {
                sb.append(delim);
            }
            String val;
            if (fh.isAlphaNumeric()) {
                // Alphanumeric values lose only trailing spaces here; other values are trimmed on
                // both sides.
                val = isTrimField ? StringUtil.trimRight(vals[i]) : vals[i];
            } else {
                val = isTrimField ? vals[i].trim() : vals[i];
            }
            if (isQuotedField) {
                appendQuoteValue(sb, val, isTrimField);
            } else if (!"0".equals(val) || !fh.isNumeric()) {
                sb.append(val);
            }
        }
        return sb.toString();
    }


    /**
     * recordsToCsv helper method
     *
     * @return  A map from each RelName of this Record to its related record values.  If any
     *          RelName had no related records, it is not in this map.
     */
    private Map getRelToRelRecSet(Record record, String[] relNames) {
        // Relations without a record list are left out, which the containsKey check in
        // recordsToCsv relies on. An empty list maps to a zero-length array, which is also treated
        // there as no records.
        Map<String, String[][][]> relToRelRecSet = new HashMap<String, String[][][]>(relNames.length);
        for (int i = 0; i < relNames.length; i++) {
            RelatedRecordList rrs = record.getRelatedRecords(relNames[i]);
            if (rrs != null) {
                relToRelRecSet.put(relNames[i], getRelRecSetVals(rrs));
            }
        }
        return relToRelRecSet;
    }


    /**
     * recordsToCsv helper method
     *
     * @return The RelatedRecordList RecordValues
     */
    private String[][][] getRelRecSetVals(RelatedRecordList rrs) {

        // The array is sized from size(), so getRecords() must yield exactly that many records.
        String[][][] relRecValues = new String[rrs.size()][][];

        int index = 0;
        Iterator iter = rrs.getRecords().iterator();
        while (iter.hasNext()) {
            relRecValues[index++] = ((RelatedRecord) iter.next()).getValues();
        }

        return relRecValues;

    }

    /**
     * recordsToCsv helper method
     * A field should be quoted if it is:
     * * alphanumeric
     * * a special date field (MMDD, YYMM...)
     * * NOT a total field
     *
     * @param fields The fields.
     * @param useQuotes If false, will always return that the fields aren't quoted.  Otherwise, will use logic about if field is quoted.
     * @return an array that describes if a field is quoted or not.  Indexes align.
     */
    private boolean[] determineQuotedFields(FieldHelper[] fields, boolean useQuotes) {
        boolean[] areQuotedFlds = new boolean[fields.length];
        for (int i = 0; i < areQuotedFlds.length; i++) {
            if (!useQuotes) {
                areQuotedFlds[i] = false;
            } else if (fields[i].isTot()) {
                areQuotedFlds[i] = false;
            } else {
                // Alphanumeric fields, and date types whose element type name contains MMDD or
                // YYMM, are quoted. All others stay unquoted.
                if (fields[i].isAlphaNumeric() || fields[i].getFieldInfo().getElementTypeName().indexOf("MMDD") != -1 || fields[i].getFieldInfo().getElementTypeName().indexOf("YYMM") != -1) {
                    areQuotedFlds[i] = true;
                }
            }
        }
        return areQuotedFlds;
    }

    /**
     * recordsToCsv helper method
     *
     * @return an array that describes which fields are supposed to be trimed and which are not.  Indexes align.
     */
    private boolean[] determineTrimFields(FieldHelper[] fields) {
        boolean[] areTrimFlds = new boolean[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Every field except right-aligned alpha fields is trimmed.
            areTrimFlds[i] = !fields[i].isAlphaRight();
        }
        return areTrimFlds;
    }
}
