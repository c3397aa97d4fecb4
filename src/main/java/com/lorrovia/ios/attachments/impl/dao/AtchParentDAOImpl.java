/*
 * Reads and writes the L_INDEX field of a parent record in a database file opened through
 * TransactionController. A parent is found either by a caller-named index and its key values, or
 * by its attachment index through an index named L_AT plus the file prefix from the data
 * dictionary, and getParentRecFromLIndex maps the latter back to the record's primary key values.
 * Each call reopens the file into m_atchParentFile and later steps in the same call read it, so
 * the fields hold only per-call state. Writes lock the record before updating it and turn
 * persistence failures into DBAccessException or DBWriteException.
 */
package com.lorrovia.ios.attachments.impl.dao;

import com.lorrovia.ios.attachments.impl.dto.AtchParentData;
import com.lorrovia.ios.attachments.impl.dto.AtchParentDataImpl;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.dig.dict.Index;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The three instance fields are overwritten by whichever method runs, so each call relies on
 * values it set itself, not on earlier calls.
 */
public class AtchParentDAOImpl implements AtchParentDAO {
    
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dao/Attic/AtchParentDAOImpl.java,v 1.1.4.7 2008/09/04 21:55:57 jdoe Exp $";

    private static final Log log = LogFactory.getLog(AtchParentDAOImpl.class);

    public static final String PROGRAM_NAME = "AtchParent";

    /**
     * Name of the field holding the attachment index; read by getAtchParent, written by
     * updateAtchParent and clearAtchParentIndex, and sized through the dictionary in getIndexSize.
     */
    public static final String ATCHINDFLD = "L_INDEX";

    /**
     * File handle assigned at the start of each lookup; getAtchParent and getAndLockAtchParent
     * read fields through it only after getAttachmentParentRec has assigned it, so that call must
     * come first.
     */
    private DBFile m_atchParentFile;

    /**
     * Dictionary file info for the current file; supplies the prefix for the L_AT index name, the
     * primary index and the L_INDEX size.
     */
    private FileInfo m_fileInfo;

    /**
     * Last size computed by getIndexSize.
     */
    private int m_indexSize;


    /**
     * Retrieve the AtchParentData from the attachment parent record
     * 
     * @param _atchParent Atch Parent data
     * @return Attachment parent data
     */
    public AtchParentData getAtchParent(AtchParentData _atchParent){

        // The result is a new AtchParentDataImpl built from the caller's data; only its L_INDEX
        // and index size are set here.
        AtchParentDataImpl resultAtchParent = new AtchParentDataImpl(_atchParent);

        // Unlocked read; the helper throws RecordNotFoundException rather than returning null, so
        // record is usable below.
        DBRecord record = getAttachmentParentRec(_atchParent, false);
        
        // Must follow the lookup above, which assigned m_atchParentFile for this file.
        DBField lIndexFld = m_atchParentFile.getField(ATCHINDFLD);
        // Reads element 0 of the L_INDEX field.
        String attachmentIndex = lIndexFld.getString(record, 0);
        resultAtchParent.setLIndex(attachmentIndex);
        // The size comes from the dictionary field definition, not from the record value, so it is
        // the same for every record of the file.
        resultAtchParent.setIndexSize(getIndexSize(_atchParent));
        return resultAtchParent;
    }

    /**
     * Retrieve and lock the AtchParentData from the attachment parent record
     * 
     * @param _atchParent Atch Parent data
     * @return Attachment parent data
     */
    public AtchParentData getAndLockAtchParent(AtchParentData _atchParent){

        AtchParentDataImpl resultAtchParent = new AtchParentDataImpl(_atchParent);

        // Same steps as getAtchParent except the record is located with findAndLock.
        DBRecord record = getAttachmentParentRec(_atchParent, true);
        
        DBField lIndexFld = m_atchParentFile.getField(ATCHINDFLD);
        String attachmentIndex = lIndexFld.getString(record, 0);
        resultAtchParent.setLIndex(attachmentIndex);
        resultAtchParent.setIndexSize(getIndexSize(_atchParent));
        return resultAtchParent;
    }

    /**
     * Retrieve a record from the attachment parent file
     * 
     * @param _atchParent Atch Parent data including file name, index and key(s)
     * @param lockRec if true then lock this rec
     * @return DBRecord attachment parent record
     */
    private DBRecord getAttachmentParentRec(AtchParentData _atchParent, boolean lockRec) {
        
        // In this helper the data area is used only in the debug message.
        String dataArea = _atchParent.getDataArea();
        String fileName = _atchParent.getFileName();
        String index = _atchParent.getFileIndex();
        String [] keyValues = _atchParent.getKeys();
        
        // The message is built only when debug logging is on; key values are not included.
        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getAtchParent(): ")
                  .append(StdParm.DataArea.id).append("=").append(dataArea).append(", ")
                  .append(StdParm.FileName.id).append("=").append(fileName).append(", ")
                  .append(StdParm.IndexName.id).append("=").append(index)
                  .append("]");
            log.debug(logStr);
        }

