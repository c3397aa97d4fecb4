package com.lorrovia.ios.drill.srmod;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Implementation of the Data Access Object for the srmoduser file
 */
public class SrmodDAOImpl implements SrmodDAO {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/Attic/SrmodDAOImpl.java,v 1.1.4.1.2.3 2007/06/26 17:01:21 userB Exp $";

    private static final Log log = LogFactory.getLog(SrmodDAOImpl.class);

    /**
     * Field positions within a srmoduser record, used by getStrField. Only SEQNUMBER, COLUMN and
     * LABEL are read back. The key fields are taken from the request instead.
     */
    private static final int RMID = 0;
    private static final int PRODLINE = 1;
    private static final int RULEID = 2;
    private static final int SEQNUMBER = 3;
    private static final int COLUMN = 4;
    private static final int LABEL = 5;
    private String m_rmid;
    /**
     * Set by each public method and read by getStrField, so one instance must not be used by two
     * threads at once.
     */
    private DBFile m_srmodFile;

    /**
     * Constructor
     * @param rmid Resource manager id
     */
    public SrmodDAOImpl(String rmid) {
        super();
        m_rmid = rmid;
    }

    /**
     * retrieves srmoduser data
     * @return List of SrmodData search results
     */
    @Override
    public List<SrmodData> getSrmodData(SrmodData keySrmodData) {
        // Only RMId, product line and rule id are read from the key object.
        String prodLine = keySrmodData.getProdLine();
        String ruleId = keySrmodData.getRuleId();
        String rmId = keySrmodData.getRMId();
        List<SrmodData> resultList = new ArrayList<SrmodData>();
        m_srmodFile = null;
        try {
            // Commit sits in finally, so the transaction also ends when reading fails. No rollback
            // is done for this read.
            TransactionController.begin(m_rmid);
            m_srmodFile = openSrmodFile(0);
            // get index
            int indexNbr = m_srmodFile.getIndexNbr("smuset1");
            DBField[] smuset1Fields = m_srmodFile.getIndexFields(indexNbr);
            // All three fields of index smuset1 are keyed, so the range is every record with these
            // three values.
            DBKey[] smuKeys = new DBKey[3];
            smuKeys[0] = smuset1Fields[0].makeKey(rmId);
            smuKeys[1] = smuset1Fields[1].makeKey(prodLine);
            smuKeys[2] = smuset1Fields[2].makeKey(ruleId);
            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("getSrmodData(): keys: [").append("RMID")
                      .append("=").append(rmId).append(", ")
                      .append(StdParm.ProductLine.id).append("=").append(prodLine).append(", ")
                      .append(StdParm.ruleId.id).append("=").append(ruleId).append("]");
                log.debug(logStr);
            }

            // start the iterator at the first record that is in the scope of keys
            DBRecord record = m_srmodFile.firstRange(indexNbr, smuKeys);

            // Key fields are copied from the request, not read back from each record.
            while (record != null) {
                SrmodDataImpl srmodData = new SrmodDataImpl();
                srmodData.setRMId(rmId);
                srmodData.setProdLine(prodLine);
                srmodData.setRuleId(ruleId);
                srmodData.setSeqNumber(getStrField(SEQNUMBER, record));
                srmodData.setColumnName(getStrField(COLUMN, record));
                srmodData.setLabel(getStrField(LABEL, record));
                resultList.add(srmodData);
                // advance to the next record within the key range
                record = m_srmodFile.nextRange(indexNbr);
            }
        } finally {
            // release lock
            TransactionController.commit();
        }
        // placed outside of finally construct because exceptions passed up-stack --
        // if we get here without an exception, then we return all is OK
        return resultList;
    }

    /**
     * Adds srmoduser data
     * @return boolean Status of the add
     */
    @Override
    public boolean addSrmodData(List<SrmodData> srmodDataList) {
        // Sequence numbers restart at 0 on each call and follow list order. A three-item list is
        // stored as 0, 1, 2.
        int seqNumber = 0;
        // An empty list inserts nothing, commits, and returns false.
        boolean success = false;
        m_srmodFile = null;
        try {
            TransactionController.begin(m_rmid);
            m_srmodFile = openSrmodFile(0);

            for (SrmodData srmodData : srmodDataList) {
                DBRecord srmodRec = m_srmodFile.newRecord();
                setRecord(m_srmodFile, srmodData, seqNumber, srmodRec);
                // A duplicate key rolls back the whole batch, so no entry from this list is kept.
                m_srmodFile.insert(srmodRec);
                seqNumber++;
                success = true;
            }
            TransactionController.commit();
            return success;
        } catch (IOException ioe) {
            // Any I/O failure during the batch rolls back every insert made so far.
            TransactionController.rollback();
            throw new DBAccessException("SRMODUSER",
                          "SrmodDAOImpl:addSrmodData():unable to open file.", ioe);
        } catch (OPFDuplicateElementException e) {
            TransactionController.rollback();
            log.error("Duplicate Exception: Could not update SrmodUser", e);
            throw new DBWriteException("SRMODUSER",
                                     "SrmodDAOImpl:addSrmodData():duplicate srmoduser record.", e);
        } catch (RuntimeException e) {
            TransactionController.rollback();
            throw e;
        }
    }

    /**
     * Delete srmoduser data
     * @param keySrmodData SrmodData object with key values to delete with
     */
    @Override
    public void deleteSrmodData(SrmodData keySrmodData) {
        // Unlike getSrmodData, the RMID key here is this DAO's m_rmid, not the key object's RMId.
        String prodLine = keySrmodData.getProdLine();
        String ruleId = keySrmodData.getRuleId();
        m_srmodFile = null;
        try {
            TransactionController.begin(m_rmid);
            m_srmodFile = openSrmodFile(0);
            int indexNbr = m_srmodFile.getIndexNbr("smuset1");
            DBField[] smuset1Fields = m_srmodFile.getIndexFields(indexNbr);
            DBKey[] smuKeys = new DBKey[3];
            smuKeys[0] = smuset1Fields[0].makeKey(m_rmid);
            smuKeys[1] = smuset1Fields[1].makeKey(prodLine);
            smuKeys[2] = smuset1Fields[2].makeKey(ruleId);
            if (log.isDebugEnabled()) {
                StringBuffer logStr = new StringBuffer();
                logStr.append("deleteSrmodData(): keys: [").append("RMID")
                      .append("=").append(m_rmid).append(", ")
                      .append(StdParm.ProductLine.id).append("=").append(prodLine).append(", ")
                      .append(StdParm.ruleId.id).append("=").append(ruleId).append("]");
                log.debug(logStr);
            }

            // start the iterator at the first record that is in the scope of keys
            DBRecord record = m_srmodFile.firstRange(indexNbr, smuKeys);

            // An empty range is an error, so deleting entries that are already gone throws
            // RecordNotFoundException.
            if (record == null) {
                RecordNotFoundException rnfe =
                    new RecordNotFoundException("SRMODUSER",
                                                "SrmodDAOImpl:deleteSrmodData():Record not found, "
                                                + "can't delete.");
                rnfe.addProperty(StdParm.ProductLine.id, prodLine);
                rnfe.addProperty(StdParm.ruleId.id, ruleId);
                throw rnfe;
            }

            // lock the record
            m_srmodFile.lock(record);

            // delete every record within the key range
            while (record != null) {
                // Every record under the key is removed, so all entries of one rule go together.
                m_srmodFile.delete(record);
                record = m_srmodFile.nextRange(indexNbr);
            }
            TransactionController.commit();
        } catch (RuntimeException e) {
            // A runtime failure rolls back before it is rethrown, so a partial delete is not kept.
            TransactionController.rollback();
            throw e;
        }
    }

    /**
    * Opens the srmoduser DBFile
    * @return DBFile the open file
    */
    private DBFile openSrmodFile(int lockType) {
        DBFile srmodFile = TransactionController.getFile("srmoduser", lockType);
        // A null file becomes DBAccessException, so callers never receive a null file.
        if (srmodFile == null) {
            throw new DBAccessException("srmoduser", "SrmodDAOImpl:openSrmodFile: unable to open"
                                        + " srmoduser table, result is null");
        }
        return srmodFile;
    }

    /**
    * Sets the data in the record
    * @param smuFile srmoduser file
    * @param srmodData SrmodData object that houses the user input
    * @param seqNumber current sequence number
    * @param smuRec DBRecord record to have data added to
    */
    private void setRecord(DBFile smuFile, SrmodData srmodData, int seqNumber, DBRecord smuRec) {
        // RMID always comes from this DAO, whatever the list item holds.
        smuFile.getField("RMID").putString(smuRec, 0, m_rmid);
        smuFile.getField("PRODUCTLINE").putString(smuRec, 0, srmodData.getProdLine());
        smuFile.getField("RULEID").putString(smuRec, 0, srmodData.getRuleId());
        // Stored as decimal text, for example 12 becomes "12".
        smuFile.getField("SEQNUMBER").putString(smuRec, 0, Integer.toString(seqNumber));
        smuFile.getField("COLUMNNAME").putString(smuRec, 0, srmodData.getColumnName());
        smuFile.getField("DESCRIPTION").putString(smuRec, 0, srmodData.getLabel());
    }

    /**
    * Returns the strings value of a specified field.
    * @param fldNumber Field number
    * @param record DBRecord to lookup field value in
    * @return String value of the field
    */
    private String getStrField(int fldNumber, DBRecord record) {
        // Reads from m_srmodFile, so the calling method must have opened it first. The value is
        // returned with surrounding blanks trimmed.
        return m_srmodFile.getField(fldNumber).getString(record, 0).trim();
    }

}//SrmodDAOImpl
