package com.lorrovia.ios.search.dao;

import com.lorrovia.ios.attachments.impl.dao.AttachmentDAO;
import com.lorrovia.ios.attachments.impl.dao.DBTAttachmentDAOImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachSpecImpl;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttachmentIndexDAOImpl implements AttachmentIndexDAO {
    
    private static final Log log = LogFactory.getLog(
            AttachmentIndexDAOImpl.class);
    
    public static final String WhatStr
    = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/dao/Attic/AttachmentIndexDAOImpl.java,v 1.1.2.5 2010/02/02 17:46:17 jdoe Exp $";

    private IndexableElementDefinition[] m_elementDefinitions;
    private String m_dataArea;
    private String m_tableName;
    private AttachSpecImpl m_attachSpec;
    private AttachmentDAO m_dao;


    /**
     * The spec fixes data area, table as file name, comment category and type. Keys, attachment
     * number and L_INDEX come from the setters afterwards.
     */
    public AttachmentIndexDAOImpl(
             CmntAttachmentDefinition _definition, String _rmid) {

        if (log.isTraceEnabled()) {
            log.trace("Creating attachment DAO" 
                    + ": definition=" + _definition.getId() 
                    + ", dataArea=" + _definition.getDataArea() 
                    + ", tableName=" + _definition.getTableName()
                    + ", user=" + _rmid);
        }
  
        m_dataArea = _definition.getDataArea();
        m_tableName = _definition.getTableName();
        m_elementDefinitions = _definition.getElementDefinitions();

        m_attachSpec = new AttachSpecImpl();
        m_attachSpec.setDataArea(m_dataArea);
        m_attachSpec.setFileName(m_tableName);
        m_attachSpec.setAtchCategory(StdConst.AttachmentCategory.commentAtch);
        m_attachSpec.setType(_definition.getAttachmentType());
        
        m_dao = new DBTAttachmentDAOImpl(m_attachSpec,_rmid);
    }
    
    
    /**
     * These setters change the spec passed on every getNextAttachment call, so they affect the
     * following reads.
     */
    public void setAttachmentKeys(String[] keys) {
        m_attachSpec.setKeys(keys);
    }
    
    public void setAttachmentNumber(String attachmentNumber) {
        m_attachSpec.setAtchNbr(attachmentNumber);
    }
    
    public void setLIndexKey(String lIndexKey) {
        m_attachSpec.setLIndex(lIndexKey);
    }

    /**
     * closes this DAO
     */
    public void close() {
        
        if (m_dao != null) {
            if (log.isTraceEnabled()) {
                log.trace("Closing DAO" 
                        + ": dataArea=" + m_dataArea
                        + ", tableName=" + m_tableName);
            }
            m_dao.close();
            // Clearing the reference makes a second close a no-op. getNextAttachmentRecord must
            // not be called after close.
            m_dao = null;
        }
    }


    /**
     * Not implemented; logs a warning and always returns null.
     */
    public List<TableRecord> getAttachmentRecord(String[] _keys) {
        //TODO - Need to implement this method
        if (log.isWarnEnabled()) {
            log.warn("Method called but not implemented: keys=" + ArrayUtils.toString(_keys));
        }
        return null;
    }
    
    /**
     * Returns one record per element definition, in definition order. Every element must be a
     * TableElementDefinition or the cast throws.
     */
    private List<TableRecord> createAttachmentRecord(AttachmentData attachment) {
        
        if (log.isTraceEnabled()) {
            AttachSpec spec = attachment.getSpec();
            log.trace("Creating attachment record" 
                      + ": attachName=" + spec.getName()
                      + ", attachNbr=" + spec.getAtchNbr());
        }
        //for each indexable element, build a TableRecord
        List<TableRecord> attachmentRecords = new ArrayList<TableRecord>(m_elementDefinitions.length);
        TableElementDefinition element = null;
        for (IndexableElementDefinition indexableElement : m_elementDefinitions) {
            element = (TableElementDefinition)indexableElement;
            List<DefinitionField> indexableFields = element.getFields();
            
            TableRecordImpl attachmentRecord = new TableRecordImpl(element, m_tableName);
            
            for (DefinitionField indexableField:indexableFields) {
                String fieldName = indexableField.getName();
                // A name with ':' maps to the concatenated values stored under the full name. For
                // example, "A:B" with A="12" and B="X" stores "12 X". A name starting with ':' is
                // skipped entirely.
                int concatIndex = fieldName.indexOf(":");
                if (concatIndex == -1) {
                    String fieldValue = attachment.getField(fieldName);
                    attachmentRecord.addField(fieldName, fieldValue);
                } else if(concatIndex > 0) {
                    //need to concatenate fields together and
                    //map it to the supplied name
                    String[] fieldsToConcat = fieldName.split(":");
                    StringBuffer concatField = new StringBuffer();
                    for (String field:fieldsToConcat) {
                        String fieldValue = attachment.getField(field);   
                        // Values are joined with one space; a null value adds nothing.
                        if (fieldValue != null)
                            concatField.append(concatField.length() > 0 ? " " : "").append(fieldValue);
                    }                    
                    attachmentRecord.addField(fieldName, concatField.toString());
                }
            }
            attachmentRecords.add(attachmentRecord);
        }
    
       return attachmentRecords; 
    }

    /**
     *This field is set with the L_INDEX follow by semicolon
     * and the attachment number.
     */
    private String getKeyFieldString (AttachmentData attachment) {
        // For example, L_INDEX "7" and attachment number "3" give "7;3".
        StringBuffer keyFieldString = new StringBuffer();        
        keyFieldString.append(attachment.getSpec().getLIndex());
        keyFieldString.append(";");
        keyFieldString.append(attachment.getSpec().getAtchNbr());
        return keyFieldString.toString();
    }

    /**
     * Add key string to attachment records.
     */
    private List<TableRecord> addKeyStringToAttachRecords
                       (List<TableRecord> attachmentRecords, AttachmentData attachment) {
       List<TableRecord> returnRecords = new ArrayList<TableRecord>(attachmentRecords.size());
       //Set the key field string taken from the attachment's spec
       //to each indexable element  
       String keyFieldString = getKeyFieldString(attachment);
        
       for (TableRecord attachmentRecord:attachmentRecords) {
           // The cast holds because createAttachmentRecord builds only TableRecordImpl. The same
           // objects are updated in place, not copied.
           TableRecordImpl attachRecordImpl = (TableRecordImpl)attachmentRecord;
           attachRecordImpl.setKeyFields(keyFieldString);
           returnRecords.add(attachRecordImpl);
       }
       return returnRecords;
    }

    /**
     * For each attachment name, returns an array of  TableRecords
     * for indexing.  
     * 
     * @return a list of TableRecords for each attachment.  
     *          When all attachment records have been retrieved,
     *          return null.
     */
    public List<TableRecord> getNextAttachmentRecord() {
        List<TableRecord> attachmentRecords = null;
        
        // The spec is read as it stands now, so setter calls made before this call apply.
        AttachmentData attachment = m_dao.getNextAttachment(m_attachSpec);
        
        // A null attachment means the DAO is exhausted, and null is passed on to the caller.
        if (attachment != null) {
            attachmentRecords = createAttachmentRecord(attachment);
            //add key string to each attachment record
            attachmentRecords = addKeyStringToAttachRecords(attachmentRecords,attachment);
            
        }
        return attachmentRecords;
    }
}