        m_atchParentFile = null;
        // Lock type 0 is the value each read path here passes, while updateAtchParent and
        // clearAtchParentIndex pass 4.
        m_atchParentFile = TransactionController.getFile(fileName, 0);
        
        // getIndexNbr returns -1 for a name the file does not have, which becomes an
        // IllegalValueException naming the index.
        int indexNbr = m_atchParentFile.getIndexNbr(index);
        if (indexNbr == -1)
            throw new IllegalValueException(StdParm.IndexName.id,index,"Invalid index name.");

        DBField [] keyFields = m_atchParentFile.getIndexFields(indexNbr);

        // The key count must match the index exactly, fewer or more; for a three-field index with
        // two values the error names K3 as missing, and with four values it names K5.
        if (keyValues.length != keyFields.length)
            throw new RequiredParameterMissingException("K" + (keyValues.length + 1), "AtchParentDAOImpl:getAtchParent(): Invalid number of keys; " + keyFields.length + " required");
        
        DBKey keys[] = new DBKey[keyValues.length];
        for (int i = 0; i < keyValues.length; i++) {
            // Keys are positional: value i is converted by index field i.
            keys[i] = keyFields[i].makeKey(keyValues[i],false);
        }

        DBRecord record;
        // findAndLock holds the record for a later update; find only reads it.
        if (lockRec) {
            record = m_atchParentFile.findAndLock(indexNbr, keys);
        } else {
            record = m_atchParentFile.find(indexNbr, keys);
        }
        if (record == null) {
            // The exception carries each key field name with its key value.
            RecordNotFoundException rnfe = new RecordNotFoundException(fileName,"AtchParentDAOImpl:getAtchParent: find returned null");
            for (int i=0; i < keyValues.length; i++) {
                rnfe.addProperty(keyFields[i].getName(), keys[i].toString());
            }
            throw rnfe;
        }
        return record;
    }
    
    /**
     * Find the parent record by its attachment index and return its primary key values
     * 
     * @param _atchParent Atch Parent data including data area, file name and attachment index
     * @return primary key values of the parent record
     */
    public String[] getParentRecFromLIndex(AtchParentData _atchParent) {
        
        // Reverse lookup: the attachment index, not caller keys, locates the record.
        String dataArea = _atchParent.getDataArea();
        String fileName = _atchParent.getFileName();
        String attachmentIndex = _atchParent.getLIndex();
        
        try {
            // A missing dictionary or file info becomes ComponentNotFoundException.
            Dictionary dictionary = Dictionary.getDictionary(dataArea);
            m_fileInfo = dictionary.getFileInfo(fileName);
        } catch (DictionaryNotFoundException e) {
            throw new ComponentNotFoundException("Dictionary", "AtchParentDAOImpl:clearAtchParentIndex():could not find dictionary for " + dataArea);
        } catch (FileInfoNotFoundException e) {
            throw new ComponentNotFoundException("FileInfo", "AtchParentDAOImpl:clearAtchParentIndex():could not find file info for " + fileName);
        }

        String prefix = m_fileInfo.getPrefix();
        // The attachment index name is derived from the dictionary prefix; a prefix of XY gives
        // L_ATXY.
        String indexName = "L_AT" + prefix;

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("getParentRecFromLIndex(): ")
                  .append(StdParm.DataArea.id).append("=").append(dataArea).append(", ")
                  .append(StdParm.FileName.id).append("=").append(fileName).append(", ")
                  .append(StdParm.IndexName.id).append("=").append(indexName).append(", ")
                  .append(StdParm.LIndex.id).append("=").append(attachmentIndex)
                  .append("]");
            log.debug(logStr);
        }

        m_atchParentFile = null;
        m_atchParentFile = TransactionController.getFile(fileName, 0);
        
        int indexNbr = m_atchParentFile.getIndexNbr(indexName);
        DBField [] keyFields = m_atchParentFile.getIndexFields (indexNbr);
        
        DBKey keys[] = new DBKey[keyFields.length];
        // Only the first key slot is filled, from the attachment index; the other slots stay null.
        keys[0] = keyFields[0].makeKey(attachmentIndex, false);

        DBRecord record = m_atchParentFile.find(indexNbr, keys);
        if (record == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException(fileName,"AtchParentDAOImpl:getParentRecFromLIndex: find returned null");
            // Stops at the first null slot, so only the filled attachment-index key is reported.
            for (int i=0; i < keys.length && keys[i] != null; i++) {
                rnfe.addProperty(keyFields[i].getName(), keys[i].toString());
            }
            throw rnfe;
        }
        
        
        // With the record found, switch to the dictionary's primary index and read that index's
        // key values out of the record.
        Index index = m_fileInfo.getPrimaryIndex();
        indexNbr = index.getNumber();
        keyFields = m_atchParentFile.getIndexFields (indexNbr);
        DBKey primaryKeys[] = new DBKey[keyFields.length];
        String [] keyValues = new String[keyFields.length];
        primaryKeys = m_atchParentFile.getIndexKey (record, indexNbr);
        // Each primary key is returned as its toString text, in index field order.
        for (int i=0; i < primaryKeys.length; i++) {
            keyValues[i] = primaryKeys[i].toString();
        }
        return keyValues;
    }

    /**
     * Get the attachment index from the parent record (L_INDEX field)
     * 
     * @param _atchParent Atch Parent data
     * @return Attachment index
     */
    public String getAttachmentIndex(AtchParentData _atchParent){
        // Goes through getAtchParent, so it reads without a lock and also performs the dictionary
        // size lookup.
        return getAtchParent(_atchParent).getLIndex();
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.attachments.impl.dao.AtchParentDAO#updateAtchParent(com.lorrovia.ios.attachments.impl.dto.AtchParentData)
     */
    public void updateAtchParent(AtchParentData _atchParent) {

        String dataArea = _atchParent.getDataArea();
        String fileName = _atchParent.getFileName();
        String index = _atchParent.getFileIndex();
        String [] keyValues = _atchParent.getKeys();
        
        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("updateAtchParent(): ")
                  .append(StdParm.DataArea.id).append("=").append(dataArea).append(", ")
                  .append(StdParm.FileName.id).append("=").append(fileName).append(", ")
                  .append(StdParm.IndexName.id).append("=").append(index)
                  .append("]");
            log.debug(logStr);
        }

        try {
            m_atchParentFile = null;
            // Lock type 4, as in clearAtchParentIndex, against 0 in the read paths.
            m_atchParentFile = TransactionController.getFile(fileName, 4);

            int indexNbr = m_atchParentFile.getIndexNbr(index);
            DBField [] keyFields = m_atchParentFile.getIndexFields(indexNbr);
            // Same exact key-count rule as getAttachmentParentRec.
            if (keyValues.length != keyFields.length) {
                throw new RequiredParameterMissingException("K" + (keyValues.length + 1), "AtchParentDAOImpl:getAtchParent(): Too few keys supplied");
            }

            DBKey keys[] = new DBKey[keyValues.length];
            // The buffer is always created but only filled and logged when debug is enabled; each
            // key appears as Kn=value.
            StringBuffer logStr = new StringBuffer();
            if (log.isDebugEnabled())
                logStr.append("updateAtchParent(): keys: [");
            for (int i = 0; i < keyValues.length; i++) {
                keys[i] = keyFields[i].makeKey(keyValues[i],false);
                if (log.isDebugEnabled())
                    logStr.append("K").append(i+1).append("=").append(keyValues[i]).append(", ");
            }
            if (log.isDebugEnabled()) {
                logStr.append("]");
                log.debug(logStr);
            }
    
            // Lock the record.
            DBRecord record = m_atchParentFile.findAndLock(indexNbr, keys);
            // A missing record raises RecordNotFoundException listing each key field and value.
            if (record == null) {
                RecordNotFoundException rnfe = new RecordNotFoundException(fileName,"AtchParentDAOImpl:updateAtchParent: find returned null");
                for (int i=0; i < keyValues.length; i++) {
                    rnfe.addProperty(keyFields[i].getName(), keys[i].toString());
                }
                throw rnfe;
            }
            DBField indexFld = m_atchParentFile.getField(ATCHINDFLD);

            // A null L_INDEX leaves the field as it was, yet the locked record is still written
            // back; an empty string does overwrite it.
            if (_atchParent.getLIndex() != null)
                indexFld.putString(record, 0, _atchParent.getLIndex());

            // Update the record.
            m_atchParentFile.update(record);

        } catch (OPFStaleElementException e) {
            // A stale record is reported as DBAccessException with the cause kept.
            throw new DBAccessException(fileName, "AtchParentDAOImpl:updateAtchParent():unable to update attachment index in file.", e);
        } catch (OPFDuplicateElementException opf) {
            // Duplicate errors carry the index name and every key value as K1 to Kn.
            DBWriteException dbw = new DBWriteException(fileName,"AtchParentDAOImpl:updateAtchParent():duplicate attachment parent record.", opf);
            dbw.addProperty(StdParm.IndexName.id, index);
            for (int i=0; i < keyValues.length; i++) {
                dbw.addProperty("K"+(i+1),keyValues[i]);
            }
            throw dbw;
        }
        
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.attachments.impl.dao.AtchParentDAO#clearAtchParentIndex(com.lorrovia.ios.attachments.impl.dto.AtchParentData)
     */
    public void clearAtchParentIndex(AtchParentData _atchParent) {
        
        String dataArea = _atchParent.getDataArea();
        String fileName = _atchParent.getFileName();

        try {
            Dictionary dictionary = Dictionary.getDictionary(dataArea);
            m_fileInfo = dictionary.getFileInfo(fileName);
        } catch (DictionaryNotFoundException e) {
            throw new ComponentNotFoundException("Dictionary", "AtchParentDAOImpl:clearAtchParentIndex():could not find dictionary for " + dataArea);
        } catch (FileInfoNotFoundException e) {
            throw new ComponentNotFoundException("FileInfo", "AtchParentDAOImpl:clearAtchParentIndex():could not find file info for " + fileName);
        }

        String prefix = m_fileInfo.getPrefix();
        // Same L_AT plus prefix index as getParentRecFromLIndex, so the record is found by its
        // current attachment index rather than by primary keys.
        String index = "L_AT" + prefix;

        String attachmentIndex = _atchParent.getLIndex();

        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("clearAtchParentIndex(): ")
                  .append(StdParm.DataArea.id).append("=").append(dataArea).append(", ")
                  .append(StdParm.FileName.id).append("=").append(fileName).append(", ")
                  .append(StdParm.LIndex.id).append("=").append(attachmentIndex)
                  .append("]");
            log.debug(logStr);
        }

        try {
            m_atchParentFile = null;
            // Opened with lock type 4, the value both write paths use.
            m_atchParentFile = TransactionController.getFile(fileName, 4);
            int indexNbr = m_atchParentFile.getIndexNbr(index);
            DBField [] keyFields = m_atchParentFile.getIndexFields(indexNbr);
            DBKey keys[] = new DBKey[keyFields.length];
            // Only the first key slot is filled; the rest stay null.
            keys[0] = keyFields[0].makeKey(attachmentIndex, false);

            // Lock the record.
            DBRecord record = m_atchParentFile.findAndLock(indexNbr, keys);
            if (record == null) {
                RecordNotFoundException rnfe = new RecordNotFoundException(fileName,"AtchParentDAOImpl:clearAtchParentIndex: find returned null");
                rnfe.addProperty(keyFields[0].getName(), keys[0].toString());
                throw rnfe;
            }
            DBField indexFld = m_atchParentFile.getField(ATCHINDFLD);
            // Blanks element 0 of L_INDEX, then writes the locked record back.
            indexFld.putString(record, 0,"");
            m_atchParentFile.update(record);

        } catch (OPFStaleElementException e) {
            throw new DBAccessException(fileName, "AtchParentDAOImpl:updateAtchParent():unable to update attachment index in file.", e);
        } catch (OPFDuplicateElementException opf) {
            DBWriteException dbw = new DBWriteException(fileName,"AtchParentDAOImpl:updateAtchParent():duplicate attachment parent record.", opf);
            dbw.addProperty(StdParm.IndexName.id, index);
            // The single lookup value is reported under the name Key instead of K-numbered keys.
            dbw.addProperty("Key",attachmentIndex);
            throw dbw;
        }

    }

    /**
     * Reads the declared size of L_INDEX from the data dictionary, not from any record, and stores
     * both the file info and the size in the shared fields; dictionary failures become
     * ComponentNotFoundException.
     */
    private int getIndexSize(AtchParentData _atchParent) {
        String dataArea = _atchParent.getDataArea();
        String fileName = _atchParent.getFileName();

        try {
            Dictionary dictionary = Dictionary.getDictionary(dataArea);
            m_fileInfo = dictionary.getFileInfo(fileName);
        } catch (DictionaryNotFoundException e) {
            throw new ComponentNotFoundException("Dictionary", "AtchParentDAOImpl:clearAtchParentIndex():could not find dictionary for " + dataArea);
        } catch (FileInfoNotFoundException e) {
            throw new ComponentNotFoundException("FileInfo", "AtchParentDAOImpl:clearAtchParentIndex():could not find file info for " + fileName);
        }
        m_indexSize = m_fileInfo.getFieldInfo(ATCHINDFLD).getSize();
        return m_indexSize;
    }
}
