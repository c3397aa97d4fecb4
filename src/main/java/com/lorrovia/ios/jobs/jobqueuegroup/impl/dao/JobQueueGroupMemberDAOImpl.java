package com.lorrovia.ios.jobs.jobqueuegroup.impl.dao;

import com.lorrovia.ios.common.Group;
import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroup;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupConst;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupImpl;
import com.lorrovia.ios.jobs.jobqueuegroup.JobQueueGroupMemberImpl;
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
 * Access to DB file JOBQGRPDTL. Maintains the membership of job queues
 * and job queue groups in job queue groups. It also manages the
 * deletion of members from all groups and deletion of all members from
 * a group.
 */

public class JobQueueGroupMemberDAOImpl implements JobQueueGroupMemberDAO
{
    public static final String WhatStr =
        "@(#)$Header: "
        + "/cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/jobqueuegroup/impl/dao/Attic/JobQueueGroupMemberDAOImpl.java,v 1.1.4.2 2007/10/31 23:05:13 jsmith Exp $";

    private static final Log log = LogFactory.getLog(JobQueueGroupMemberDAOImpl.class);

    // record field indices
    private static final int JOBQGRP = 0;

    /**
     * Positions in the record's field list. convertToDBRecord and the field readers rely on
     * JOBQGRP, JOBQUEUE and TYPE being fields 0, 1 and 2.
     */
    private static final int JOBQUEUE = 1;

    private static final int TYPE = 2;

    // DB files
    private static final String JQGRP_MEMBER_TABLE = "JOBQGRPDTL";

    // primary index
    private static final String JQGRP_MEMBER_INDEX1 = "JGDSET1";

    // alternate index
    private static final String JQGRP_MEMBER_INDEX2 = "JGDSET2";

    /**
     * Every public method sets this before doing anything else. The private helpers read it, so
     * they only work after a public method has opened the file.
     */
    private DBFile m_dbFile = null;

    /**
     * Add specified member to specified job queue group.
     *
     * @param member
     * @param jobQueueGroup
     */
    public void addJobQueueGroupMember(GroupMember member,
                                       Group jobQueueGroup)
    {
        m_dbFile = null;
        m_dbFile = TransactionController.getFile(JQGRP_MEMBER_TABLE, 4);

        // This call must come after getFile, because convertToDBRecord builds the record from
        // m_dbFile.
        DBRecord dbRecord = convertToDBRecord(member, jobQueueGroup.getName());

        try
        {
            m_dbFile.insert(dbRecord);
        }
        catch (IOException ioe)
        {
            throw new DBAccessException(JQGRP_MEMBER_TABLE,
                                        "addJobQueueGroupMember(): unable to open file.", ioe);
        }
        catch (OPFDuplicateElementException odee)
        {
            // A second insert of the same group and member becomes a DBWriteException that carries
            // both names, so the caller can see which pair already exists.
            DBWriteException dbw = new DBWriteException(JQGRP_MEMBER_TABLE,
                                                        "addJobQueueGroupMember(): duplicate group member record.", odee);
            dbw.addProperty(StdParm.JobQueueGroupName.id, jobQueueGroup.getName());
            dbw.addProperty(StdParm.GroupMemberName.id, member.getName());
            throw dbw;
        }
    }

