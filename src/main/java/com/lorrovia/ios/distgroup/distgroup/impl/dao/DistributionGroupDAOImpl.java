package com.lorrovia.ios.distgroup.distgroup.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.distgroup.distgroup.DistGroup;
import com.lorrovia.ios.distgroup.distgroup.DistGroupImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserInfoDAO;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.opf.OPFDuplicateElementException;
import com.lorrovia.rdtech.opf.OPFStaleElementException;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements the <code>DistributionGroupDAO<code> interface
 * to use the <code>DistGroup<code> valueobject to get
 * distribution group data by accessing the DBFile for the
 * DSTGRPGRP table.
 *
 */
public class DistributionGroupDAOImpl implements DistributionGroupDAO {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/impl/dao/Attic/DistributionGroupDAOImpl.java,v 1.1.4.1 2007/10/22 15:46:42 devuser Exp $";

    /** Logging */
    private static final Log log = LogFactory.getLog(DistributionGroupDAOImpl.class);


    /**
     * Field positions in the DSTGRPGRP record
     */
    final private static int DSTGRPGRP = 0;
    /**
     * These are indices into getFields() and getField(). convertToDBRecord, convertToDistGroup and
     * updateDBRecordFields all rely on 0 being the group name and 1 the description.
     */
    final private static int DESCRIPTION = 1;

    /** Index name for DSTGRPGRP */
    final private static String INDEX_NAME = "DGGSET1";

    /** Name of the distribution group table */
    public static final String DIST_GROUP_TABLE = "DSTGRPGRP";

    /** The DBFile to get the Distribution Group data from */
    private DBFile m_distGroupFile;


    /**
     * This method adds a record into the DSTGRPGRP
     * table with the values of a <code>DistGroup<code> object.
     *
     * @param   _distGroup    the object to use to add to the distribution group and its membership.
     */
    public void addDistGroup(DistGroup _distGroup) {
        // The group record is inserted first. A duplicate name therefore fails with
        // DBWriteException before any member row is written.
        DistGroupMemberDAO memberDAO = DAOFactory.getDistGroupMemberDAO();

        if (log.isDebugEnabled()) {
            log.debug("addDistGroup(): adding the distribution group");
        }

        // insert the distribution group
        addDistGroupRecord(_distGroup);

        if (log.isDebugEnabled()) {
            log.debug("addDistGroup(): adding the group members");
        }
        // Each member becomes one detail row. An empty list adds the group with no members, and a
        // null list throws NullPointerException in the loop.
        List<GroupMember> members = _distGroup.getMembers();
        for (GroupMember member : members) {
            memberDAO.addDistGroupMember(member, _distGroup);
        }
    }

    /**
     * This method deletes a record from the DSTGRPGRP file
     * with the values of a <code>DistGroup<code> object.
     *
     * @param  _keyData  the object to use to delete a distribution group
     */
    public void deleteDistGroup(DistGroup _keyData) {
        // The order matters. This group's own member rows are removed first, then its rows as a
        // member of other groups, then the group record itself. If the record is missing,
        // RecordNotFoundException is thrown only after the detail deletes have already run.
        if (log.isDebugEnabled()) {
            log.debug("deleteDistGroup(): deleting group's members");
        }

        // delete all members associated with this group
        DistGroupMemberDAO memberDAO = DAOFactory.getDistGroupMemberDAO();
        memberDAO.deleteAllMembersInGroup(_keyData);

        if (log.isDebugEnabled()) {
            log.debug("deleteDistGroup(): deleting this group from other distribution groups");
        }
        // delete this group as a member from other distribution groups
        memberDAO.deleteAllMembersByMemberName(_keyData);

        if (log.isDebugEnabled()) {
            log.debug("deleteDistGroup(): deleting distribution group");
        }

        // lastly - delete the group
        deleteDistGroupRecord(_keyData);
    }

