package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.managed.IndexableDefinition;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The search table iterator uses this class to request respective table data.
 * Use the nested Builder to create instances of this class. The
 * S3IndexingRequest is immutable.
 * 
 */
public class S3IndexingRequest implements Serializable {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Version.
     */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/S3IndexingRequest.java,v 1.1.2.1 2010/02/02 17:46:17 userA Exp $;";

    /**
     * Logger.
     */
    private static final Log s_log = LogFactory.getLog(S3IndexingRequest.class);

    /**
     * The starting record keys to start the search from. If your iterator is at
     * some arbitrary point and not at the beginning of the table, you can
     * specify the starting point of the scan with these keys.
     */
    private final String m_startingRecordKeys;

    /**
     * Keys of one record, set through the builder. build() does not check this field, so it stays
     * null when never set.
     */
    private final String m_singleRecordKeys;

    /**
     * The definition that defines the table search repository.
     */
    private final IndexableDefinition m_definition;

    /**
     * The record count.
     */
    private final Integer m_batchSize;

    /**
     * Private Constructor.
     * 
     * @param builder
     *            the builder
     */
    private S3IndexingRequest(final Builder builder) {
        // Only build() calls this constructor, after validate(), so the definition and batch size
        // copied here are never null. The definition is shared by reference, not copied.
        m_startingRecordKeys = builder.m_startingRecordKeys;
        m_singleRecordKeys = builder.m_singleRecordKeys;
        m_definition = builder.m_definition;
        m_batchSize = builder.m_batchSize;    
    }

    /**
     * Gets the starting record keys.
     * 
     * @return the starting record keys
     */
    public final String getStartingRecordKeys() {
        return m_startingRecordKeys;
    }

    public final String getSingleRecordKeys() {
        return m_singleRecordKeys;
    }
    
    /**
     * Gets the definition.
     * 
     * @return the definition
     */
    public final IndexableDefinition getDefinition() {
        return m_definition;
    }
    
    /**
     * Gets the batchRecordSize.
     * 
     * @return the batchRecordSize
     */
    public final Integer getBatchRecordSize() {
        // Never null, because build() puts in 25 when no size was set. No range check is made, so
        // zero or negative sizes pass through unchanged.
        return m_batchSize;
    }


    /**
     * Gets a new builder.
     * 
     * @return the builder
     */
    public static Builder newBuilder() {
        // Each call gives a fresh builder with every field unset.
        return new Builder();
    }

    /**
     * When constructing a S3IndexingRequest, use an instance of this
     * builder.
     * 
     * 
     */
    public static class Builder {

        /**
         * The default batch size.
         */
        private static final Integer DEFAULT_BATCH_SIZE = 25;

        /**
         * The starting record key.
         */
        private String m_startingRecordKeys;

        private String m_singleRecordKeys;
        
        /**
         * The definition.
         */
        private IndexableDefinition m_definition;

        /**
         * The batch size.
         */
        private Integer m_batchSize;

        /**
         * Sets m_startingRecordKeys.
         * 
         * @param keys
         *            the starting record keys
         * 
         * @return this builder
         */
        public Builder setStartingRecordKeys(final String keys) {
            m_startingRecordKeys = keys;
            return this;
        }

        public Builder setSingleRecordKeys(final String keys) {
            m_singleRecordKeys = keys;
            return this;
        }

        /**
         * Sets m_definition.
         * 
         * @param definition
         *            the definition
         * 
         * @return this builder.
         */
        public Builder setDefinition(final IndexableDefinition definition) {
            m_definition = definition;
            return this;
        }

        /**
         * Sets m_batchSize.
         * 
         * @param batchSize
         *            the batchSize
         * 
         * @return this builder.
         */
        public Builder setBatchRecordSize(final Integer batchSize) {
            m_batchSize = batchSize;
            return this;
        }

        /**
         * Build a S3IndexingRequest.
         * 
         * @return the S3IndexingRequest built by this builder.
         */
        public S3IndexingRequest build() {
            // Validation runs before construction, so no request can exist without a definition.
            validate();
            return new S3IndexingRequest(this);
        }

        /**
         * Validates that the requested build is complete.
         */
        private void validate() {
            if (m_definition == null) {
                throw new IllegalStateException(
                        "A defintion must be provided to build a S3IndexableRequest.");
            }
            // The default is written back into the builder, so a later build() from the same
            // builder also gets 25 unless a size is set again.
            if (m_batchSize == null) {
                m_batchSize = DEFAULT_BATCH_SIZE;
            }
        }
    }

}
