package com.lorrovia.ios.jobs.jobqueuegroup.impl.dao;

import com.lorrovia.ios.common.DAOFactory;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.StaleDataException;
import com.lorrovia.ios.jobs.jobqueue.JobQueue;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAO;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupImpl;
import com.lorrovia.ios.jobs.report.UserInfoData;
import com.lorrovia.ios.jobs.report.UserInfoDataImpl;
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

/**
 * Implementation of the JobQueueGroupDAO object.
 */
public class JobQueueGroupDAOImpl
		implements JobQueueGroupDAO
{
    /**
     * What String
     */
    public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/dao/Attic/JobQueueGroupDAOImpl.java,v 1.1.4.2 2008/07/07 03:30:57 devuser2 Exp $"; //$NON-NLS-1$

    /**
     * logging (Commons)
     */
    private static final Log log = LogFactory.getLog(JobQueueGroupDAOImpl.class);

    /**
     * The opf database file object
     */
    private DBFile m_dbFile;

    /**
     * Field Names and Values from JOBQGRP
     */
    private static final int JOBQGRP             = 0;
    /**
     * Field positions within a JOBQGRP record. JOBQGRP, position 0, is also used as the position
     * of the name key field in the JQGSET1 index.
     */
    private static final int DESCRIPTION         = 1;

    public static final String JOBQGROUP_TABLE = "JOBQGRP"; //$NON-NLS-1$
    private static final String JOBQGROUP_INDEX = "JQGSET1"; //$NON-NLS-1$

    private static final String USERINFO_TABLE = "USERINFO"; //$NON-NLS-1$
    private static final String USERINFO_INDEX = "USISET5"; //$NON-NLS-1$
    /**
     * Position of the user name field in a USERINFO record. It is read through getStrField while
     * m_dbFile holds USERINFO.
     */
    private static final int    USERINFO_USERNAME = 0;

    /**
     * Add job queue groups.
     *
     * @param _jobQueueGroup Group data.
     *
     */
    @Override
    public void addJobQueueGroup(JobQueueGroup _jobQueueGroup)
    {
        //add the job queue group record to the jobqgrp file
        if (log.isDebugEnabled())
		{
        	log.debug("addJobQueueGroup(): adding the job queue group"); //$NON-NLS-1$            	
		}
        // The group record is inserted before any member. A duplicate name therefore throws
        // DBWriteException before members are written.
        addJobQueueGroupRecord(_jobQueueGroup);

        //add the members
        if (log.isDebugEnabled())
		{
        	log.debug("addDistGroup(): adding the group members"); //$NON-NLS-1$            	
		}
        // Members are written one by one in list order. A failure part way through leaves earlier
        // inserts for the caller's transaction to roll back.
        JobQueueGroupMemberDAO memberDAO = DAOFactory.getJobQueueGroupMemberDAO();
        List<GroupMember> members = _jobQueueGroup.getMembers();
		for (GroupMember member : members) 
		{
			memberDAO.addJobQueueGroupMember(member, _jobQueueGroup);
		}
    }


    /**
     * Delete job queue groups.
     *
     * @param _keyData Key data.
     *
     */
    @Override
    public void deleteJobQueueGroup(JobQueueGroup _keyData)
    {
    	//delete all members
         if (log.isDebugEnabled())
 		{
         	log.debug("deleteJobQueueGroup(): deleting group's members"); //$NON-NLS-1$            	
 		}
    	JobQueueGroupMemberDAO memberDAO = DAOFactory.getJobQueueGroupMemberDAO();
    	// Members are deleted before the group record is looked up. If the group is missing,
    	// RecordNotFoundException comes only after these deletes, and undoing them relies on the
    	// caller's transaction.
    	memberDAO.deleteAllMembersInGroup(_keyData);

    	//remove this group from any other groups it belongs to
        if (log.isDebugEnabled())
 		{
         	log.debug("deleteJobQueueGroup(): deleting this group from other job queue groups"); //$NON-NLS-1$            	
 		}
    	// The group itself is passed as a member, so any parent group that lists it loses that
    	// entry. No group keeps a reference to the deleted group.
    	memberDAO.deleteMemberFromAllGroups(_keyData);

        
    	//delete the job queue group
        if (log.isDebugEnabled())
 		{
         	log.debug("deleteJobQueueGroup(): deleting job queue group"); //$NON-NLS-1$            	
 		}
        deleteJobQueueGroupRecord(_keyData);
    }


    /**
     * Get job queue groups.
     *
     * @param _keyData Key data.
     *
     * @return JobQueueGroupData Matching Job Queue Groups.
     *
     */
    @Override
    public JobQueueGroup readJobQueueGroup(JobQueueGroup _keyData)
    {

        // This throws RecordNotFoundException when the group is absent, so members are never read
        // for a missing group.
        JobQueueGroupImpl  jobQueueGroup = getJobQueueGroup(_keyData);

        //get the members
    	JobQueueGroupMemberDAO memberDAO = DAOFactory.getJobQueueGroupMemberDAO();
    	// Members come from the member DAO, not from the key object. Any members already on
    	// _keyData are ignored.
    	List<GroupMember> members = memberDAO.readGroupMembers(_keyData);
    	for (GroupMember mbr : members) 
    	{
			jobQueueGroup.addMember(mbr);
		}
        
        return jobQueueGroup;
    }


    /**
     * Update job queue group.
     *
     * @param _jobQueueGroup Job Queue Group.
     *
     */
    @Override
    public void updateJobQueueGroup(JobQueueGroup _jobQueueGroup)
    {
        // The name is only the lookup key. updateDBRecordFields rewrites just the description, so
        // a group cannot be renamed here.
        String groupName = _jobQueueGroup.getName();

        m_dbFile = null;
        // m_dbFile is shared by every helper below. Each public path must reassign it to the right
        // table before calling them.
        m_dbFile = TransactionController.getFile(JOBQGROUP_TABLE, 4);
        int indexNbr = m_dbFile.getIndexNbr(JOBQGROUP_INDEX);
        DBField[] fields = m_dbFile.getIndexFields(indexNbr);
        DBKey[] keys = new DBKey[1];
        keys[0] = fields[JOBQGRP].makeKey(groupName);
        if (log.isDebugEnabled())
        {
        	StringBuffer logMsg = new StringBuffer("updateJobQueueGroup(): keys: ["); //$NON-NLS-1$
        	logMsg.append(StdParm.JobQueueGroupName.id).append("=").append(groupName).append("]"); //$NON-NLS-1$ //$NON-NLS-2$            	
        	log.debug(logMsg.toString());
        }

        // The record is locked for the update that follows. A missing group is reported as
        // RecordNotFoundException, not by returning null.
        DBRecord dbRecord = m_dbFile.findAndLock(indexNbr, keys);
        if (dbRecord == null)
        {
            RecordNotFoundException rnfe = new RecordNotFoundException(
                    JOBQGROUP_TABLE,
                    "updateJobQueueGroup(): Job queue group not found: find returned null."); //$NON-NLS-1$
            rnfe.addProperty(StdParm.JobQueueGroupName.id, groupName);
            throw rnfe;
        }

        updateDBRecordFields(dbRecord, _jobQueueGroup);
        
        try
        {
            // A stale record becomes StaleDataException, which asks the client to refresh and
            // resubmit. A duplicate becomes DBWriteException. Both carry the group name as a
            // property.
            m_dbFile.update(dbRecord);
        }
        catch (OPFStaleElementException osee)
        {
            StaleDataException sde = new StaleDataException(JOBQGROUP_TABLE,
                    "updateJobQueueGroup(): Refresh data and resubmit request.", //$NON-NLS-1$
                    osee);
            sde.addProperty(StdParm.JobQueueGroupName.id, groupName);
            throw sde;
        }
        catch (OPFDuplicateElementException odee) 
        {
            DBWriteException dbw = new DBWriteException(JOBQGROUP_TABLE,
                    "updateJobQueueGroup(): duplicate job queue group record.", //$NON-NLS-1$
                    odee);
            dbw.addProperty(StdParm.JobQueueGroupName.id, groupName);
            throw dbw;
        }
    }

    /**
     * Does the Job Queue Group exist.
     *
     * @param _keyData Key data.
     * 
     * @return found does this JobQueueGroup exists?
     */
    @Override
    public boolean jobQueueGroupExists(JobQueueGroup _keyData)
    {
    	JobQueueGroup jobQGrp = null;
    	try
		{
    		// getJobQueueGroup signals absence by throwing, so this catch is the normal "false"
    		// path. Other exceptions still propagate.
    		jobQGrp = getJobQueueGroup(_keyData);
		}
		catch(RecordNotFoundException rnfe)
		{
			//XXX need to log this
			return false;
		}
    
    	if(jobQGrp == null)
    	{
    		return false;
    	}
         return true;
    }

    /**
     * Does the Job Queue exist.
     *
     * @param _jobQueue Job queue key data.
     * 
     * @return found does this JobQueue exists?
     */
    @Override
    public boolean jobQueueExists(JobQueue _jobQueue)
    {
    	JobQueueDAO jqDAO = DAOFactory.getJobQueueDAO();
    
    	JobQueue jobQ = null;
    	try
		{
    		// Absence may show up either as RecordNotFoundException or as a null result; both give
    		// false.
    		jobQ = jqDAO.readJobQueue(_jobQueue);
		}
		catch(RecordNotFoundException rnfe)
		{
			//XXX need to log this
			return false;
		}
    
    	if(jobQ == null)
    	{
    		return false;
    	}
         return true;
    }
    
	/** (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO#isAMember(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isAMember(String queueName, String jobQueueGroup) 
	{
		boolean bReturn = false;
		
		// A null queue or group name returns false with no database read.
		if( queueName != null && jobQueueGroup != null )
		{
			JobQueueGroup jqGroup = new JobQueueGroupImpl();
			((JobQueueGroupImpl)jqGroup).setName(jobQueueGroup);
			// A group name that does not exist throws RecordNotFoundException from here; it is not
			// turned into false.
			jqGroup = this.readJobQueueGroup(jqGroup);
			
			
			List<GroupMember> members = jqGroup.getMembers();
			for (GroupMember member : members)
			{
				// Nested groups are searched depth-first, in list order. A nested group's own name
				// is never compared with queueName. Example: group A holds Q1 and group B, and B
				// holds Q2. isAMember("Q2", "A") finds no match at Q1, recurses into B, and
				// returns true.
				if( member instanceof JobQueueGroupImpl )
				{
					//Recursive queue group
					bReturn = isAMember(queueName, member.getName());
					if( bReturn )
						break;
				}
				else
				{
					// The match is exact and case-sensitive, so queueName must not carry padding
					// or different case.
					if( member.getName().equals(queueName) )
					{
						bReturn = true;
						break;
					}
				}
			}
		}
		return bReturn;
	}

	
	/** (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO#getUsersUsingJobQueueGroup(com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup)
	 */
	@Override
	public List<UserInfoData> getUsersUsingJobQueueGroup(JobQueueGroup _jobQueueGroup) 
	{
        m_dbFile = null;
        // USERINFO is scanned by USISET5, keyed on the group name. Every user record in that key
        // range is returned.
        m_dbFile = TransactionController.getFile(USERINFO_TABLE, 0);
        int indexNbr = m_dbFile.getIndexNbr(USERINFO_INDEX);
        DBField[] fields = m_dbFile.getIndexFields(indexNbr);

        DBKey[] keys = new DBKey[1];
        keys[0] = fields[0].makeKey(_jobQueueGroup.getName());

        if (log.isDebugEnabled())
		{        	
            StringBuffer logStr = new StringBuffer();
            logStr.append("getUsersUsingJobQueueGroup(): keys: [") //$NON-NLS-1$
            	.append(StdParm.JobQueueGroupName.id).append("=") //$NON-NLS-1$
            	.append(_jobQueueGroup.getName()).append("]"); //$NON-NLS-1$
            log.debug(logStr);
		}
		List<UserInfoData> users = new ArrayList<UserInfoData>();
		// Records are read until nextRange returns null. No match yields an empty list, never
		// null.
		DBRecord dbRecord = m_dbFile.firstRange(indexNbr, keys);
		while (dbRecord != null)
		{
			users.add(convertToUserInfo(dbRecord));

			dbRecord = m_dbFile.nextRange(indexNbr);
		}		

		return users;
	}


	/**
     * Add a job queue group in the database.
     *
     * @param jobQueueGroup The job queue group to be added.
     */
    private void addJobQueueGroupRecord(JobQueueGroup jobQueueGroup)
    {
        m_dbFile = null;
        m_dbFile = TransactionController.getFile(JOBQGROUP_TABLE, 4);
        // convertToDBRecord builds the record from m_dbFile, so it must run after the file is
        // opened above.
        DBRecord dbRecord = convertToDBRecord(jobQueueGroup);

        try
        {
            m_dbFile.insert(dbRecord);
        }
        catch (IOException ioe)
        {
            throw new DBAccessException(JOBQGROUP_TABLE,
                    "addJobQueueGroupRecord(): unable to open file.", ioe); //$NON-NLS-1$
        }
        catch (OPFDuplicateElementException odee) 
        {
            DBWriteException dbw = new DBWriteException(JOBQGROUP_TABLE,
                    "addJobQueueGroupRecord(): duplicate job queue group record.", //$NON-NLS-1$
                    odee);
            dbw.addProperty(StdParm.JobQueueGroupName.id, jobQueueGroup.getName());
            throw dbw;
        }
        return;
    }

    /**
     * Delete job queue group.
     *
     * @param keyData Key data.
     */
    private void deleteJobQueueGroupRecord(JobQueueGroup keyData)
    {

        String groupName = keyData.getName();

        /* Get JOBQGRP Information */
        m_dbFile = null;
        m_dbFile = TransactionController.getFile(JOBQGROUP_TABLE, 4);
        int indexNbr = m_dbFile.getIndexNbr(JOBQGROUP_INDEX);
        DBField[] fields = m_dbFile.getIndexFields(indexNbr);

        DBKey[] keys = new DBKey[1];
        keys[0] = fields[JOBQGRP].makeKey(groupName);
        if (log.isDebugEnabled())
        {
        	StringBuffer logMsg = new StringBuffer("deleteJobQueueGroupRecord(): keys: ["); //$NON-NLS-1$
        	logMsg.append(StdParm.JobQueueGroupName.id).append("=").append(groupName).append("]"); //$NON-NLS-1$ //$NON-NLS-2$            	
        	log.debug(logMsg.toString());
        }

        DBRecord dbRecord  =  m_dbFile.findAndLock(indexNbr, keys);
        if (dbRecord == null)
        {
            RecordNotFoundException rnfe = new RecordNotFoundException(
                    JOBQGROUP_TABLE,
                    "deleteJobQueueGroupRecord(): Job queue group not found: find returned null."); //$NON-NLS-1$
            rnfe.addProperty(StdParm.JobQueueGroupName.id, groupName);
            throw rnfe;
        }
        // The record deleted is the one locked by findAndLock just above.
        m_dbFile.delete(dbRecord);
        return;
    }

    /**
     * Get the job queue group.
     *
     * @param keyData Key data.
     *
     * @return Job Queue Group matching data.
     *
     */
    private JobQueueGroupImpl getJobQueueGroup(JobQueueGroup keyData)
    {
        String groupName = keyData.getName();

        /* Get JOBQGRP Information */
        m_dbFile = null;
        // The read path uses plain find with no lock, unlike the update and delete paths.
        m_dbFile = TransactionController.getFile(JOBQGROUP_TABLE, 0);
        int indexNbr = m_dbFile.getIndexNbr(JOBQGROUP_INDEX);
        DBField[] fields = m_dbFile.getIndexFields(indexNbr);
        DBKey[] keys = new DBKey[1];
        keys[0] = fields[JOBQGRP].makeKey(groupName);
        if (log.isDebugEnabled())
        {
        	StringBuffer logMsg = new StringBuffer("getJobQueueGroup(): keys: ["); //$NON-NLS-1$
        	logMsg.append(StdParm.JobQueueGroupName.id).append("=").append(groupName).append("]"); //$NON-NLS-1$ //$NON-NLS-2$            	
        	log.debug(logMsg.toString());
        }

        DBRecord dbRecord = m_dbFile.find(indexNbr, keys);
        if (dbRecord == null)
        {
            RecordNotFoundException rnfe = new RecordNotFoundException(
                    JOBQGROUP_TABLE,
                    "getJobQueueGroup(): find returned null."); //$NON-NLS-1$
            rnfe.addProperty(StdParm.JobQueueGroupName.id, groupName);
            throw rnfe;
        }

        return convertToJobQueueGroup(dbRecord);
    }

    /**
     * Convert job queue group data into a db record object.
     *
     * @param jobQueueGrp Job Queue Group data.
     *
     * @return DB record.
     *
     */
    private DBRecord convertToDBRecord(JobQueueGroup jobQueueGrp)
    {
        // Fields are taken in record order here, through getFields(), rather than through the
        // index.
        DBRecord record = m_dbFile.newRecord();
        DBField[] fields = m_dbFile.getFields();

        fields[JOBQGRP].putString(record, 0, jobQueueGrp.getName());
        fields[DESCRIPTION].putString(record, 0, jobQueueGrp.getDescription());
        return record;
    }

    /**
     * Convert opf record into group object.
     *
     * @param record Record to be converted
     *
     * @return Group object from conversion
     */
    private JobQueueGroupImpl convertToJobQueueGroup(DBRecord record)
    {
        JobQueueGroupImpl  jobQueueGrp = new JobQueueGroupImpl();
        jobQueueGrp.setDescription(getStrField(DESCRIPTION, record));
        // Both values are trimmed by getStrField, so padding stored in the fixed-width fields is
        // dropped.
        jobQueueGrp.setName(getStrField(JOBQGRP, record));
        return jobQueueGrp;
    }

    /**
     * Convert opf record into user info object.
     *
     * @param record Record to be converted
     *
     * @return userInfo object from conversion
     */
    private UserInfoData convertToUserInfo(DBRecord record)
    {
        UserInfoDataImpl  userInfo = new UserInfoDataImpl();
        // This reads from m_dbFile, which must hold USERINFO at this point, or field 0 comes from
        // the wrong table.
        userInfo.setUserName(getStrField(USERINFO_USERNAME, record));
        return userInfo;
    }
    
    /**
     * Change the values of the db record fields.
     *
     * @param record Record to be changed.
     * @param updatedJobQueueGroup fields that have been changed. The other
     * fields will contain the same values.
     *
     */
    private void updateDBRecordFields(DBRecord record, JobQueueGroup updatedJobQueueGroup)
    {
        DBField[] fields = m_dbFile.getFields();

        //descr can be null.
        String description = updatedJobQueueGroup.getDescription();
        // A null description is stored as an empty string. All other fields, including the name
        // key, keep the values read from the database.
        fields[DESCRIPTION].putString(record, 0,
                                      description != null ? description : "");  //$NON-NLS-1$
        return;
    }

    /**
     * Retrieve the String field in record.
     *
     * @param fldNumber String field being retrieved
     * @param record Record being read
     *
     * @return The string value of the field being retrieved
     */
    private String getStrField(int fldNumber, DBRecord record)
    {
        // Trim removes field padding, so names compare equal to unpadded input.
        return m_dbFile.getField(fldNumber).getString(record, 0).trim();
    }

}
