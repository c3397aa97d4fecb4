/*
 * Normalises raw key and begin-key strings for an index and turns them into DB keys plus, when
 * needed, a text filter. The constructor first runs every value through processValues, which fills
 * defaults for blanks, resolves symbolic tokens, strips quotes, parses dates and checks numbers.
 * It then finds values holding a semicolon list or an arrow range and splits and validates their
 * parts. It picks rangeCols and useRangeKeys, and builds keyFilter for columns that a key prefix
 * cannot serve. Last, it builds DBKeys for the leading single values and for the begin keys. Next,
 * previous and reload key values are only stored and returned for callers.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.IndexFieldInfo;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBKey;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeyManager 
{
    public static final String WhatStr 
    = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/KeyManager.java,v 1.3.2.1.2.16 2009/04/02 03:35:03 devuser2 Exp $";

    /**
     * Empty arrays stand for "none", so length checks such as hasListValues work before or without
     * any list or range setup.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final int[]    EMPTY_INT_ARRAY    = new int[0];
    private static final DBKey[]  EMPTY_DBKEY_ARRAY  = new DBKey[0];

    private static final String LIST_DELIMITER  = ";";
    private static final String RANGE_DELIMITER = "->";

    /**
     * Tokens are matched ignoring case and surrounding spaces; {H} and {L} take effect only on
     * alpha fields.
     */
    private static final String SYMBOLIC_KEY_SPACES = "SPACES"; //Empty string
    private static final String SYMBOLIC_KEY_HIGH   = "{H}";    //Highest possible
    private static final String SYMBOLIC_KEY_LOW    = "{L}";    //Lowest possible

    private String[] keyValues;
    private String[] beginKeyValues;
    private String[] nextKeyValues;
    private String[] reloadKeyValues;
    private String[] prevKeyValues;
    /**
     * Stays empty when no key values are passed, since initDbKeys runs only then.
     */
    private DBKey[]  dbKeys = EMPTY_DBKEY_ARRAY;
    private DBKey[]  dbBeginKeys;
    private DBField[] dbKeyFields;
    /**
     * One row per range column, in rangeIndices order; each row holds that value's split and
     * validated parts.
     */
    private String[][] rangeValues;
    /**
     * Set true by initRangeKeyValues, then forced false when begin keys are given or a list column
     * comes first.
     */
    private boolean useRangeKeys;
    private int[]    rangeIndices = EMPTY_INT_ARRAY;
    /**
     * Its meaning depends on the constructor branch: the length of the prefix shared with the
     * begin keys, the first range or list column, or the full key count when every value is
     * single.
     */
    private int      rangeCols    = 0;
    private String[][] listValues;
    private int[]    listIndices  = EMPTY_INT_ARRAY;
    private String   keyFilter;
    /**
     * Number of leading single values that initDbKeys turns into DBKeys.
     */
    private int        singleKeyCount = 0;
    private IndexFieldInfo[] indexFieldInfos;

    private Log log;

    /**
     * indexFieldInfos and keyFields are read by position, so they need at least as many entries as
     * the key and begin-key arrays.
     */
    KeyManager(DBField[]          keyFields,
               String[]           keyVals,
               String[]           beginVals,
               IndexFieldInfo[]   indexFieldInfos,
               LawsonFormatter formatter)
        throws DmeException
    {           
        if (log == null)
        {
            log = LogFactory.getLog(KeyManager.class);
        }
        
        long start = System.currentTimeMillis();
        
        this.indexFieldInfos = indexFieldInfos;

        // Processing must come first: list and range parts are later split from these processed
        // strings, not from the raw input.
        keyValues      = keyVals   == null ? EMPTY_STRING_ARRAY : processValues(keyVals, formatter);
        beginKeyValues = beginVals == null ? EMPTY_STRING_ARRAY : processValues(beginVals, formatter);

        this.dbKeyFields = keyFields;

        if (keyValues.length > 0) {
            // List setup runs before range setup, and range setup sets rangeCols to the first
            // range column; the branches below may overwrite it.
            initListKeyValues(keyVals, formatter);
            initRangeKeyValues(keyVals, formatter);
            
            //Begin key values passed in: filter on the keys after the matching prefix
            if (beginKeyValues.length > 0) {
                
                useRangeKeys = false;
                
                int i;
                // Compares only up to the shorter array so neither index overruns. Example: keys
                // A,B,C and begin keys A,B,X stop at i=2, so rangeCols=2 and the filter starts at
                // column 2; begin keys A,B,C give rangeCols=3 and no filter.
                if (keyValues.length <= beginKeyValues.length)
                {
                    for (i = 0; i < keyValues.length && beginKeyValues[i].equals(keyValues[i]); i++);
                    rangeCols = i;
                }
                else
                {
                    for (i = 0; i < beginKeyValues.length && beginKeyValues[i].equals(keyValues[i]); i++);
                    rangeCols = i;
                }
                
                if (rangeCols < keyValues.length) {
                    buildFilter(true, rangeCols);
                }
                
            } else {
                if (isListKeyFirst()) {

                    // Must filter for list key
                    useRangeKeys = false;
                    if (listIndices != null) {
                        // rangeCols points at the first list column, and the filter then covers
                        // that column and all after it.
                        rangeCols = listIndices[0]; //just use first list entry
                    }
                    buildFilter(true, -1);

                } else if (hasRangeValues() && keyValues.length > rangeIndices[0] + 1) {
                    // Must filter on single keys key if there are any after the range.
                    buildFilter(false, -1);

                } else if (rangeCols == 0 && !hasRangeValues()) {
                    // Only single values are present, so every column is matched by key and no
                    // filter is built.
                    rangeCols = keyValues.length;
                }
            }

            initDbKeys();
        }
        
        // Runs even with no begin keys, giving an empty array that getDbKeys tests by length.
        initDbBeginKeys();

        if (log.isDebugEnabled()) {
            log.debug("<" + (System.currentTimeMillis() - start) + "> initKeyManager");
        }
    }

    /**
     * Records the positions of list values in a scratch array sized for all values, then trims it
     * to the number found, in ascending order.
     */
    private void initListKeyValues(String[] values, LawsonFormatter formatter)
        throws DmeException
    {
        int   count       = 0;
        int[] listIndices = new int[values.length];
        
        for (int i = 0; i < values.length; i++) {
            if (isList(values[i])) {
                listIndices[count++] = i;
            }
        }

        if (count > 0) {
            this.listIndices = new int[count];
            System.arraycopy(listIndices, 0, this.listIndices, 0, count);
            initListValues(formatter);
        }
    }

    /**
     * Same scan as for lists; finding any range also turns on useRangeKeys and points rangeCols at
     * the first range column.
     */
    private void initRangeKeyValues(String[] values, LawsonFormatter formatter)
        throws DmeException
    {
        int   count        = 0;
        int[] rangeIndices = new int[values.length];
        
        for (int i = 0; i < values.length; i++) {
            if (isRange(values[i])) {
                rangeIndices[count++] = i;
            }
        }

        if (count > 0) {
            useRangeKeys = true;
            this.rangeIndices = new int[count];
            System.arraycopy(rangeIndices, 0, this.rangeIndices, 0, count);
            initRangeValues(formatter);
            rangeCols = this.rangeIndices[0]; 
        }
    }

    /**
     * Quoted parts are removed first, so a delimiter inside quotes does not count: X;Y is a list,
     * "X;Y" with its quotes is not. The matcher is rebuilt after each removal because the string
     * changed. The pattern needs at least one character between the quotes, so an empty pair of
     * quotes stays.
     */
    private boolean isList(String value) {
        
        if (value != null && !"".equals(value.trim())) {
            //parse out quoted string
            Pattern pattern = Pattern.compile("\".+?\"");
            Matcher matcher = pattern.matcher(value);
    
            while (matcher.find()) {
                value = value.substring(0, matcher.start()) + value.substring(matcher.end());
                matcher = pattern.matcher(value);
            }
            
            if (value.indexOf(LIST_DELIMITER) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same quote stripping as isList, but looks for the arrow that marks a range.
     */
    private boolean isRange(String value) {
        
        if (value != null && !"".equals(value.trim())) {
            //parse out quoted string
            Pattern pattern = Pattern.compile("\".+?\"");
            Matcher matcher = pattern.matcher(value);
    
            while (matcher.find()) {
                value = value.substring(0, matcher.start()) + value.substring(matcher.end());
                matcher = pattern.matcher(value);
            }
            
            if (value.indexOf(RANGE_DELIMITER) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Quoted parts are collected first with their quotes removed, then the rest is split. Parts
     * therefore come out quoted-first, not in input order: a;"b;c";d gives b;c, a, d. Empty
     * pieces, such as the one left between a and d, are dropped.
     */
    private String[] buildValues(String value, String delimiter) {
        List   values = new ArrayList();
        String rem    = value;

        //parse out quoted string
        Pattern pattern = Pattern.compile("\"(.+?)\"");
        Matcher matcher = pattern.matcher(rem);

        while (matcher.find()) {
            values.add(matcher.group(1));
            rem = rem.substring(0, matcher.start()) + rem.substring(matcher.end());
            matcher = pattern.matcher(rem);
        }

        //Split on delimiter
        String[] tmpValues = rem.split(delimiter,0);

        for (int i = 0; i < tmpValues.length; i++) {
            if (!"".equals(tmpValues[i])) {
                values.add(tmpValues[i]);
            }
        }

        return (String[])values.toArray(EMPTY_STRING_ARRAY);
    }

    /**
     * With begin keys no DBKeys come from key values, because getDbKeys uses the begin keys
     * instead. Otherwise only the columns before the first list or range column become keys.
     * Example: range at column 1 and list at column 2 give singleKeyCount=1, so only column 0
     * becomes a key.
     */
    private void initDbKeys() {
        singleKeyCount = keyValues.length;
        
        if (beginKeyValues.length > 0) {
            singleKeyCount = 0;
            dbKeys = EMPTY_DBKEY_ARRAY;
        } else if (!hasListValues() && !hasRangeValues()) {
            dbKeys = getDbKeysFromValues(keyValues);
        } else {
            //Get subset if keyValues where there is no list or range key
            if (hasListValues()) {
                singleKeyCount = listIndices[0];
            }
            // Keeps the smaller of the first list and first range positions.
            if (hasRangeValues() && rangeIndices[0] < singleKeyCount) {
                singleKeyCount = rangeIndices[0];
            }

            if (singleKeyCount > 0) {
                String[] tempValues = new String[singleKeyCount];
                System.arraycopy(keyValues, 0, tempValues, 0, singleKeyCount);
                dbKeys = getDbKeysFromValues(tempValues);
            } else {
                dbKeys = EMPTY_DBKEY_ARRAY;
            }
        }        
    }
    
    private void initDbBeginKeys() {
        dbBeginKeys = getDbKeysFromValues(beginKeyValues);
    }
    
    private DBKey[] getDbKeysFromValues(String[] values) {
        DBKey[] keys;

        if (values == null || values.length == 0) {
            keys = EMPTY_DBKEY_ARRAY;
        } else {
            // Values beyond the number of key fields are ignored.
            int nKeys = values.length < dbKeyFields.length ? values.length : dbKeyFields.length;
            keys = new DBKey[nKeys];
        
            for (int i = 0; i < nKeys; i++) {
                //Alpha key values should be upper case
                if (log.isDebugEnabled()) {
                    // The case check runs only when debug logging is on and never changes the key.
                    if (indexFieldInfos[i].getFieldInfo().isAlpha() || 
                        indexFieldInfos[i].getFieldInfo().isAlphaRight()) {
                        checkNormalizedKeys(indexFieldInfos[i].getFieldInfo(), values[i]);
                    }
                }

                keys[i] = dbKeyFields[i].makeKey(values[i], false);
            }
        }
        
        return keys;
    }

    /**
     * Only logs: the exception is built to carry the message key and arguments and is never
     * thrown.
     */
    void checkNormalizedKeys(FieldInfo keyFieldInfo, String value) {
        
        String upperVal = value.toUpperCase();
        //If input value is not upper case, log it at debug level
        if (!value.equals(upperVal)) {
            String[] args = new String[] {value, keyFieldInfo.getElementTypeName(), keyFieldInfo.getName()};
            DmeException exc = new DmeException("NORMALIZED_KEYS", args);
            log.debug("ALPHA/ALPHARIGHT key values:", exc);
        }
    }

    private String[] processValues(String[] values, LawsonFormatter formatter)
        throws DmeException {

        List processed = new ArrayList();

        for (int i = 0; i < values.length; i++) {
            if (log.isDebugEnabled()) {
                log.debug(i + ": key (or begin key) value is '" + values[i] + '\'');
            }
            // Null or exactly empty values get a type default; a value of only spaces still goes
            // to validateValue.
            if (values[i] == null || "".equals(values[i])) {
                processed.add(getDefaultValue(indexFieldInfos[i]));
            } else {
                processed.add(validateValue(indexFieldInfos[i], values[i], formatter));
            }
        }

        return (String[])processed.toArray(EMPTY_STRING_ARRAY);
    }

    private String validateValue(IndexFieldInfo indexFieldInfo, String value, LawsonFormatter formatter)
        throws DmeException {

        FieldInfo fieldInfo = indexFieldInfo.getFieldInfo();
        String    trimmedValue = value.trim();

        // On a descending index field, {H} and {L} swap to the formatter's lowest and highest
        // values. On a non-alpha field these tokens fall through to normal checks, so on a numeric
        // field {H} fails the number test.
        if (SYMBOLIC_KEY_SPACES.equalsIgnoreCase(trimmedValue)) {
            value = "";
        } else if (SYMBOLIC_KEY_HIGH.equalsIgnoreCase(trimmedValue) && fieldInfo.isAlpha()) {
            if (indexFieldInfo.isDesc()) {
                value = formatter.getLowestValue(fieldInfo.getSize(), fieldInfo.getElementType());
            } else {
                value = formatter.getHighestValue(fieldInfo.getSize(), fieldInfo.getElementType());
            }
        } else if (SYMBOLIC_KEY_LOW.equalsIgnoreCase(trimmedValue) && fieldInfo.isAlpha()) {
            if (indexFieldInfo.isDesc()) {
                value = formatter.getHighestValue(fieldInfo.getSize(), fieldInfo.getElementType());
            } else {
                value = formatter.getLowestValue(fieldInfo.getSize(), fieldInfo.getElementType());
            }
        } else if (!isList(value) && !isRange(value)) {
            //remove quotes
            if (value.matches("\".*\"")) {
                // Quotes are stripped only when they wrap the whole value, and trimmedValue is
                // refreshed so the number check sees the inner text.
                value        = value.substring(1, value.length() - 1);
                trimmedValue = value.trim();
            }

            if (fieldInfo.isDate()) {
                value = formatter.parse(fieldInfo, value);
            } else if (!fieldInfo.isAlphaNumeric()) {
                try {
                    // The BigDecimal or BigInteger is built only to test the text. The trimmed
                    // text is kept, so " 12 " becomes "12", while "1.5" on an integer field raises
                    // NUMERIC_VALUE_REQUIRED.
                    if (fieldInfo.isDecimal()) {
                        new BigDecimal(trimmedValue);
                    } else if (fieldInfo.isNumeric()) {
                        new BigInteger(trimmedValue);
                    }
                    
                    value = trimmedValue;

                } catch (NumberFormatException ne) {
                    String fieldName = fieldInfo.getName();                                                                    
                    if (log.isErrorEnabled()) {                                                                    
                        log.error("Field " + fieldName + " requires a numeric value.");                                            
                    }                                                                    
                    throw new DmeException("NUMERIC_VALUE_REQUIRED", new String[]{fieldName});
                }
            }
        }

        return value;
    }
    
    private void initListValues(LawsonFormatter formatter) 
        throws DmeException {
        
        // Rows run parallel to listIndices, and each part is validated with its own column's field
        // info.
        listValues = new String[listIndices.length][];

        for (int i = 0; i < listIndices.length; i++) {
            IndexFieldInfo indexFieldInfo = indexFieldInfos[listIndices[i]];

            listValues[i] = buildValues(keyValues[listIndices[i]], LIST_DELIMITER);

            for (int j = 0; j < listValues[i].length; j++) {
                listValues[i][j] = validateValue(indexFieldInfo, listValues[i][j], formatter);
            }
        }
    }
    
    private void initRangeValues(LawsonFormatter formatter)
        throws DmeException {

        // Readers use only parts 0 and 1 of a row, so a range is expected to split into at least
        // two parts.
        rangeValues = new String[rangeIndices.length][];

        for (int i = 0; i < rangeIndices.length; i++) {
            IndexFieldInfo indexFieldInfo = indexFieldInfos[rangeIndices[i]];

            rangeValues[i] = buildValues(keyValues[rangeIndices[i]], RANGE_DELIMITER);

            for (int j = 0; j < rangeValues[i].length; j++) {
                rangeValues[i][j] = validateValue(indexFieldInfo, rangeValues[i][j], formatter);
            }
        }
    }
    
    /**
     * Field F with parts A and B gives F=A|F=B; the last bar is cut off.
     */
    private String getListFilter(String fieldName, int index) {
        StringBuffer sb = new StringBuffer(32);

        for (int i = 0; i < listValues[index].length; i++) {
            sb.append(fieldName);
            sb.append('=');
            sb.append(listValues[index][i]);
            sb.append('|');
        }
        
        return sb.substring(0, sb.length() - 1);
    }
    
    /**
     * Field F with parts 1 and 9 gives F>=1&F<=9.
     */
    private String getRangeFilter(String fieldName, int index) {
        StringBuffer sb = new StringBuffer(32);

        sb.append(fieldName);
        sb.append(">=");
        sb.append(rangeValues[index][0]);
        sb.append('&');
        sb.append(fieldName);
        sb.append("<=");
        sb.append(rangeValues[index][1]);

        return sb.toString();
    }

    private void buildFilter(boolean listFirst, int startIndex) {
        if (startIndex < 0) {
            // By default the filter starts at the first list column or just after the first range
            // column.
            startIndex = listFirst ? listIndices[0] : rangeIndices[0] + 1;
        }

        int listIndex  = 0;                        
        // When a range comes first, its row is skipped by starting at 1, because that range is
        // served by getRangeKeys.
        int rangeIndex = listFirst ? 0 : 1;
        
        if (log.isDebugEnabled()) {
            log.debug("startIndex=" + startIndex + " :: rangeIndex=" + rangeIndex + " :: listFirst=" + listFirst);
        }

        StringBuffer sb = new StringBuffer(32);

        sb.append('(');

        // Example: values 1->5, x, p;q on fields A, B, C with no begin keys, so the filter starts
        // after the range at A; B gives (B=x) and C gives (C=p|C=q), ending as ((B=x)&(C=p|C=q)).
        for (int i = startIndex; i < keyValues.length; i++) {
            String fieldName = dbKeyFields[i].getName();

            sb.append('(');

            if (listIndex < listIndices.length && listIndices[listIndex] == i) {
                sb.append(getListFilter(fieldName, listIndex));
                listIndex++;
            } else if (rangeIndex < rangeIndices.length && rangeIndices[rangeIndex] == i) {
                sb.append(getRangeFilter(fieldName, rangeIndex));
                rangeIndex++;
            } else {
                sb.append(fieldName);
                sb.append('=');
                sb.append(keyValues[i]);
            }

            sb.append(")&");
        }

        // Removes the trailing & left by the last column before closing the group.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        
        keyFilter = sb.toString();

        if (log.isDebugEnabled()) {
            log.debug("buildFilter:  keyFilter=" + keyFilter);
        }
    }

    private boolean hasListValues() {
        return listIndices.length > 0;
    }

    private boolean hasRangeValues() {
        return rangeIndices.length > 0;
    }

    /**
     * True when a list exists and comes before the first range, or when there is a list and no
     * range.
     */
    private boolean isListKeyFirst() {
        if (hasListValues() && hasRangeValues()) {
            if (listIndices[0] < rangeIndices[0]) {
                return true;
            } else {
                return false;
            }
        } else if (!hasRangeValues() && hasListValues()) {
            return true;
        } else {
            return false;
        }
    }

    boolean useRangeKeys() {
        return useRangeKeys;
    }

    String[] getBeginKeyValues() {
        return beginKeyValues;
    }

    DBKey[] getDbKeys() {
        // Begin keys win whenever any were given.
        return dbBeginKeys.length > 0 ? dbBeginKeys : dbKeys;
    }

    String getKeyFilter() {
        return keyFilter;
    }

    String[] getNextKeyValues() {
        return nextKeyValues;
    }

    String[] getPrevKeyValues() {
        return prevKeyValues;
    }

    /**
     * Uses only the first range row, at column rangeCols, so it needs a range to exist. Ascending
     * parts 10 and 20 give keys 10 then 20; on a descending field they swap to 20 then 10.
     */
    DBKey[] getRangeKeys() {
        
        //Alpha key values should be upper case
        if (log.isDebugEnabled()) {
            if (indexFieldInfos[rangeCols].getFieldInfo().isAlpha() || 
                indexFieldInfos[rangeCols].getFieldInfo().isAlphaRight()) {
                for (int i = 0; i < 2; i++) {
                    checkNormalizedKeys(indexFieldInfos[rangeCols].getFieldInfo(), rangeValues[0][i]);
                }
            }
        }

        int startIndex = indexFieldInfos[rangeCols].isDesc() ? 1 : 0;
        int endIndex   = startIndex == 1 ? 0 : 1;

        return new DBKey[]{dbKeyFields[rangeCols].makeKey(rangeValues[0][startIndex], false),
                           dbKeyFields[rangeCols].makeKey(rangeValues[0][endIndex],   false)};
    }

    int getRangeCols() {
        return rangeCols;
    }

    String[] getReloadKeyValues() {
        return reloadKeyValues;
    }

    /**
     * Stores the array reference as given, without copying.
     */
    void setNextKeyValues(String[] nextKeyVals) {
        nextKeyValues = nextKeyVals;
    }

    void setPrevKeyValues(String[] prevKeyVals) {
        prevKeyValues = prevKeyVals;
    }

    void setReloadKeyValues(String[] reloadKeyVals) {
        reloadKeyValues = reloadKeyVals;
    }
    
    /**
     * Checks numeric before date and time. A date field of size 6 gets 000000; a time field always
     * gets six zeros; any other type gets the empty string.
     */
    private static String getDefaultValue(IndexFieldInfo indexFieldInfo) {
        FieldInfo fieldInfo = indexFieldInfo.getFieldInfo();  
        String    defaultToken = "";
        
        if (fieldInfo.isNumeric() ) {
            defaultToken = "0";
        } else if ( fieldInfo.isDate() ) {
            defaultToken = "00000000".substring(0, fieldInfo.getSize());
        } else if ( fieldInfo.isTime() ) {
            defaultToken = "000000";
        }
        
        return defaultToken;
    }
}
