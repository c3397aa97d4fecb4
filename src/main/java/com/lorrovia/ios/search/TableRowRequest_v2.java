/*
 * Builds the request map used to read a table row. The Builder joins field names with semicolons
 * into one FIELD entry, turns key values into K1, K2 and so on, and may add an INDEX entry. build
 * merges these into one map that getRequestMap exposes. Field names are required, and build throws
 * IllegalStateException without them; missing key values are only logged.
 */
package com.lorrovia.ios.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encapsulates the request data used to read a table row.
 */
public class TableRowRequest_v2 {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/TableRowRequest_v2.java,v 1.1.2.2 2010/02/02 23:37:05 nickk Exp $";

    static private final Log s_log = LogFactory.getLog(TableRowRequest_v2.class);
    private final Map<String, String> m_inputData;

    private TableRowRequest_v2(final Builder builder) {
        m_inputData = builder.m_inputData;
    }

    /**
     * Returns the builder's map itself, so a change made through it is seen by every holder of the
     * same map.
     */
    final Map<String, String> getRequestMap() {
        return m_inputData;
    }

    static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Provides interface for creating TableRowRequest_v2.
     */
    static class Builder {

        private String m_fieldsToRead;
        private Map<String, String> m_keyValues;
        /**
         * Created with the builder rather than in build so that setAttachmentIndex can store INDEX
         * first. Each build adds to this same map and hands it on, so requests built from one
         * builder share it.
         */
        private Map<String, String> m_inputData = new HashMap<String, String>();

        private static final String FIELD_NAMES_KEY = "FIELD";

        Builder setFieldsToRead(final Collection<String> fieldsToRead) {
            m_fieldsToRead = convertNamesCollectionToNamesString(fieldsToRead);
            return this;
        }

        Builder setKeyValues(final String[] keyValues) {
            m_keyValues = convertKeysArrayToKeysMap(keyValues);
            return this;
        }

        /**
         * Replaces any map from setKeyValues with K1 alone, so the key setter called last wins.
         */
        Builder setL_IndexKeyValue(final String value) {
            m_keyValues = new HashMap<String, String>(1);
            m_keyValues.put("K1", value);
            return this;
        }

        Builder setAttachmentIndex(final String indexName) {
            m_inputData.put("INDEX", indexName);
            return this;
        }

        private void validate() {
            if (!validateFieldsToRead()) {
                throw new IllegalStateException("fieldsToRead is required.");
            }
            if (!validateKeyValues()) {
                throw new IllegalStateException("keyValues is required.");
            }
        }

        private boolean validateFieldsToRead() {
            if (StringUtils.isEmpty(m_fieldsToRead)) {
                s_log.error("fieldsToRead are not defined.");
                return false;
            }

            return true;
        }

        private boolean validateKeyValues() {
            if (m_keyValues == null || m_keyValues.isEmpty()) {
                // Missing key values are logged but not treated as an error.
                s_log.error("keyValues are not defined.");
                return true;
            }

            return true;
        }

        private String convertNamesCollectionToNamesString(
                final Collection<String> fieldNames) {
            final char FIELD_SEPARATOR = ';';
            StringBuilder resultBuilder = new StringBuilder();
            for (String fieldName : fieldNames) {
                resultBuilder.append(fieldName);
                resultBuilder.append(FIELD_SEPARATOR);
            }
            // Strips the trailing separator: A and B give A;B; and then A;B. At least one name is
            // needed, since the length minus one is otherwise negative.
            return resultBuilder.substring(0, resultBuilder.length() - 1);
        }

        private Map<String, String> convertKeysArrayToKeysMap(
                final String[] keyValues) {
            Map<String, String> keyValuesMap = new HashMap<String, String>();
            for (int i = 0; i < keyValues.length; i++) {
                // Position i becomes key K(i+1), so {10, X} maps to K1=10 and K2=X.
                String key = "K" + (i + 1);
                keyValuesMap.put(key, keyValues[i]);
            }
            return keyValuesMap;
        }

        TableRowRequest_v2 build() {
            validate();
            createInputDataMap();
            return new TableRowRequest_v2(this);
        }

        private void createInputDataMap() {
            // FIELD is set on every successful build. With no key values, the map holds only
            // FIELD, plus INDEX if it was set.
            m_inputData.put(FIELD_NAMES_KEY, m_fieldsToRead);
            // Key values can be null here because validateKeyValues lets a missing map through.
            if (m_keyValues != null) {
                m_inputData.putAll(m_keyValues);
            }
        }
    }
}
