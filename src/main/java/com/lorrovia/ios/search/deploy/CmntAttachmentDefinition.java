package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.managed.UpdateMethod;

import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.xml.sax.Attributes;

/**
 * CmntAttachmentDefinition represents the information contained in an attachment definition as
 * part of a repository definition.
 */
public class CmntAttachmentDefinition extends AbstractIndexableDefinition {

    /** for serialization */
    private static final long serialVersionUID = 3;
    
   	/** identifies version of file */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/CmntAttachmentDefinition.java,v 1.1.2.5 2010/02/02 17:46:17 devthree Exp $";

    /** type for attachment definitions */
    private static final String CMNT_TYPE = IndexableTypeEnum.S3CMNTATTACHMENT.toString();

    /**
     * Not validated; may be null.
     */
    private String m_attachmentType;

    /**
     * fields displayed in the detail view
     */
    private List<DefinitionField> m_detailFields;
    
    private String m_detailsPattern;
    
	/**
     * Create a new CmntAttachmentDefinition.
     * 
     * @param repositoryId
     *            id of the repository
     * @param dataArea
     *            data area (not stored by this constructor)
     * @param tableName
     * 			  primary table
     * @param indexName
     *            name of the index the Indexable definition resides in
     * @param attachmentType
     *            type of the attachment
     * @throws IllegalArgumentException
     *             if tableName is null
     */
    public CmntAttachmentDefinition(String repositoryId, String dataArea, String tableName, String indexName, String attachmentType) {
        // The type is always S3CMNTATTACHMENT, whatever the attributes say.
        super(repositoryId, CMNT_TYPE);
        m_indexName = indexName;
        // Only the table name is required; repositoryId, indexName and attachmentType may be null.
        if (tableName == null) {
            throw new IllegalArgumentException("Table name is null.");
        }
     	m_tableName = tableName;
     	m_attachmentType = attachmentType;
    }
    
    /**
     * Builds from parsed XML attributes. Missing attributes arrive as null, and a missing
     * primaryTable throws IllegalArgumentException.
     */
    CmntAttachmentDefinition(Attributes attributes) {
    	this(attributes.getValue(DefinitionConstants.REPOSITORY_ID_ATTRIBUTE),
    		 attributes.getValue(DefinitionConstants.DATA_AREA_ATTRIBUTE),
			 attributes.getValue(DefinitionConstants.TABLE_NAME_ATTRIBUTE),
			 attributes.getValue(DefinitionConstants.INDEX_NAME_ATTRIBUTE),
			 attributes.getValue(DefinitionConstants.ATTACHMENT_TYPE_ATTRIBUTE)
    	);
		String update = attributes.getValue(DefinitionConstants.UPDATE_METHOD_ATTRIBUTE);
		// With no updateMethod attribute, the superclass default is kept.
		if (update != null) {
			UpdateMethod method = UpdateMethod.fromString(update);
			super.setUpdateMethod(method);
		}
           	
    }
    
   public String getAttachmentType() {
	   return m_attachmentType;
   }

    @Override
	public String toString() {
        // Reflection lists every non-static, non-transient field, including superclass fields, so
        // new fields show up without changes here.
        return ReflectionToStringBuilder.toString(this, StandardToStringStyle.MULTI_LINE_STYLE);
    }

}