    /**
     * Delete specified group member from specified job queue group
     *
     * @param member
     * @param jobQueueGroup
     */
    public void deleteJobQueueGroupMember(GroupMember member,
                                          Group jobQueueGroup)
    {
        m_dbFile = null;
        m_dbFile = TransactionController.getFile(JQGRP_MEMBER_TABLE, 4);

        String memberName = member.getName();
        String memberType;
        // The type is stored as the decimal text of the enum's int. A JobQueueGroup member is
        // typed as a group, and anything else as a job queue. This rule must match
        // convertToDBRecord and deleteMemberFromAllGroups, or lookups will miss the record.
        if (member instanceof JobQueueGroup)
            memberType = Integer.toString(JobQueueGroupConst.JQGroupMemberType.JOBQUEUEGROUP.toInt());
        else
            memberType = Integer.toString(JobQueueGroupConst.JQGroupMemberType.JOBQUEUE.toInt());

        int indexNbr = m_dbFile.getIndexNbr(JQGRP_MEMBER_INDEX2);
        DBField indexFlds[] = m_dbFile.getIndexFields(indexNbr);

        // Index JGDSET2 is keyed by member name, member type and group name, in that order. With
        // all three keys set, the lookup matches at most one membership.
        DBKey keys[] = new DBKey[3];
        keys[0] = indexFlds[0].makeKey(memberName);
        keys[1] = indexFlds[1].makeKey(memberType);
        keys[2] = indexFlds[2].makeKey(jobQueueGroup.getName());

        if (log.isDebugEnabled())
        {
            StringBuffer logMsg = new StringBuffer("deleteJobQueueGroupMember(): keys: [");
            logMsg.append(StdParm.GroupMemberName.id).append("=").append(memberName).append("]");
            log.debug(logMsg.toString());
        }

        DBRecord dbRecord = m_dbFile.findAndLock(indexNbr, keys);

        // A missing membership is reported with both names rather than ignored, so deleting the
        // same pair twice fails on the second call.
        if (dbRecord == null)
        {   RecordNotFoundException rnfe =
            new RecordNotFoundException(JQGRP_MEMBER_TABLE,
                                        "deleteJobQueueGroupMember(): Group member not found: find returned null.");
            rnfe.addProperty(StdParm.JobQueueGroupName.id, jobQueueGroup.getName());
            rnfe.addProperty(StdParm.GroupMemberName.id, memberName);
            throw rnfe;
        }
        m_dbFile.delete(dbRecord);
    }

