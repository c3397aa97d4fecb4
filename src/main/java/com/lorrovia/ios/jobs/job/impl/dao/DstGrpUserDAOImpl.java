/*
 * Reads, adds, updates and deletes distribution-group user records in the dstgrpuser file, which
 * it gets through TransactionController. Before touching records, a method opens the file into
 * m_dstGrpUserFile and builds a DBKey array for one of the dguset indexes. It then finds, scans,
 * inserts, updates or deletes records. The private converters getDstGrpUserFromRecord,
 * getRecordFromDstGrpUserData and updateDBFields read that same handle, so they work only after a
 * public method has set it. Library duplicate and stale errors are rethrown as DBWriteException or
 * DBAccessException, carrying the group and user names.
 */
package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.job.DstGrpUserData;
import com.lorrovia.ios.jobs.job.DstGrpUserDataImpl;
import com.lorrovia.ios.jobs.report.DstGrpData;
import com.lorrovia.ios.printer.Printer;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DstGrpUserDAOImpl implements DstGrpUserDAO {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/DstGrpUserDAOImpl.java,v 1.1.4.1.2.4 2007/10/22 15:46:19 dev1 Exp $";
    private static final Log log = LogFactory.getLog(DstGrpUserDAOImpl.class);

    /**
     * Field positions within a dstgrpuser record, passed to getField and used to index the
     * getFields array, running from DSTGRP at 0 to FILLER at 6.
     */
    private static final int DSTGRP = 0;
    private static final int USERNAME = 1;
    private static final int PRINTERNAME = 2;
    private static final int NCOPIES = 3;
    private static final int AUTOPRINT = 4;
    private static final int SAVE = 5;
    private static final int FILLER = 6;
    /**
     * File handle shared by every method of this instance: each public operation replaces it, and
     * the private helpers read whatever handle the current operation opened.
     */
    private DBFile m_dstGrpUserFile;

    /**
     * Looks up one record by user name and group through the dguset3 index, opened with lock type
     * 4. When find returns null it throws RecordNotFoundException carrying only the user name.
     */
    public DstGrpUserData readDstGrpUserRecord(final DstGrpUserData _user) {
        m_dstGrpUserFile = null;

        final String distGrpUser = _user.getUserName();
        final String distGrpName = _user.getDstGrp();

        m_dstGrpUserFile = openDstGrpUserFile(4);
        final int indexNbr = m_dstGrpUserFile.getIndexNbr("dguset3");
        final DBField dguset3Fields[] = m_dstGrpUserFile.getIndexFields(indexNbr);
        final DBKey[] dstGrpUserKeys = new DBKey[2];
        // In dguset3 the user name goes in key slot 0 and the group name in slot 1, so both must
        // be supplied for find.
        dstGrpUserKeys[0] = dguset3Fields[0].makeKey(distGrpUser);
        dstGrpUserKeys[1] = dguset3Fields[1].makeKey(distGrpName);

        if (log.isDebugEnabled()) {
            final StringBuffer logStr = new StringBuffer();
            logStr.append("readDstGrpUserRecord(): keys: [")
                  .append(StdParm.UserName.id)
                  .append("=").append(distGrpUser).append(", ")
                  .append(StdParm.DistListName.id)
                  .append("=").append(distGrpName).append("]");
            log.debug(logStr);
        }

        final DBRecord r_record = m_dstGrpUserFile.find(indexNbr, dstGrpUserKeys);

        if (r_record == null) {
            final RecordNotFoundException rnfe = new RecordNotFoundException("DSTGRPUSER",
                    "DstGrpUserDAOImpl:readDstGrpUserRecord(): Distribution group user record not found: find returned null.");
            rnfe.addProperty(StdParm.UserName.id, distGrpUser);
            throw rnfe;
        }

        return getDstGrpUserFromRecord(r_record);

    }

    /**
     * Returns the first record whose dguset3 key starts with the given user name. When none exists
     * it returns a blank DstGrpUserDataImpl instead of throwing, so callers must check the
     * returned fields rather than catch an exception.
     */
    public DstGrpUserData readDstGrpUser(final String _dstGrpUser) {
        DstGrpUserData resultDstGrpUserData;
        m_dstGrpUserFile = null;

        m_dstGrpUserFile = openDstGrpUserFile(4);
        final int indexNbr = m_dstGrpUserFile.getIndexNbr("DGUSET3");
        final DBField dguset3Fields[] = m_dstGrpUserFile.getIndexFields(indexNbr);
        final DBKey[] dstGrpUserKeys = new DBKey[2];
        // Only slot 0 is filled; slot 1 stays null, so firstRange receives the user name alone as
        // a partial key.
        dstGrpUserKeys[0] = dguset3Fields[0].makeKey(_dstGrpUser);

        if (log.isDebugEnabled()) {
            log.debug("readDstGrpUser(): keys: ["
                      + StdParm.UserName.id
                      + "="
                      + _dstGrpUser
                      + "]");
        }

        final DBRecord r_record = m_dstGrpUserFile.firstRange(indexNbr, dstGrpUserKeys);

        resultDstGrpUserData = new DstGrpUserDataImpl();

        if (r_record == null) {
            return resultDstGrpUserData;
        }

        resultDstGrpUserData = getDstGrpUserFromRecord(r_record);

        return resultDstGrpUserData;

    }

    /**
     * Gets the dstgrpuser file from TransactionController with the given lock type. Callers here
     * pass 4 for single-record lookups and writes, and 0 for the getDstGrpUsers listing.
     */
    private DBFile openDstGrpUserFile(final int lockType) {
        return TransactionController.getFile("dstgrpuser", lockType);
    }

    /**
     * Reads the field's first occurrence as text and trims it, so a padded value such as "LASER1
     * " comes back as "LASER1".
     */
    private String getStrField(final int fldNumber, final DBRecord record) {
        return m_dstGrpUserFile.getField(fldNumber).getString(record, 0).trim();
    }

    /**
     * Parses the trimmed field text as an Integer, so " 2" becomes 2; blank or non-numeric text
     * makes the Integer constructor throw NumberFormatException.
     */
    private Integer getIntField(final int fldNumber, final DBRecord record) {
        return new Integer(m_dstGrpUserFile.getField(fldNumber).getString(record, 0).trim());
    }

    /**
     * Build a DstGrpUserData object from a DBRecord.
     */
    private DstGrpUserDataImpl getDstGrpUserFromRecord(final DBRecord record) {
        final DstGrpUserDataImpl resultDstGrpUserData = new DstGrpUserDataImpl();

        resultDstGrpUserData.setDstGrp(getStrField(DSTGRP, record));
        resultDstGrpUserData.setUserName(getStrField(USERNAME, record));
        resultDstGrpUserData.setPrinterName(getStrField(PRINTERNAME, record));
        // NCOPIES, AUTOPRINT, SAVE and FILLER all go through getIntField, so a malformed value in
        // any one of them stops the whole conversion.
        resultDstGrpUserData.setNCopies(getIntField(NCOPIES, record));
        resultDstGrpUserData.setAutoPrint(getIntField(AUTOPRINT, record));
        resultDstGrpUserData.setSave(getIntField(SAVE, record));
        resultDstGrpUserData.setFiller(getIntField(FILLER, record));

        return resultDstGrpUserData;

    }

    /**
     * Get a DBRecord from a DstGrpUserData object.
     */
    private DBRecord getRecordFromDstGrpUserData(final DstGrpUserData dstGrpUser) {
        // Starts from a fresh record of this file, so any field not written below keeps the value
        // newRecord gives it.
        final DBRecord record = m_dstGrpUserFile.newRecord();
        final DBField fields[] = m_dstGrpUserFile.getFields();

        fields[DSTGRP].putString(record, 0, dstGrpUser.getDstGrp());
        fields[USERNAME].putString(record, 0, dstGrpUser.getUserName());
        // A null printer name is stored as an empty string and null numeric values as 0, so partly
        // filled data can still be inserted; group and user are written exactly as given.
        fields[PRINTERNAME].putString(record, 0, (dstGrpUser.getPrinterName() != null ? dstGrpUser.getPrinterName() : ""));
        // Numeric fields are written with putValue here, whereas updateDBFields writes them as
        // decimal text with putString.
        fields[NCOPIES].putValue(record, 0, (dstGrpUser.getNCopies() != null ? dstGrpUser.getNCopies().intValue() : 0));
        fields[AUTOPRINT].putValue(record, 0, (dstGrpUser.getAutoPrint() != null ? dstGrpUser.getAutoPrint().intValue() : 0));
        fields[SAVE].putValue(record, 0, (dstGrpUser.getSave() != null ? dstGrpUser.getSave().intValue() : 0));

        return record;

    }

    /**
     * Returns null for null key data. Otherwise it passes the group and user name on; either may
     * be null, which then leaves its key slot empty.
     */
    public List<DstGrpUserData> readDstGrpUsers(final DstGrpUserData _keyData) {
        if (_keyData == null) {
            return null;
        }

        return getDstGrpUsers(_keyData.getDstGrp(), _keyData.getUserName());
    }

    /**
     * Walks the dguset1 index from firstRange and follows nextRange until it returns null,
     * converting each record. The list is never null and is empty when nothing matches. Slot 0
     * holds the group and slot 1 the user name.
     */
    private List<DstGrpUserData> getDstGrpUsers(final String _distGroup,
            final String _userName) {
        final List<DstGrpUserData> resultList = new ArrayList<DstGrpUserData>();

        m_dstGrpUserFile = openDstGrpUserFile(0);
        final int indexNbr = m_dstGrpUserFile.getIndexNbr("dguset1");
        final DBField dguset1Fields[] = m_dstGrpUserFile.getIndexFields(indexNbr);
        final DBKey[] distGrpUserKeys = new DBKey[2];

        // A null group or user leaves its slot null instead of calling makeKey with null.
        if (_distGroup != null) {
            distGrpUserKeys[0] = dguset1Fields[0].makeKey(_distGroup);
        }

        if (_userName != null) {
            distGrpUserKeys[1] = dguset1Fields[1].makeKey(_userName);
        }

        if (log.isDebugEnabled()) {
            log.debug("getDstGrpUsers(): keys: ["
                      + StdParm.UserName.id
                      + "="
                      + _userName
                      + ", "
                      + StdParm.DistributionGroup.id
                      + "="
                      + _distGroup
                      + "]");
        }

        for (DBRecord d_record = m_dstGrpUserFile.firstRange(indexNbr, distGrpUserKeys); d_record != null; d_record = m_dstGrpUserFile.nextRange(indexNbr)) {
            final DstGrpUserData distGrpUser = getDstGrpUserFromRecord(d_record);
            resultList.add(distGrpUser);
        }

        return resultList;
    }

    /**
     * Lists the records whose dguset2 key starts with the printer's name, opening the file with
     * lock type 0 directly rather than through openDstGrpUserFile.
     */
    public List<DstGrpUserData> getDstGroupsUsingPrinter(final Printer _printer) {
        final List<DstGrpUserData> dstGrpUsers = new ArrayList<DstGrpUserData>();
        DBRecord record;
        DstGrpUserData dstGrpUser;
        int indexNbr;
        DBField dguset2Fields[];
        DBKey dstGrpUserKeys[];

        // Get file
        m_dstGrpUserFile = TransactionController.getFile("dstgrpuser", 0);

        // Get index
        indexNbr = m_dstGrpUserFile.getIndexNbr("dguset2");
        dguset2Fields = m_dstGrpUserFile.getIndexFields(indexNbr);

        // Build key and fetch first related record
        dstGrpUserKeys = new DBKey[3];
        // Only slot 0 of the three-slot key is set, so the printer name is the only bound.
        // _printer must be non-null because getName is called on it directly.
        dstGrpUserKeys[0] = dguset2Fields[0].makeKey(_printer.getName());
        for (record = m_dstGrpUserFile.firstRange(indexNbr, dstGrpUserKeys); record != null; record = m_dstGrpUserFile.nextRange(indexNbr)) {
            // Get dstGrpUser from record
            dstGrpUser = getDstGrpUserFromRecord(record);
            dstGrpUsers.add(dstGrpUser);
        }

        return dstGrpUsers;
    }

    public void addDistGroupUser(final DstGrpUserData _user) {
        m_dstGrpUserFile = null;

        try {
            m_dstGrpUserFile = openDstGrpUserFile(4);

            // Must follow openDstGrpUserFile, because the conversion builds the record from
            // m_dstGrpUserFile.
            final DBRecord d_record = getRecordFromDstGrpUserData(_user);

            if (log.isDebugEnabled()) {
                final StringBuffer logStr = new StringBuffer();
                logStr.append("addDistGroupUser(): keys: [").append(StdParm.DistListName.id).append("=").append(_user.getDstGrp())
                      .append(", ").append(StdParm.UserName.id).append("=").append(_user.getUserName()).append("]");
                log.debug(logStr);
            }

            m_dstGrpUserFile.insert(d_record);
        } catch (final IOException ie) {
            throw new DBAccessException("DSTGRPUSER",
                    "DstGrpUserDAOImpl:addDistGroupUser():unable to open file.");
        } catch (final OPFDuplicateElementException opf) {
            final DBWriteException dbw = new DBWriteException("DSTGRPUSER",
                    "DstGrpUserDAOImpl:addDistGroupUser():duplicate dstGrpUser record.");
            dbw.addProperty(StdParm.DistListName.id, _user.getDstGrp());
            dbw.addProperty(StdParm.UserName.id, _user.getUserName());
            throw dbw;
        }
    }

    /**
     * Finds and locks the record by group and user through dguset1, overwrites its fields with
     * updateDBFields, then writes it back with update.
     */
    public void updateDistGroupUser(final DstGrpUserData user) {
        m_dstGrpUserFile = null;

        try {
            final String distGroup = user.getDstGrp();
            final String userName = user.getUserName();

            m_dstGrpUserFile = openDstGrpUserFile(4);
            final int indexNbr = m_dstGrpUserFile.getIndexNbr("dguset1");
            final DBField dguset1Fields[] = m_dstGrpUserFile.getIndexFields(indexNbr);
            final DBKey[] dstGrpUserKeys = new DBKey[2];

            dstGrpUserKeys[0] = dguset1Fields[0].makeKey(distGroup);
            dstGrpUserKeys[1] = dguset1Fields[1].makeKey(userName);

            if (log.isDebugEnabled()) {
                final StringBuffer logStr = new StringBuffer();
                logStr.append("updateDistGroupUser(): keys: [").append(StdParm.DistListName.id).append("=").append(distGroup)
                      .append(", ").append(StdParm.UserName.id).append("=").append(userName).append("]");
                log.debug(logStr);
            }

            // findAndLock locks the record it returns; a null result means no record has this
            // group and user pair.
            final DBRecord d_record = m_dstGrpUserFile.findAndLock(indexNbr, dstGrpUserKeys);

            if (d_record == null) {
                final RecordNotFoundException rnfe = new RecordNotFoundException("DSTGRPUSER",
                        "DstGrpUserDAOImpl:updateDistGroupUser(): find returned null.");
                rnfe.addProperty(StdParm.DistListName.id, distGroup);
                rnfe.addProperty(StdParm.UserName.id, userName);
                throw rnfe;
            }

            // Fields are changed on the locked record in place before update writes it back.
            updateDBFields(d_record, user);
            m_dstGrpUserFile.update(d_record);
        } catch (final OPFStaleElementException e) {
            final DBAccessException dba = new DBAccessException("DSTGRPUSER",
                    "DstGrpUserDAOImpl:updateDistGroupUser():update failed, stale dstgrpuser data record.");
            dba.addProperty(StdParm.DistListName.id, user.getDstGrp());
            dba.addProperty(StdParm.UserName.id, user.getUserName());
            throw dba;
        } catch (final OPFDuplicateElementException opf) {
            final DBWriteException dbw = new DBWriteException("DSTGRPUSER",
                    "DstGrpUserDAOImpl:updateDistGroupUser():duplicate dstgrpuser record.");
            dbw.addProperty(StdParm.DistListName.id, user.getDstGrp());
            dbw.addProperty(StdParm.UserName.id, user.getUserName());
            throw dbw;
        }
    }

    /**
     * Writes group, user and printer name as strings, and the three numeric values as decimal text
     * (for example, 2 copies becomes "2"). NCopies, AutoPrint and Save must be non-null, because
     * intValue is called on each directly. FILLER keeps the value already in the found record.
     */
    private void updateDBFields(final DBRecord d_record, final DstGrpUserData user) {
        final DBField fields[] = m_dstGrpUserFile.getFields();
        fields[DSTGRP].putString(d_record, 0, user.getDstGrp());
        fields[USERNAME].putString(d_record, 0, user.getUserName());
        fields[PRINTERNAME].putString(d_record, 0, user.getPrinterName());
        fields[NCOPIES].putString(d_record, 0, Integer.toString(user.getNCopies().intValue()));
        fields[AUTOPRINT].putString(d_record, 0, Integer.toString(user.getAutoPrint().intValue()));
        fields[SAVE].putString(d_record, 0, Integer.toString(user.getSave().intValue()));
    }

    /**
     * Finds and locks the single record for the group and user through dguset1 and deletes it. If
     * none matches, it throws RecordNotFoundException with both names.
     */
    public void deleteDistGroupUser(final DstGrpUserData _user) {
        m_dstGrpUserFile = null;

        final String distGroup = _user.getDstGrp();
        final String userName = _user.getUserName();

        m_dstGrpUserFile = openDstGrpUserFile(4);
        final int indexNbr = m_dstGrpUserFile.getIndexNbr("dguset1");
        final DBField dguset1Fields[] = m_dstGrpUserFile.getIndexFields(indexNbr);
        final DBKey[] dstGrpUserKeys = new DBKey[2];

        dstGrpUserKeys[0] = dguset1Fields[0].makeKey(distGroup);
        dstGrpUserKeys[1] = dguset1Fields[1].makeKey(userName);

        if (log.isDebugEnabled()) {
            final StringBuffer logStr = new StringBuffer();
            logStr.append("deleteDistGroupUser(): keys: [").append(StdParm.DistListName.id).append("=").append(distGroup)
                  .append(", ").append(StdParm.UserName.id).append("=").append(userName).append("]");
            log.debug(logStr);
        }

        final DBRecord d_record = m_dstGrpUserFile.findAndLock(indexNbr, dstGrpUserKeys);

        if (d_record == null) {
            final RecordNotFoundException rnfe = new RecordNotFoundException("DSTGRPUSER",
                    "DstGrpUserDAOImpl:deleteDistGroupUser(): Distribution group user not found: find returned null.");
            rnfe.addProperty(StdParm.DistListName.id, distGroup);
            rnfe.addProperty(StdParm.UserName.id, userName);
            throw rnfe;
        }

        m_dstGrpUserFile.delete(d_record);
    }

    /**
     * Deletes in one call the records whose dguset1 key starts with the group name, using a
     * one-slot key that holds only the group. This method makes no not-found check of its own.
     */
    public void deleteAllDstGrpUsersInGroup(final DstGrpData _group) {
        m_dstGrpUserFile = null;

        final String distGroup = _group.getDistGroup();

        m_dstGrpUserFile = openDstGrpUserFile(4);
        final int indexNbr = m_dstGrpUserFile.getIndexNbr("dguset1");
        final DBField dguset1Fields[] = m_dstGrpUserFile.getIndexFields(indexNbr);
        final DBKey[] dstGrpUserKeys = new DBKey[1];

        dstGrpUserKeys[0] = dguset1Fields[0].makeKey(distGroup);

        if (log.isDebugEnabled()) {
            final StringBuffer logStr = new StringBuffer();
            logStr.append("deleteAllDstGrpUsersInGroup(): keys: [").append(StdParm.DistListName.id).append("=")
                  .append(distGroup).append("]");
            log.debug(logStr);
        }

        m_dstGrpUserFile.delete(indexNbr, dstGrpUserKeys);

    }
}
