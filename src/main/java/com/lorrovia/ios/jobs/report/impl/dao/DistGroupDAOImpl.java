package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.report.DstGrpData;
import com.lorrovia.ios.jobs.report.DstGrpDataImpl;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Access Object for Distribution Group DBFile
 * 
 */
public class DistGroupDAOImpl implements DistGroupDAO {
    public static final String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/dao/Attic/DistGroupDAOImpl.java,v 1.1.2.3 2007/10/22 15:46:32 devuser2 Exp $";
    private static final Log log = LogFactory.getLog(DistGroupDAOImpl.class);
    
    /**
     * Field positions in the dstgrp record. DSTGRP is also position 0 of index dgpset1.
     */
    public static final int DSTGRP = 0;
    public static final int DESCRIPTION = 1;

    
    /**
     * Every public method resets and reopens this file. The private helpers read it, so they may
     * only be called after the open.
     */
    private DBFile m_dstGrpFile; 
    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO#readDistGroupRecord(java.lang.String)
     */
    @Override
    public DstGrpData readDistGroupRecord(String _dstGrp) {
        return getDistGroupRecord(_dstGrp);
    }

    public DstGrpData getDistGroupRecord(String dstGrp) {

        m_dstGrpFile = null;

        // Open the file to perform the search
        m_dstGrpFile = openDstGrpFile(0);
        int indexNbr = m_dstGrpFile.getIndexNbr("dgpset1");

        DBField[] dgpset1Fields = m_dstGrpFile.getIndexFields(indexNbr);

        // Make a DBKey set
        DBKey[] dstGrpKey = new DBKey[1];
        // dgpset1 is searched with a single key: the group name.
        dstGrpKey[0] = dgpset1Fields[DSTGRP].makeKey(dstGrp);
        if (log.isDebugEnabled()) {
            log.debug("getDistGroupRecord(): keys: [" + StdParm.DistributionGroup.id + "=" + dstGrp + "]");
        }
        DBRecord d_record = m_dstGrpFile.find(indexNbr, dstGrpKey);

        // A missing group ends the read with RecordNotFoundException carrying the requested name.
        // Null is never returned.
        if (d_record == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException("dstgrp", "DistGroupDAOImpl:getDistGroupRecord(): find returned null.");
            rnfe.addProperty(StdParm.DistributionGroup.id, dstGrp);
            throw rnfe;
        }

        // Pull the data out into the DstGrp data structure
        return createDistGroupFromRecord(d_record);
    }

    /**
     * @param record
     *            The record containing the fields that will be used to populate the returned DstGrpData object.
     * @return A DstGrpData object populated from field values in the DBRecord.
     */
    private DstGrpData createDistGroupFromRecord(DBRecord record) {
        DstGrpDataImpl distGroup = new DstGrpDataImpl();
        distGroup.setDescription(getStrField(DESCRIPTION, record));
        distGroup.setDistGroup(getStrField(DSTGRP, record));

        return distGroup;
    }

    /**
     * This method is used to obtain and trim a string field from a DBRecord.
     * 
     * @param fldNumber
     *            The field number to get and trim.
     * @param record
     *            The DBRecord containing the field to get and trim.
     * @return The string field value from the DBRecord, trimmed.
     */
    private String getStrField(int fldNumber, DBRecord record) {
        // Values are trimmed, so returned strings have no leading or trailing blanks.
        return m_dstGrpFile.getField(fldNumber).getString(record, 0).trim();
    }

    /**
     * This method opens the DstGrp file.
     * 
     * @param fileMode
     *            The mode to open the DstGrp file.
     * @return The DBFile representing the DstGrp.
     */
    private DBFile openDstGrpFile(int fileMode) {
        return TransactionController.getFile("dstgrp", fileMode);
    }

    /**
     * Creates a new DBRecord from the specified DstGrpData object.
     * 
     * @param dstGrpData
     *            The DstGrpData object containing the data needed to create a DstGrp record.
     * @return The populated DBRecord.
     */
    private DBRecord getRecordFromDstGrpData(DstGrpData dstGrpData) {
        DBRecord record = m_dstGrpFile.newRecord();
        DBField fields[] = m_dstGrpFile.getFields();

        fields[DSTGRP].putString(record, 0, dstGrpData.getDistGroup());
        
        // A null description is stored as an empty string.
        fields[DESCRIPTION].putString(record, 0, ((dstGrpData.getDescription() != null) ? dstGrpData.getDescription() : ""));

        return record;
    }