    /**
     * This method returns a <code>DistGroup<code> object
     * from the DSTGRPGRP table based on DSTGRPGRP fields of a <code>DistGroup<code>
     * object.
     *
     * @param   _keyData   the data object to use to return a distrubription group from the database.
     * @return          a distribution group object from the database which includes all its members.
     * @throws          RecordNotFoundException if an entry could not be found with the given key data
     */
    public DistGroup readDistGroup(DistGroup _keyData) {

        // This throws RecordNotFoundException before any member rows are read.
        DistGroupImpl distGroup = getDistGroup(_keyData);

        // build a list of GroupMembers
        DistGroupMemberDAO memberDAO = DAOFactory.getDistGroupMemberDAO();
        // Members are looked up by the name in the caller's key, which getDistGroup has just
        // matched.
        List<GroupMember> members = memberDAO.readGroupMembers(_keyData);

        // add retrieved members to the distgroup object
        for (GroupMember mbr : members) {
            distGroup.addMember(mbr);
        }

        // return the fully populated distgroup
        return distGroup;
    }

    /**
     * This method updates a record in the DSTGRPGRP file with the values of a
     * <code>DistGroup<code> object.  This method ypdatesd all distribution group attributes
     * except for the distribution group name.
     *
     * @param        _distGroup    The distribution group that will be updates.
     */
    public void updateDistGroup(DistGroup _distGroup) {
        // update the distribution group table
        changeDistGroupRecord(_distGroup);
    }

    /**
     * This method adds a record into the DSTGRPGRP
     * table with the values of a <code>DistGroup<code> object.
     *
     * @param   distGroup    the object to use to add a distribution group to the database
     * @throws           DBAccessException if the record could not be written
     * @throws           DBWriteException if the record already exists
     */
    private void addDistGroupRecord(DistGroup distGroup) {
        // m_distGroupFile must be set before convertToDBRecord is called, because that method
        // reads the field.
        m_distGroupFile = null;
        m_distGroupFile = openDistGroupFile(4);

        // convert the DistGroup to a DBRecord
        DBRecord dbRecord = convertToDBRecord(distGroup);
        try {
            // Write out the record
            m_distGroupFile.insert(dbRecord);
        } catch (IOException ioe) {
            // Unable to open the DSTGRPGRP file
            throw new DBAccessException(DIST_GROUP_TABLE, // table name
                    "addDistGroupRecord(): unable to open file.", ioe);
        } // end catch
        catch (OPFDuplicateElementException odee) {
            // A duplicate name is reported as a DBWriteException carrying both the name and the
            // description that were being written.
            DBWriteException dbw = new DBWriteException(DIST_GROUP_TABLE, // table name
                    "addDistGroupRecord(): duplicate distribution group record.", odee);
            dbw.addProperty(StdParm.DistGroupName.id, distGroup.getName());
            dbw.addProperty(StdParm.DistGroupDescription.id, distGroup.getDescription());
            throw dbw;
        } // end catch
    } // end method addDistGroupRecord

    /**
     * This method updates a record in the DSTGRPGRP file with the values of a
     * <code>DistGroup<code> object.
     *
     * @param        distGroup    the data object to use to update a distrubription group entry in the database
     */
    private void changeDistGroupRecord(DistGroup distGroup) {
        String distGroupName = distGroup.getName();

        m_distGroupFile = null;
        m_distGroupFile = openDistGroupFile(4);

        // Only the first DGGSET1 index field, the group name, is used to build the single-part
        // key.
        int indexNbr = m_distGroupFile.getIndexNbr(INDEX_NAME);
        DBField[] dggset1Fields = m_distGroupFile.getIndexFields(indexNbr);

        // Construct the key for the record
        DBKey[] distGroupKeys = new DBKey[1];
        distGroupKeys[0] = dggset1Fields[0].makeKey(distGroupName);

        if (log.isDebugEnabled()) {
            StringBuffer logMsg = new StringBuffer("changeDistGroupRecord(): keys: [");
            logMsg.append(StdParm.DistGroupName.id).append("=").append(distGroupName).append("]");
            log.debug(logMsg.toString());
        }

        // get the distribution group to be updated
        DBRecord dbRecord = m_distGroupFile.findAndLock(indexNbr, distGroupKeys);

        // if the distribution group is not found throw a Record Not Found Exception
        if (dbRecord == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException(DIST_GROUP_TABLE,
                    // table name
                    "changeDistGroupRecord(): Distribution group not found: find returned null.");
            rnfe.addProperty(StdParm.DistGroupName.id, distGroupName);
            throw rnfe;
        } // end if

        // Only the description is written. The name is the lookup key and is never changed here.
        updateDBRecordFields(dbRecord, distGroup);

        try {
            // Write out the record
            m_distGroupFile.update(dbRecord);
        } // send out the stale data exception
        catch (OPFStaleElementException osee) {
            // A stale record becomes a StaleDataException, and the message tells the caller to
            // refresh and resubmit.
            StaleDataException sde = new StaleDataException(DIST_GROUP_TABLE, // table name
                    "changeDistGroupRecord(): Refresh data and resubmit request.", osee);
            sde.addProperty(StdParm.DistGroupName.id, distGroupName);
            throw sde;
        } // send out a DBWrite exception
        catch (OPFDuplicateElementException odee) {
            // A duplicate on update is reported with the group name only.
            DBWriteException dbw = new DBWriteException(DIST_GROUP_TABLE, // table name
                    "changeDistGroupRecord(): duplicate distribution group record.", odee);
            dbw.addProperty(StdParm.DistGroupName.id, distGroupName);
            throw dbw;
        } // end catch

    } // end changeDistGroupRecord method

