package com.lorrovia.ios.search;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encapsulates all data necessary for TableHitProcessor to create a SearchHit.
 */
public class TableRowData_v2 {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/TableRowData_v2.java,v 1.1.2.1 2010/01/22 22:08:44 nickk Exp $";

    static private final Log s_log = LogFactory.getLog(TableRowData_v2.class);

    /** Drill URI. If no URI present then there will be no drill link. */
    private final String m_drillUri; // URI

    /** Map of field names to their values */
    private final Map<String,String> m_fieldValuesMap;

    /**
     * Both fields are non-null here, because build() runs validate() before this constructor.
     */
    private TableRowData_v2(Builder builder) {
        m_drillUri = builder.m_drillUri;
        m_fieldValuesMap = builder.m_fieldValuesMap;
    }

    Map<String,String> getFieldValuesMap() {
        return m_fieldValuesMap;
    }

    String getDrillUri() {
        return m_drillUri;
    }

    static Builder newBuilder() {
        return new Builder();
    }

    // ---------------------------------------------------------------------------------------------
    /**
     * Provides interface for creating TableRowData_v2.
     */
    static class Builder {

        private String m_drillUri;

        private Map<String,String> m_fieldValuesMap;

        /**
         * The map is kept by reference, not copied. Later changes to the caller's map show through
         * getFieldValuesMap.
         */
        Builder setFieldValuesMap(final Map<String,String> fieldValuesMap) {
            m_fieldValuesMap = fieldValuesMap;
            return this;
        }

        /**
         * Optional setter; will default to "".
         */
        Builder setDrillLink(final String drillLink) {
            m_drillUri = drillLink;
            return this;
        }

        /**
         * Nothing is required here. Missing values are defaulted, never rejected.
         */
        private void validate() {
            if (m_fieldValuesMap == null) {
                if (s_log.isDebugEnabled()) {
                    s_log.debug("Field value map is defaulted to empty map.");
                }
                m_fieldValuesMap = new HashMap<String,String>();
            }
            if (m_drillUri == null) {
                if (s_log.isDebugEnabled()) {
                    s_log.debug("Drill URI is defaulted to \"\".");
                }
                // Empty-string is same as not present, hence default.
                m_drillUri = "";
            }
        }

        TableRowData_v2 build() {
            validate();
            return new TableRowData_v2(this);
        }
    }

}
