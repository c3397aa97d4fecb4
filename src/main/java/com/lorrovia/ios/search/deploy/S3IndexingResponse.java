package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.managed.IndexableDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The search table iterator uses this class to return search table data. Use
 * the nested Builder to create this class.
 * 
 */
public class S3IndexingResponse implements Serializable {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Version.
     */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/S3IndexingResponse.java,v 1.1.2.1 2010/02/02 17:46:17 userA Exp $;";

    /**
     * Logger.
     */
    private static final Log s_log =
            LogFactory.getLog(S3IndexingResponse.class);

    /**
     * The list of the search table records.
     */
    private final List<IndexableDocument> m_tableRecords;

    /**
     * The next record keys.
     */
    private final String m_nextRecordKeys;

    /**
     * The private constructor.
     * 
     * @param builder
     *            the builder
     */
    private S3IndexingResponse(final Builder builder) {
        // The records field is either the builder's initial empty ArrayList or the read-only view
        // made in setRecords.
        m_tableRecords = builder.m_tableRecords;
        m_nextRecordKeys = builder.m_nextRecordKeys;
    }

    /**
     * Gets the list of IndexableDocument objects. If there are no records, it
     * will return an empty list.
     * 
     * @return the list of IndexableDocument.
     */
    public final List<IndexableDocument> getRecords() {
        // This is a view, not a copy, so changes the producer makes to the list given to
        // setRecords show here. Without setRecords, the list is the builder's plain empty
        // ArrayList, which callers can modify.
        return m_tableRecords;
    }

    /**
     * Gets the next record keys.
     * 
     * @return the next record keys
     */
    public final String getNextRecordKeys() {
        // Null unless the builder set it.
        return m_nextRecordKeys;
    }

    /**
     * Gets a new builder.
     * 
     * @return the builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * When building a S3IndexingResponse, use this builder.
     * 
     * 
     */
    public static class Builder {

        /**
         * The list.
         */
        private List<IndexableDocument> m_tableRecords =
                new ArrayList<IndexableDocument>();

        /**
         * The next record keys.
         */
        private String m_nextRecordKeys;

        /**
         * The private constuctor.
         */
        private Builder() {
        }

        /**
         * Sets m_tableRecords to a new unmodifiable list.
         * 
         * @param records
         *            the new records
         * 
         * @return this builder.
         */
        public Builder setRecords(final List<IndexableDocument> records) {
            // Wraps the given list rather than copying it. A null argument throws
            // NullPointerException here instead of at read time.
            m_tableRecords = Collections.unmodifiableList(records);
            return this;
        }

        /**
         * Sets m_nextRecordKeys.
         * 
         * @param keys
         *            the record keys
         * 
         * @return this builder
         */
        public Builder setNextRecordKeys(final String keys) {
            m_nextRecordKeys = keys;
            return this;
        }

        /**
         * Build the S3IndexingResponse.
         * 
         * @return S3IndexingResponse.
         */
        public S3IndexingResponse build() {
            // No validation is done, so a response with no records and null next keys is accepted.
            return new S3IndexingResponse(this);
        }
    }

}