    /**
     * This method deletes a distribution group from the DSTGRPGRP table based on
     * DSTGRPGRP fields of a <code>DistGroup<code> object.
     *
     * @param   distGroup    the object uses the name of the group to delete the group.
     */
    private void deleteDistGroupRecord(DistGroup distGroup) {
        String distGroupName = distGroup.getName();

        m_distGroupFile = null;
        m_distGroupFile = openDistGroupFile(4);

        int indexNbr = m_distGroupFile.getIndexNbr(INDEX_NAME);
        DBField[] dggset1Fields = m_distGroupFile.getIndexFields(indexNbr);

        // Construct the key for the record
        DBKey[] distGroupKeys = new DBKey[1];
        // The key is built the same way as in changeDistGroupRecord: the group name in the first
        // DGGSET1 field.
        distGroupKeys[0] = dggset1Fields[0].makeKey(distGroupName);
        if (log.isDebugEnabled()) {
            StringBuffer logMsg = new StringBuffer("deleteDistGroupRecord(): keys: [");
            logMsg.append(StdParm.DistGroupName.id).append("=").append(distGroupName).append("]");
            log.debug(logMsg.toString());
        }
        // get the distribution group to be deleted
        DBRecord dbRecord = m_distGroupFile.findAndLock(indexNbr, distGroupKeys);
        // if the distribution group is not found throw a Record Not Found Exception
        if (dbRecord == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException(
                    DIST_GROUP_TABLE, // table name
                    "deleteDistGroupRecord(): Distribution group not found: find returned null.");
            rnfe.addProperty(StdParm.DistGroupName.id, distGroupName);
            throw rnfe;
        } // end if
        // Only the DSTGRPGRP record is removed here. Detail rows are removed by deleteDistGroup
        // before this call.
        m_distGroupFile.delete(dbRecord);
    } // end deleteDistGroupRecord method

    /**
     * This method returns a <code>DistGroupImpl<code> based on the given
     * distribution group key fields.
     *
     * @param   _keyData the group whose name is used to look up the <code>DistGroupImpl<code>.
     * @return          the distribution group from the query
     * @throws          RecordNotFoundException if an entry could not be found with the given key data
     */
    public DistGroupImpl getDistGroup(DistGroup _keyData) {
        String distGroupName = _keyData.getName();

        // get the distribution group table
        m_distGroupFile = openDistGroupFile(0);

        int indexNbr = m_distGroupFile.getIndexNbr(INDEX_NAME);

        DBField[] dggset1Fields = m_distGroupFile.getIndexFields(indexNbr);

        // Construct the key for the record
        DBKey[] distGroupKeys = new DBKey[1];
        distGroupKeys[0] = dggset1Fields[0].makeKey(distGroupName);

        if (log.isDebugEnabled()) {
            StringBuffer logMsg = new StringBuffer("getDistGroup(): keys: [");
            logMsg.append(StdParm.DistGroupName.id).append("=").append(distGroupName).append("]");
            log.debug(logMsg.toString());
        }

        // A null result means no group has this name and becomes RecordNotFoundException. Callers
        // never receive null.
        DBRecord d_record = m_distGroupFile.find(indexNbr, distGroupKeys);

        // if the distribution record is not found throw a Record Not Found Exception
        if (d_record == null) {
            RecordNotFoundException rnfe = new RecordNotFoundException(DIST_GROUP_TABLE, // table name
                    "getDistGroup(): find returned null.");
            rnfe.addProperty(StdParm.DistGroupName.id, distGroupName);
            throw rnfe;
        } // end if
          // returns the distribution group with the given name
        return convertToDistGroup(d_record);
    } // end getDistGroup method

