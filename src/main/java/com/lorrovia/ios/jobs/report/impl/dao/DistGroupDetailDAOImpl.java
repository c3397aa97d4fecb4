/*
 * Reads, inserts and deletes distribution group detail records in the dstgrpdtl file, where each
 * record ties a group list name to a member name and an integer member type. Every public method
 * first opens the file through TransactionController and stores it in m_dstGrpDtlFile. The private
 * helpers that read or build records go through that field, so they work only after the open in
 * the same call. Reads open with lock type 0 and key on the dgtset1 index, while every write path
 * opens with lock type 4. Insert failures become DBAccessException or DBWriteException, and a
 * missing record on a single delete becomes RecordNotFoundException.
 */
package com.lorrovia.ios.jobs.report.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.common.impl.DBWriteException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.jobs.report.DistGroupDetailData;
import com.lorrovia.ios.jobs.report.DistGroupDetailDataImpl;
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

public class DistGroupDetailDAOImpl implements DistGroupDetailDAO {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/impl/dao/Attic/DistGroupDetailDAOImpl.java,v 1.1.2.3 2007/10/22 15:46:32 devuser Exp $";

	private static final Log log = LogFactory.getLog(DistGroupDetailDAOImpl.class);

	/**
	 * Positions shared by the record field list, the dgtset1 index fields and the key arrays: 0 is
	 * the group list name, 1 the member name and 2 the member type. Changing one value shifts all
	 * three uses at once.
	 */
	public static final int DSTGRPGRP = 0;
	public static final int DSTGRP = 1;
	public static final int TYPE = 2;

	/**
	 * Reassigned by every public method before use, so it holds whichever file the most recent
	 * call opened; the field helpers and the record builder read through it.
	 */
	private DBFile m_dstGrpDtlFile;

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO#readDistGroupDetailRecords(com.lorrovia.ios.jobs.report.DistGroupDetailData)
	 */
	public List<DistGroupDetailData> readDistGroupDetailRecords(DistGroupDetailData _keyData) {
		// A null key object yields null rather than an empty list, so callers must handle both
		// outcomes.
		if (_keyData == null) {
			return null;
		}

		return getDistGroupDetails(_keyData.getDistGroupListName(),
		                           _keyData.getMemberName(),
		                           _keyData.getMemberType());
	}

	public List<DistGroupDetailData> readDistGroupDetailRecords(String _distGrpListName) {
		if (_distGrpListName == null) {
			return null;
		}
		// Only the list name is supplied, so the member name and type slots stay null; for example
		// "LISTA" builds the keys [LISTA, null, null].
		return getDistGroupDetails(_distGrpListName, null, null);
	}

	/**
	 * Reads the distribution group detail records matching the given keys.
	 * null-valued keys are left unset.
	 *
	 * @param dstGrpGrp
	 * @param dstGrp
	 * @param type
	 * @return list of matching detail records
	 */
	private List<DistGroupDetailData> getDistGroupDetails(String dstGrpGrp, String dstGrp, Integer type) {
		List<DistGroupDetailData> resultList = new ArrayList<DistGroupDetailData>();

		// Stored in the field so that getDistGroupDetailFromRecord reads fields through the same
		// file this range scan uses.
		m_dstGrpDtlFile = openDstGrpDtlFile(0);
		int indexNbr = m_dstGrpDtlFile.getIndexNbr("dgtset1");
		DBField[] dgtset1Fields = m_dstGrpDtlFile.getIndexFields(indexNbr);

		// There is one slot per dgtset1 field, and an argument that is null leaves its slot null.
		// The member type is keyed by its decimal string, so type 2 becomes makeKey("2").
		DBKey[] dstGrpDtlKeys = new DBKey[3];
		if (dstGrpGrp != null) {
			dstGrpDtlKeys[DSTGRPGRP] = dgtset1Fields[DSTGRPGRP].makeKey(dstGrpGrp);
		}
		if (dstGrp != null) {
			dstGrpDtlKeys[DSTGRP] = dgtset1Fields[DSTGRP].makeKey(dstGrp);
		}
		if (type != null) {
			dstGrpDtlKeys[TYPE] = dgtset1Fields[TYPE].makeKey(type.toString());
		}
		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("getDistGroupDetails(): keys: [")
					.append(StdParm.DistGroupName.id).append("=").append(dstGrpGrp)
					.append(", ")
					.append(StdParm.DistributionGroup.id).append("=").append(dstGrp)
					.append(", ")
					.append(StdParm.DistGroupType.id).append("=").append(type!=null?type.toString():null)
					.append("]");
			log.debug(logStr);
		}