    /**
     * This method updates the description field of the specified DBRecord with the value from the DstGrpData object.
     * 
     * @param d_record
     *            The DBRecord to update.
     * @param dstGrpData
     *            The DstGrpData object containing the new values.
     */
    private void updateDBFields(DBRecord d_record, DstGrpData dstGrpData) {
        DBField[] fields = m_dstGrpFile.getFields();
        
        // Only the description is changed. The group name, which is the key, keeps its stored
        // value.
        if (dstGrpData.getDescription() != null) {
            fields[DESCRIPTION].putString(d_record, 0, dstGrpData.getDescription());
        } else {
            fields[DESCRIPTION].putString(d_record, 0, "");
        }
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO#addDistGroup(java.lang.String, java.lang.String)
     */
    @Override
    public void addDistGroup(String _groupName, String _description) {
        DstGrpDataImpl dstGrpData = new DstGrpDataImpl(); 
        dstGrpData.setDistGroup(_groupName);
        dstGrpData.setDescription(_description);
        m_dstGrpFile = null;
        DBRecord d_record;
        try {
        	// The open happens inside the try so that an IOException from opening is reported as
        	// DBAccessException.
        	m_dstGrpFile = openDstGrpFile(4);
	        // Create a record with the specified values
	        d_record = getRecordFromDstGrpData(dstGrpData);
	        if (log.isDebugEnabled()) {
	            StringBuffer logStr = new StringBuffer();
	            logStr.append("addDistGroup(): ");
	            logStr.append("keys: [");
	            logStr.append(StdParm.DistListName.id).append("=").append(_groupName).append(", ");
	            logStr.append(StdParm.DistListDescription.id).append("=").append(_description);
	            logStr.append("]");
	            log.debug(logStr);
	        }
	
	        // Inserting a name that already exists raises OPFDuplicateElementException, reported
	        // below as DBWriteException.
	        m_dstGrpFile.insert(d_record);
        } catch (IOException ie) {
            // Database access error while opening the file.
            throw new DBAccessException("DSTGRP", "DistGroupDAOImpl:addDistGroup():unable to open file.");
        } catch (OPFDuplicateElementException opf) {
            // Distribution group record already exists
            DBWriteException dbw = new DBWriteException("DSTGRP", "DistGroupDAOImpl:addDistGroup():duplicate dstGrp record.");
            dbw.addProperty(StdParm.DistListName.id, _groupName);
            throw dbw;
        }
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO#updateDistGroup(com.lorrovia.ios.jobs.report.DstGrpData)
     */
    @Override
    public void updateDistGroup(DstGrpData _distGroup) {
        String groupName = _distGroup.getDistGroup();
        String groupDesc = _distGroup.getDescription();
        m_dstGrpFile = null;
        DBRecord d_record;
        try {
        	m_dstGrpFile = openDstGrpFile(4);
	        int indexNbr = m_dstGrpFile.getIndexNbr("dgpset1");	        
	        DBField[] dgpset1Fields = m_dstGrpFile.getIndexFields(indexNbr);
	        // Make a DBKey set - one key w/ one value
	        DBKey[] dstGrpKeys = new DBKey[1];
	
	        dstGrpKeys[0] = dgpset1Fields[DSTGRP].makeKey(groupName);
	        
	        if (log.isDebugEnabled()) {
	            StringBuffer logStr = new StringBuffer();
	            logStr.append("updateDistGroup(): ");
	            logStr.append("keys: [");
	            logStr.append(StdParm.DistListName.id).append("=").append(groupName);
	            logStr.append("]");
	            log.debug(logStr);
	        }
	        
	        // The record is locked as it is read, before it is changed. A stale record on update
	        // becomes StaleDataException, telling the caller to refresh and resubmit.
	        d_record = m_dstGrpFile.findAndLock(indexNbr, dstGrpKeys);
	
	        if (d_record == null) {
	            RecordNotFoundException rnfe = new RecordNotFoundException("dstgrp", "DistGroupDAOImpl:updateDistGroup(): find returned null.");
	            rnfe.addProperty(StdParm.DistListName.id, groupName);
	            throw rnfe;
	        }
	        
	        updateDBFields(d_record, _distGroup);
	
	        m_dstGrpFile.update(d_record);

        } catch (OPFStaleElementException osee) {
            StaleDataException sde = new StaleDataException("dstgrp", "DistGroupDAOImpl:updateDistGroup(): Refresh data and resubmit request.", osee);
            sde.addProperty(StdParm.DistListName.id, groupName);
            sde.addProperty(StdParm.DistListDescription.id, groupDesc);
            throw sde;
        } catch (OPFDuplicateElementException odee) {
            DBWriteException dbw = new DBWriteException("dstgrp", "DistGroupDAOImpl:updateDistGroup(): duplicate distribution group record.", odee);
            dbw.addProperty(StdParm.DistListName.id, groupName);
            dbw.addProperty(StdParm.DistListDescription.id, groupDesc);
            throw dbw;
        }
    }

    /* (non-Javadoc)
     * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO#deleteDistGroup(com.lorrovia.ios.jobs.report.DstGrpData)
     */
    @Override
    public void deleteDistGroup(DstGrpData _distGroup) {
        m_dstGrpFile = null;
        String groupName = _distGroup.getDistGroup();

        // The record is not read first; the delete goes straight to dgpset1 with the group name as
        // the key.
        m_dstGrpFile = openDstGrpFile(4);
        int indexNbr = m_dstGrpFile.getIndexNbr("dgpset1");
        DBField[] dgpset1Fields = m_dstGrpFile.getIndexFields(indexNbr);
        // Make a DBKey set - one key w/ one value
        DBKey[] dstGrpKeys = new DBKey[1];

        dstGrpKeys[0] = dgpset1Fields[DSTGRP].makeKey(groupName);
        
        if (log.isDebugEnabled()) {
            StringBuffer logStr = new StringBuffer();
            logStr.append("deleteDistGroup(): ");
            logStr.append("keys: [");
            logStr.append(StdParm.DistListName.id).append("=").append(groupName);
            logStr.append("]");
            log.debug(logStr);
        }
        
        m_dstGrpFile.delete(indexNbr, dstGrpKeys);
    }
}