    /**
     * This method returns a boolean to indicate whether a particular distribution group is in use by any user.
     *
     * @param  _distGroup    the distribution group to check if it is being used
     * @return                  true if the distribution group is used
     *                          false if the distribution group is not used
     */
    public boolean isDistGroupInUse(DistGroup _distGroup) {
        // get a instance of the UserInfoDAOImpl class
        UserInfoDAO userInfoDAO = DAOFactory.getUserInfoDAO();
        return userInfoDAO.isUserUsingDistGroup(_distGroup.getName());
    } // end isDistGroupInUse method

    /**
     * This method determines whether or not the DistGroupImpl object was found
     * by checking if the getDistGroup method returns null or the exception
     * RecordNotFoundException
     * 
     * @return true if a recrod exists, false if not.
     */
    public boolean distGroupExists(DistGroup _distGroup) {
        try {
            DistGroup dgResult = getDistGroup(_distGroup);
            // getDistGroup either returns a new object or throws, so existence is decided by the
            // catch. Exceptions other than RecordNotFoundException propagate instead of giving
            // false.
            if (dgResult != null)
                return true;
        } catch (RecordNotFoundException rnfe) {
            return false;
        }
        return false;
    }

    /**
     * This method converts a <code>DistGroup<code> to a <code>DBRecord<code>.
     *  The record is then inserted into DSTGRPGRP.
     *
     * @param distGroup <code>DistGroup<code>
     * @return the record for the given distribution group
     */
    private DBRecord convertToDBRecord(DistGroup distGroup) {
        DBRecord record = m_distGroupFile.newRecord();
        DBField[] fields = m_distGroupFile.getFields();
        fields[DSTGRPGRP].putString(record, 0, distGroup.getName());
        // A null description is stored as an empty string, so reading it back gives "" rather than
        // null.
        fields[DESCRIPTION].putString(record, 0, distGroup.getDescription() != null ? distGroup
                .getDescription()
                : "");

        return record;
    } // end convertToDBRecord method

    /**
     * This method converts a <code>DBRecord<code> to a <code>DistGroupImpl<code>.
     *
     * @param record the DSTGRPGRP record
     * @return the distribution group for the given record
     */
    private DistGroupImpl convertToDistGroup(DBRecord record) {
        // define return distribution group
        DistGroupImpl distGroup = new DistGroupImpl();

        // set the group attributes
        distGroup.setDescription(getStrField(DESCRIPTION, record));
        // Both values are trimmed on read. For example, a stored name "SALES   " is returned as
        // "SALES".
        distGroup.setName(getStrField(DSTGRPGRP, record));

        return distGroup;
    } // end convertToDistGroup method

    /**
     * This method updates the fields for the distribution group record.
     *
     * @param  record                   the distribution group record to update
     * @param  updatedDistGroup         DistGroup information to update record with
     */
    private void updateDBRecordFields(DBRecord record, DistGroup updatedDistGroup) {
        // m_distGroupFile must already be the file that dbRecord came from; changeDistGroupRecord
        // opens it just before.
        DBField[] fields = m_distGroupFile.getFields();
        String description = updatedDistGroup.getDescription();

        // update description field
        fields[DESCRIPTION].putString(record, 0, description != null ? description : "");
    } // end updateDBRecordFields method

    /**
     * This method opens the <code>DBFile<code> that maps to the DSTGRPGRP table
     * in the database
     *
     * @param fileMode the mode to open the file
     * @return a <code>DBFile<code> that maps to the DSTGRPGRP table in the database
     */
    private DBFile openDistGroupFile(int fileMode) {
        // Every DSTGRPGRP file is obtained through TransactionController with the mode given. The
        // result replaces m_distGroupFile in each caller.
        return TransactionController.getFile(DIST_GROUP_TABLE, fileMode);
    }

    /**
     * This method returns a String with leading and trailing spaces trimmed.
     *
     * @param fldNumber the field to return the string for
     * @param record the record that has the string field to return
     * @return a String field formatted as specified by the field format
     */
    private String getStrField(int fldNumber, DBRecord record) {
        // This uses the same field indices as the DSTGRPGRP and DESCRIPTION constants. Leading and
        // trailing spaces are removed.
        return m_distGroupFile.getField(fldNumber).getString(record, 0).trim();
    } // end getStrField method
}
