/*
 * Builds the description of an S3 table repository from the attributes of one parsed XML element;
 * the definition handler creates it when a repository's type matches the table type. The
 * constructor demands a primaryTable value, keeps an optional indexName, and records
 * archiveRepositoryId as an indexing option only when that attribute is present.
 */
package com.lorrovia.ios.search.deploy;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.xml.sax.Attributes;

/**
 * Primary definition class to describe a table.
 * 
 */
public class TableDefinition extends AbstractIndexableDefinition {

    /**
     * Serial version number.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Version.
     */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/TableDefinition.java,v 1.1.2.6 2010/02/02 17:46:17 userA Exp $";

    /**
     * Stores the table type value as a static value for constructing the super
     * class.
     */
    private static final String TABLE_TYPE =
            IndexableTypeEnum.S3TABLE.toString();

    
    /**
     * Constructor.
     * 
     * @param attributes attributes
     */
    TableDefinition(final Attributes attributes) {
        // The repository id is passed to the superclass without any check here, while the type is
        // always the table type.
        super(attributes.getValue("repositoryId"), TABLE_TYPE);
        
        final String tableName = attributes.getValue("primaryTable");
        final String indexName = attributes.getValue("indexName");
        // Only the table name is required; a missing indexName is simply stored as null.
        if (tableName == null) {
            throw new IllegalArgumentException("Table name is null.");
        }
        m_tableName = tableName;
        m_indexName = indexName;
        
        String archiveRepositoryId = attributes.getValue("archiveRepositoryId");
        // An absent archive id adds no option at all rather than a null one.
        if (archiveRepositoryId != null) {
            super.setIndexingOption("archiveRepositoryId", archiveRepositoryId);
        }
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this,
                StandardToStringStyle.MULTI_LINE_STYLE);
    }
}