		// firstRange returns the first record for the keys, and nextRange on the same index
		// continues until it returns null; with no match the loop never runs and an empty list is
		// returned.
		DBRecord d_record = m_dstGrpDtlFile.firstRange(indexNbr, dstGrpDtlKeys);
		while (d_record != null) {
			DistGroupDetailData distGrp = getDistGroupDetailFromRecord(d_record);
			resultList.add(distGrp);
			d_record = m_dstGrpDtlFile.nextRange(indexNbr);
		}
		return resultList;
	}


	/**
	 * Open the distribution group detail db file.
	 * @return dbfile
	 */
	private DBFile openDstGrpDtlFile(int lockType) {
		// lockType passes straight through; the callers here pass 0 for reads and 4 for writes.
		return TransactionController.getFile("dstgrpdtl", lockType);
	}

	/**
	 * Helper methods to pull fields out of distribution group detail record
	 */
	private String getStrField(int fldNumber, DBRecord record) {
		// Trims the text that getString returns, so surrounding spaces never reach the data
		// object.
		return m_dstGrpDtlFile.getField(fldNumber).getString(record, 0).trim();
	}

	private Integer getIntField(int fldNumber, DBRecord record) {
		// Parses the trimmed text as a decimal integer, so " 3 " becomes 3; blank or non-numeric
		// stored text throws NumberFormatException out of the read loop.
		return new Integer(m_dstGrpDtlFile.getField(fldNumber).getString(record, 0).trim());
	}

	/**
	 * Take a dbrecord and populate a DistGroupDetailData object
	 * then return that data object
	 */
	private DistGroupDetailData getDistGroupDetailFromRecord(DBRecord record) {
		DistGroupDetailDataImpl dstGrpDtl = new DistGroupDetailDataImpl();

		dstGrpDtl.setDistGroupListName(this.getStrField(DSTGRPGRP, record));
		dstGrpDtl.setMemberName(this.getStrField(DSTGRP, record));
		dstGrpDtl.setMemberType(this.getIntField(TYPE, record));

		return dstGrpDtl;
	}

	private DBRecord getRecordFromDstGrpDtlData(DistGroupDetailData dstGrpDtl) {
		// Builds an unsaved record from the currently open file, which is why the file must be
		// opened first. The member type is written with putValue, whereas the key built on reads
		// uses its string form.
		DBRecord record = m_dstGrpDtlFile.newRecord();
		DBField[] fields = m_dstGrpDtlFile.getFields();

		fields[DSTGRPGRP].putString(record, 0, dstGrpDtl.getDistGroupListName());
		fields[DSTGRP].putString(record, 0, dstGrpDtl.getMemberName());
		fields[TYPE].putValue(record, 0, dstGrpDtl.getMemberType());

		return record;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO#addDistGroupDetail(com.lorrovia.ios.jobs.report.DistGroupDetailData)
	 */
	public void addDistGroupDetail(DistGroupDetailData _keyData) {
		m_dstGrpDtlFile = null;

		try {
			m_dstGrpDtlFile = openDstGrpDtlFile(4);
			DBRecord d_record = getRecordFromDstGrpDtlData(_keyData);
			if (log.isDebugEnabled()) {
				StringBuffer logStr = new StringBuffer();
				logStr.append("addDistGroupDetail(): keys: [")
						.append(StdParm.DistGroupName.id).append("=").append(_keyData.getDistGroupListName())
						.append(", ")
						.append(StdParm.DistListName.id).append("=").append(_keyData.getMemberName())
						.append(", ")
						.append(StdParm.DistGroupType.id).append("=").append(_keyData.getMemberType())
						.append("]");
				log.debug(logStr);
			}

			// A duplicate key surfaces as OPFDuplicateElementException, which is reported below as
			// DBWriteException with the three key values attached.
			m_dstGrpDtlFile.insert(d_record);
		}
		catch(IOException ie) {
			// Any IOException from opening the file or from the insert is rethrown as
			// DBAccessException.
			throw new DBAccessException("DSTGRP", "DistGroupDetailDAOImpl:addDistGroupDetail():unable to open file.");
		}
		catch (OPFDuplicateElementException opf) {
			DBWriteException dbw = new DBWriteException("DSTGRPDTL", "DistGroupDetailDAOImpl:addDistGroupDetail():duplicate dstGrpDtl record.");
			dbw.addProperty(StdParm.DistGroupName.id, _keyData.getDistGroupListName());
			dbw.addProperty(StdParm.DistListName.id, _keyData.getMemberName());
			// The member type may be null here, so it is converted to a string only when present.
			dbw.addProperty(StdParm.DistGroupType.id, _keyData.getMemberType()!=null ? _keyData.getMemberType().toString() : null);

			throw dbw;
		}
	}

	/**
	 * Delete a single distribution group detail record
	 *
	 * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO#deleteDistGroupDetail(com.lorrovia.ios.jobs.report.DistGroupDetailData)
	 */
	public void deleteDistGroupDetail(DistGroupDetailData _keyData) {
		m_dstGrpDtlFile = null;
		m_dstGrpDtlFile = openDstGrpDtlFile(4);

		// first find the desired record to be deleted
		int indexNbr = m_dstGrpDtlFile.getIndexNbr("DGTSET1");
		DBField[] idxFields = m_dstGrpDtlFile.getIndexFields(indexNbr);
		DBKey[] keys = new DBKey[3];

		// All three keys are required; a null member type throws NullPointerException at toString
		// before any search is made.
		keys[DSTGRPGRP] = idxFields[DSTGRPGRP].makeKey(_keyData.getDistGroupListName());
		keys[DSTGRP] = idxFields[DSTGRP].makeKey(_keyData.getMemberName());
		keys[TYPE] = idxFields[TYPE].makeKey(_keyData.getMemberType().toString());

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("deleteDistGroupDetail(): keys: [")
				.append(StdParm.DistGroupName.id).append("=").append(_keyData.getDistGroupListName())
				.append(", ")
				.append(StdParm.GroupMemberName.id).append("=").append(_keyData.getMemberName())
				.append(", ")
				.append(StdParm.GroupMemberType.id).append("=").append(_keyData.getMemberType().toString())
				.append("]");
			log.debug(logStr);
		}
		// findAndLock looks for the exact record first, so a missing one raises
		// RecordNotFoundException instead of reaching delete.
		DBRecord dbRecord = m_dstGrpDtlFile.findAndLock(indexNbr, keys);

		// a missing record is treated as an error
		if (dbRecord == null) {
			RecordNotFoundException rnfe = new RecordNotFoundException("DSTGRPDTL",
			        "deleteDistGroupDetail(): Record not found: find returned null.");
			rnfe.addProperty(StdParm.DistGroupName.id, _keyData.getDistGroupListName());
			rnfe.addProperty(StdParm.GroupMemberName.id, _keyData.getMemberName());
			rnfe.addProperty(StdParm.GroupMemberType.id, _keyData.getMemberType().toString());

			throw rnfe;
		}

		// pass same keys on to delete
		m_dstGrpDtlFile.delete(indexNbr, keys);
	}

	/**
	 * Deletes all DISTGROUPDTL records that have the given member name
	 * and member type.
	 *
	 * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO#deleteAllDetailsByMember(com.lorrovia.ios.jobs.report.DistGroupDetailData)
	 */
	public void deleteAllDetailsByMember(DistGroupDetailData _distList) {
		m_dstGrpDtlFile = null;
		String distGroup = _distList.getMemberName();
		String dtlType = _distList.getMemberType().toString();

		m_dstGrpDtlFile = openDstGrpDtlFile(4);
		// Uses DGTSET2, whose first two fields take the member name and type; the group list name
		// is not part of this key. The member type must be non-null, or the toString call above
		// fails.
		int indexNbr = m_dstGrpDtlFile.getIndexNbr("DGTSET2");
		DBField[] dgtset2Fields = m_dstGrpDtlFile.getIndexFields(indexNbr);

		DBKey[] dstGrpDtlKeys = new DBKey[2];
		dstGrpDtlKeys[0] = dgtset2Fields[0].makeKey(distGroup);
		dstGrpDtlKeys[1] = dgtset2Fields[1].makeKey(dtlType);

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("deleteAllDetailsForList(): keys: [")
			        .append(StdParm.DistGroupName.id).append("=").append(distGroup)
			        .append(", ")
			        .append(StdParm.DistGroupType.id).append("=").append(dtlType)
			        .append("]");
			log.debug(logStr);
		}

		m_dstGrpDtlFile.delete(indexNbr, dstGrpDtlKeys);
	}

	/**
	 * Deletes all distribution group detail records where this group is listed
	 * as a parent detail.
	 *
	 * @see com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO#deleteAllDetailsByGroup(java.lang.String)
	 */
	public void deleteAllDetailsByGroup(String _groupName) {
		m_dstGrpDtlFile = null;
		m_dstGrpDtlFile = openDstGrpDtlFile(4);

		int indexNbr = m_dstGrpDtlFile.getIndexNbr("DGTSET1");
		DBField[] idxFields = m_dstGrpDtlFile.getIndexFields(indexNbr);
		// Only the first dgtset1 field is keyed, reusing DSTGRPGRP (0) as the slot, so the delete
		// matches on the group list name alone.
		DBKey[] keys = new DBKey[1];

		keys[DSTGRPGRP] = idxFields[DSTGRPGRP].makeKey(_groupName);

		if (log.isDebugEnabled()) {
			StringBuffer logStr = new StringBuffer();
			logStr.append("deleteAllDetailsForGroupOfLists(): keys: [")
				.append(StdParm.DistGroupName.id).append("=").append(_groupName)
				.append("]");
			log.debug(logStr.toString());
		}
		// Unlike deleteDistGroupDetail, no existence check comes before this delete.
		m_dstGrpDtlFile.delete(indexNbr, keys);
	}
}