    /**
     * Delete all members of specified job queue group.
     *
     * @param _keyData the job queue group whose
     * members are to be deleted
     */
    public void deleteAllMembersInGroup(JobQueueGroup _keyData)
    {
        m_dbFile = null;
        m_dbFile = TransactionController.getFile(JQGRP_MEMBER_TABLE, 4);
        // The first field of the primary index is the group name. Giving only that key removes
        // every membership record of the group in one call.
        int indexNbr = m_dbFile.getIndexNbr(JQGRP_MEMBER_INDEX1);
        DBField[] indexFields = m_dbFile.getIndexFields(indexNbr);
        DBKey[] keys = new DBKey[1];
        keys[0] = indexFields[0].makeKey(_keyData.getName());
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("deleteAllMembersInGroup(): keys: [")
                    .append(StdParm.JobQueueGroupName.id)
                    .append("=").append(_keyData.getName())
                    .append("]");
            log.debug(logStr.toString());
        }
        m_dbFile.delete(indexNbr, keys);
    }

    /**
     * Delete all membership records of specified member (job queue or
     * job queue group).
     *
     * @param _member the member (job queue or job queue group) whose
     * membership records are to be deleted.
     */
    public void deleteMemberFromAllGroups(GroupMember _member)
    {
        m_dbFile = null;
        m_dbFile = TransactionController.getFile(JQGRP_MEMBER_TABLE, 4);
        String mbrType;
        if (_member instanceof JobQueueGroup)
            mbrType = Integer.toString(JobQueueGroupConst.JQGroupMemberType.JOBQUEUEGROUP.toInt());
        else
            mbrType = Integer.toString(JobQueueGroupConst.JQGroupMemberType.JOBQUEUE.toInt());

        int indexNbr = m_dbFile.getIndexNbr(JQGRP_MEMBER_INDEX2);
        DBField[] indexFields = m_dbFile.getIndexFields(indexNbr);
        // Only member name and type are keyed, so the delete covers that member in every group. A
        // job queue and a group with the same name are kept apart by the type key.
        DBKey[] keys = new DBKey[2];
        keys[0] = indexFields[0].makeKey(_member.getName());
        keys[1] = indexFields[1].makeKey(mbrType);
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("deleteAllMembersByMember(): keys: [")
                    .append(StdParm.GroupMemberName.id)
                    .append("=").append(_member.getName())
                    .append("]");
            log.debug(logStr.toString());
        }
        m_dbFile.delete(indexNbr, keys);
    }

    /**
     * Obtain list of members (job queue or job queue group) for
     * specified job queue group
     *
     * @param _jobQueueGroup identifies job queue group whose members
     * are to be retrieved.
     *
     * @return List of group members
     */
    public List<GroupMember> readGroupMembers(JobQueueGroup _jobQueueGroup)
    {
        String groupName = _jobQueueGroup.getName();

        m_dbFile = null;
        m_dbFile = TransactionController.getFile(JQGRP_MEMBER_TABLE, 0);
        int indexNbr = m_dbFile.getIndexNbr(JQGRP_MEMBER_INDEX1);

        DBField[] indexFields = m_dbFile.getIndexFields(indexNbr);
        DBKey[] keys = new DBKey[1];
        keys[0] = indexFields[0].makeKey(groupName);
        if (log.isDebugEnabled())
        {
            StringBuffer logStr = new StringBuffer();
            logStr.append("readGroupMembers(): keys: [")
                    .append(StdParm.JobQueueGroupName.id)
                    .append("=").append(groupName)
                    .append("]");
            log.debug(logStr.toString());
        }

        List<GroupMember> members = new ArrayList<GroupMember>();
        DBRecord dbRecord;
        // The loop walks the range for the group name and stops when the next record is null. A
        // group with no records yields an empty list, never null.
        for (dbRecord = (DBRecord)m_dbFile.firstRange(indexNbr, keys); dbRecord != null; dbRecord = (DBRecord)m_dbFile
                .nextRange(indexNbr))
        {
            members.add(convertToGroupMember(dbRecord));
        }

        return members;
    }

    /**
     * Build database record from specified group member and specified
     * job queue group name
     *
     * @param member member to be added to job queue group
     *
     * @param jobQueueGrp name of the job queue group to which member
     * is to be added.
     *
     * @return new record (DBRecord)
     */
    private DBRecord convertToDBRecord(GroupMember member,
                                       String jobQueueGrp)
    {
        DBRecord record = m_dbFile.newRecord();
        DBField fields[] = m_dbFile.getFields();
        // Each value is written at offset 0 of its field. The TYPE text must follow the same rule
        // the delete methods use for their keys.
        fields[JOBQGRP].putString(record, 0, jobQueueGrp);
        fields[JOBQUEUE].putString(record, 0, member.getName());
        String typeStr = null;
        if (member instanceof JobQueueGroup)
            typeStr = Integer.toString(JobQueueGroupConst.JQGroupMemberType.JOBQUEUEGROUP.toInt());
        else
            typeStr = Integer.toString(JobQueueGroupConst.JQGroupMemberType.JOBQUEUE.toInt());

        fields[TYPE].putString(record, 0, typeStr);

        return record;
    }

    /**
     * Build membership record from database record
     *
     * @param record database record from which membership info is to
     * be obtained
     *
     * @return membership record
     */
    private GroupMember convertToGroupMember(DBRecord record)
    {
        GroupMember member;
        // Any stored type other than the group value is read back as a job queue member. Text that
        // is not numeric makes getIntField throw NumberFormatException.
        int memberType = getIntField(TYPE, record).intValue();
        if (memberType == JobQueueGroupConst.JQGroupMemberType.JOBQUEUEGROUP.toInt())
        {
            JobQueueGroupImpl jobQueueGroup = new JobQueueGroupImpl();
            jobQueueGroup.setName(getStrField(JOBQUEUE, record));
            member = jobQueueGroup;
        }
        else
        {
            JobQueueGroupMemberImpl jobQueue = new JobQueueGroupMemberImpl();
            jobQueue.setName(getStrField(JOBQUEUE, record));
            member = jobQueue;
        }

        return member;
    }

    private Integer getIntField(int fldNumber, DBRecord record)
    {
        // The stored text is trimmed before parsing, so surrounding spaces do not break new
        // Integer.
        return new Integer(((m_dbFile.getField(fldNumber)).getString(record, 0)).trim());
    }

    private String getStrField(int fldNumber, DBRecord record)
    {
        // Names come back trimmed, so spaces stored around a name never reach the caller.
        return (m_dbFile.getField(fldNumber)).getString(record, 0).trim();
    }

}
