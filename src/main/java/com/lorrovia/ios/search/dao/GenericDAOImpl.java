package com.lorrovia.ios.search.dao;

import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.FilterBuilder;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.db.api.EvalSet;
import com.lorrovia.rdtech.repository.dictionary.DictFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileField;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class gets records from the file system and returns them as
 * TableRecords.
 * 
 * 
 * @see TableRecord
 */
public class GenericDAOImpl implements GenericDAO {

	private static final Log log = LogFactory.getLog(GenericDAOImpl.class);
	public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/dao/Attic/GenericDAOImpl.java,v 1.1.2.10 2009/08/04 16:19:52 jdoe Exp $";

	/**
	 * Opens the data area, table and dictionary information for the table
	 * definition passed in.
	 * 
	 * @param _rmid
	 * @param definition
	 */
	public GenericDAOImpl(String _rmid, TableDefinition definition) {
		if (log.isTraceEnabled())
			log.trace("Creating attachment DAO: definition="
					+ definition.getId() + ", dataArea="
					+ definition.getDataArea() + ", tableName="
					+ definition.getTableName() + ", indexName="
					+ definition.getIndexName() + ", user=" + _rmid);
		// The cache must exist before getFile is called below, since getFile checks it first.
		m_files = new HashMap<String, DBFile>();
		m_dataArea = definition.getDataArea();
		m_indexName = definition.getIndexName();
		m_tableName = definition.getTableName();
		m_elementDefinitions = definition.getElementDefinitions();
		m_filterBuilder = definition.getFilterBuilder();
		try {
			// The data area must be open before any table is opened from it. An IOException here
			// surfaces as an unchecked DBAccessException.
			m_dbDataArea = DBDataArea.open(m_dataArea, "", DBUser
					.makeUser(_rmid));
		} catch (IOException io) {
			throw new DBAccessException("", m_dataArea,
					"GenericDAOImpl:unable to find " + m_dataArea
							+ " data area.", io);
		}
		m_file = getFile(m_tableName);
		// A null or empty index name falls back to the table's primary index.
		if (m_indexName != null && !"".equals(m_indexName))
			m_indexNbr = m_file.getIndexNbr(m_indexName);
		else
			m_indexNbr = m_file.getPrimaryIndex();
		// getTableRecord reads these index fields in order to turn caller keys into DBKeys.
		m_indexFields = m_file.getIndexFields(m_indexNbr);
		// Grab the index definition from the dictionary
		try {
			Dictionary dictionary = Dictionary.getDictionary(m_dataArea);
			m_fileInfo = dictionary.getFileInfo(m_tableName);
			// The dict file is looked up by the dictionary file number. getField later indexes its
			// field array by dictionary field number for FT_DB fields.
			m_dictFile = dictionary.getDictFile(m_fileInfo.getNumber());
		} catch (DictionaryNotFoundException dnfe) {
			close();
			throw new ComponentNotFoundException("dictionary",
					"GenericDAOImpl:getTableRecords():dictionary for "
							+ m_dataArea + " is not found.", dnfe);
		} catch (FileInfoNotFoundException fnfe) {
			close();
			throw new ComponentNotFoundException("fileInfo",
					"GenericDAOImpl:getTableRecords():fileInfo for "
							+ m_tableName
							+ " is not found in dictionary for " + m_dataArea
							+ ".", fnfe);
		} catch (IOException ioe) {
			close();
			throw new ComponentNotFoundException("dictFile",
					"GenericDAOImpl:getTableRecords():fileInfo for "
							+ m_tableName
							+ " is not able to load definition for "
							+ m_dataArea + ".", ioe);
		}

		// This runs after m_file is set, because the filter is parsed against it. A null filter
		// means every record is read.
		m_DBFilter = makeDBFilter();
		if (log.isDebugEnabled())
			log.debug("DB Filter: "
					+ (m_DBFilter != null ? m_DBFilter.getOriginalFilterString()
							: m_DBFilter));
	}

	/**
	 * Gets a table from the dataArea passed into the constructor.
	 * 
	 * @param tableName
	 * @return
	 */
	private DBFile getFile(String tableName) {
		if (log.isTraceEnabled())
			log.trace("Getting file " + tableName);
		DBFile dbFile = null;
		// Each table is opened once and reused, including for relation lookups. close() closes
		// every cached file.
		if (m_files.get(tableName) != null)
			return m_files.get(tableName);

		try {
			dbFile = m_dbDataArea.openFile(tableName, 0, 0);
		} catch (IOException e) {
			throw new DBAccessException(tableName,
					"GenericDAOImpl:getFile(): unable to open table", e);
		}
		// A null open is turned into an exception, so the cache never holds null.
		if (dbFile == null)
			throw new DBAccessException(tableName,
					"GenericDAOImpl:getFile(): unable to open table, result is null");
		m_files.put(tableName, dbFile);
		return dbFile;
	}

	/**
	 * @see GenericDAO#getNextTableRecord()
	 */
	public List<TableRecord> getNextTableRecord() {
		List<TableRecord> tableRecords = null;
		// The first call opens the scan. Later calls advance it. Every call returns one
		// TableRecord per element definition, all for the same row.
		if (m_isFirstRecord) {
			tableRecords = getFirstTableRecord();
			m_isFirstRecord = false;
		} else {
			EvalRecord record = m_evalSet.nextEval();
			if (record != null) {
				tableRecords = createTableRecordFromDBRecord(record);
				tableRecords = addKeyStringToTableRecords(tableRecords, record);
			} else {
				if (log.isDebugEnabled())
					log.debug("No more records; closing DAO");
				// At the end of the scan the DAO closes itself and null is returned.
				close();
			}
		}

		return tableRecords;
	}

	/**
	 * get the first table record in the file
	 * 
	 */
	private List<TableRecord> getFirstTableRecord() {
		// The scan walks m_indexNbr in index order, restricted by m_DBFilter when one was built.
		m_evalSet = new EvalSet(m_file, m_indexNbr, null, -1, null, null,
				m_DBFilter, null);
		EvalRecord record = m_evalSet.firstEval();
		List<TableRecord> tableRecords = null;
		if (record != null) {
			tableRecords = createTableRecordFromDBRecord(record);

			tableRecords = addKeyStringToTableRecords(tableRecords, record);
		}

		return tableRecords;
	}

	/**
	 * create the DBFilter to be used when collecting records
	 * 
	 * @return
	 */
	private DBFilter makeDBFilter() {
		if (m_filterBuilder == null)
			return null;
		// An empty filter string is treated the same as having no filter builder.
		if (StringUtils.isEmpty(m_filterBuilder.getFilterString()))
			return null;
		return m_file.getFilter(m_filterBuilder.getFilterString(),
				m_filterBuilder.getParamValues());
	}

	/**
	 * adds the key string to the corresponding table records
	 * 
	 * @param tableRecords
	 *            the list of table records
	 * @param record
	 *            the eval record
	 * @return the list of table records with keys populated
	 */
	private List<TableRecord> addKeyStringToTableRecords(
			List<TableRecord> tableRecords, EvalRecord record) {
		// Every record of one row gets the same key string.
		List<TableRecord> returnRecords = new ArrayList<TableRecord>(
				tableRecords.size());
		String keyFieldString = getKeyFieldString(record);
		if (log.isDebugEnabled())
			log.debug("Adding key string: key=" + keyFieldString);
		for (TableRecord tableRecord : tableRecords) {
			// The cast holds because createTableRecordFromDBRecord only builds TableRecordImpl
			// instances.
			TableRecordImpl tableRecordImpl = (TableRecordImpl) tableRecord;
			tableRecordImpl.setKeyFields(keyFieldString);
			returnRecords.add(tableRecordImpl);
		}

		return returnRecords;
	}

	/**
	 * convert a DB record into a list of table records
	 * 
	 * @param record
	 * @return
	 */
	private List<TableRecord> createTableRecordFromDBRecord(EvalRecord record) {
		List<TableRecord> tableRecords = new ArrayList<TableRecord>(
				m_elementDefinitions.length);
		for (IndexableElementDefinition element : m_elementDefinitions) {
			// Every element definition must be a TableElementDefinition, or this cast throws.
			TableElementDefinition tableElem = (TableElementDefinition) element;
			List<DefinitionField> indexableFields = tableElem.getFields();
			TableRecordImpl tableRecord = new TableRecordImpl(tableElem,
					m_tableName);
			for (DefinitionField indexableField : indexableFields) {
				String fieldName = indexableField.getName();
				int relIndicatorIndex = fieldName.indexOf(".");
				int concatIndex = fieldName.indexOf(":");
				// Field names take three forms: "FIELD", "A:B" for concatenation and "REL.FIELD"
				// for a relation. A name starting with ":" or "." matches no branch and adds
				// nothing.
				if (relIndicatorIndex == -1 && concatIndex == -1) {
					// not a concatenated field or relation
					String fieldValue = getField(fieldName, record);
					tableRecord.addField(fieldName, fieldValue);
				} else if (concatIndex > 0) {
					// concatenated field
					String[] fieldsToConcat = fieldName.split(":");
					StringBuffer concatField = new StringBuffer();
					for (String field : fieldsToConcat) {
						relIndicatorIndex = field.indexOf(".");
						if (relIndicatorIndex == -1) {
							String fieldValue = getField(field, record);
							// Values are joined with one space. "A:B" with values "12" and "XY"
							// gives "12 XY", and a null value adds nothing.
							if (fieldValue != null)
								concatField.append(concatField.length() > 0 ? " " : "").append(fieldValue);
						} else {
							log
									.error("GenericDAOImpl:concatenate field is relation, cannot process "
											+ field);
						}
					}
					tableRecord.addField(fieldName, concatField.toString());
				} else if (relIndicatorIndex > 0) {
					// relation
					String relName = fieldName.substring(0, relIndicatorIndex);
					fieldName = fieldName.substring(relIndicatorIndex + 1);
					if (log.isDebugEnabled())
						log.debug("Getting relation info from " + relName
								+ " for field " + fieldName);
					for (int j = 0; j < m_fileInfo.getRelations().length; j++) {
						Relation relation = m_fileInfo.getRelations()[j];
						// Every relation whose name matches is followed, not just the first one.
						if (relName.equals(relation.getName())) {
							getRelationRecordValues(relation, record
									.getDBRecord(), tableRecord, fieldName);
						}
					}
				}
			}
			tableRecords.add(tableRecord);
		}
		return tableRecords;
	}

	/**
	 * Gets the string field value from the File
	 * 
	 * @param fieldName
	 * @param record
	 * @return
	 */
	private String getField(String fieldName, EvalRecord record) {
		// A field missing from the dictionary yields null rather than an exception.
		FieldInfo fieldInfo = m_fileInfo.getFieldInfo(fieldName);
		if (fieldInfo == null) {
			log.error("GenericDAOImpl:field does not exist in table "
					+ m_fileInfo.getName() + ": " + fieldName);

			return null;
		}

		// FT_DB fields are read through the DBField mapped from the dict file. All other fields
		// use the first value from the EvalRecord. Neither path trims.
		if ("FT_DB".equals(fieldInfo.getFieldTypeName())) {
			DictFileField df = m_dictFile.getFields()[fieldInfo.getNumber()];
			DBField field = m_file.getField(df.getFldNbr());

			return field.getString(record.getDBRecord(), 0);
		}
		Object[] objects = record.getFieldValue(fieldInfo.getNumber());

		return objects[0].toString();
	}

	/**
	 * Gets the relation record's value so we can get the parent records
	 * searchable fields
	 * 
	 * @param relation
	 * @param parentRecord
	 * @param tableRecord
	 * @param fieldName
	 */
	private void getRelationRecordValues(Relation relation,
			DBRecord parentRecord, TableRecordImpl tableRecord, String fieldName) {
		DBFile file = getFile(relation.getFileName());
		int indexNbr = file.getIndexNbr(relation.getFileInfo().getIndexName(
				relation.getIndexNumber()));
		// Keys are positional: the i-th relation field name supplies the i-th index field. Any
		// index fields beyond the relation's field count keep null keys, giving a partial-key
		// range.
		DBField[] keyFields = file.getIndexFields(indexNbr);
		DBKey[] keys = new DBKey[keyFields.length];

		String[] fieldsToIndex = relation.getFieldNames();
		String[] keyFieldValues = new String[fieldsToIndex.length];

		for (int i = 0; i < keyFieldValues.length; i++) {
			keyFieldValues[i] = getRecordRelationKeyValue(parentRecord,
					fieldsToIndex[i]);
			keys[i] = keyFields[i].makeKey(keyFieldValues[i]);
		}

		DBRecord record = file.firstRange(indexNbr, keys);
		// Each related row in the range adds its own field, all under one name. That name is the
		// related file name followed directly by the field name.
		while (record != null) {
			tableRecord.addField(relation.getFileName() + fieldName, file
					.getField(fieldName).getString(record, 0).trim());
			record = file.nextRange(indexNbr);
		}
	}

	/**
	 * gets the key value input String in relation passed in
	 * 
	 * @param record
	 * @param fieldForKey
	 * @return
	 */
	private String getRecordRelationKeyValue(DBRecord record, String fieldForKey) {
		String keyFieldValue = null;
		int periodIndex = fieldForKey.indexOf(".");
		// A plain name is read from the main table. A "REL.FIELD" name is resolved through another
		// relation of the main table, and may itself recurse into relations.
		if (periodIndex == -1) {
			FieldInfo fieldInfo = m_fileInfo.getFieldInfo(fieldForKey);
			keyFieldValue = getStringField(m_dictFile.getFields()[fieldInfo.getNumber()].getFldNbr(), record);
		} else {
			String relationName = fieldForKey.substring(0, periodIndex);
			String fieldIndexKey = fieldForKey.substring(periodIndex + 1);
			Relation relation = m_fileInfo.getRelation(relationName);
			keyFieldValue = getRelationFieldValueForIndex(relation,
					fieldIndexKey, record);
		}

		return keyFieldValue;
	}

	/**
	 * gets the value of a field in the first record of the related table
	 * 
	 * @param relation
	 * @param fieldIndexKey
	 * @param record
	 * @return the trimmed field value, or an empty string if there is no
	 *         related record
	 */
	private String getRelationFieldValueForIndex(Relation relation,
			String fieldIndexKey, DBRecord record) {
		String tableName = relation.getFileName();
		String indexName = relation.getFileInfo().getIndexName(
				relation.getIndexNumber());
		DBFile file = getFile(tableName);
		int indexNbr = file.getIndexNbr(indexName);
		DBField[] keyFields = file.getIndexFields(indexNbr);
		DBKey[] keys = new DBKey[keyFields.length];
		String[] keyFieldsToGet = relation.getFieldNames();
		for (int i = 0; i < keyFieldsToGet.length; i++) {
			String fieldValue = getRecordRelationKeyValue(record,
					keyFieldsToGet[i]);
			keys[i] = keyFields[i].makeKey(fieldValue);
		}
		// Only the first related row in the range is used. If there is none, the key value becomes
		// an empty string.
		DBRecord relationRecord = file.firstRange(indexNbr, keys);
		if (relationRecord != null)
			return file.getField(fieldIndexKey).getString(relationRecord, 0)
					.trim();

		return "";
	}

	/**
	 * builds the key field values of the record, separated by semicolons
	 * 
	 * @param record
	 * @return
	 */
	private String getKeyFieldString(EvalRecord record) {
		StringBuilder keyFieldString = new StringBuilder();
		// The key string uses the fields of the index this DAO reads, not necessarily the primary
		// index. Three key fields give "A;B;C".
		FieldInfo[] fields = m_fileInfo.getIndex(m_indexNbr).getFieldInfos();
		for (int i = 0; i < fields.length; i++) {
			if (i != 0)
				keyFieldString.append(";");
			// A field missing from the dictionary contributes "null" to the string.
			keyFieldString.append(getField(fields[i].getName(), record));
		}
		return keyFieldString.toString();
	}

	/**
	 * gets a string field value from the DB record passed in
	 * 
	 * @param fldNumber
	 * @param record
	 * @return
	 */
	private String getStringField(int fldNumber, DBRecord record) {
		// This always reads from the main table, so the record must come from m_file.
		return m_file.getField(fldNumber).getString(record, 0).trim();
	}

	/**
	 * Return the list of TableRecords for the record with the keys passed in,
	 * one TableRecord for each element definition.
	 * 
	 * @param _keys
	 *            the keys of the record to get
	 * @return the list of TableRecords for the record.
	 */

	public List<TableRecord> getTableRecord(String[] _keys) {
		if (log.isDebugEnabled())
			log.debug("Getting record: keys=" + ArrayUtils.toString(_keys));
		// _keys must hold at least one entry per index field, in index order.
		DBKey[] indexKeys = new DBKey[m_indexFields.length];
		for (int i = 0; i < m_indexFields.length; i++) {
			indexKeys[i] = m_indexFields[i].makeKey(_keys[i]);
		}
		DBRecord dbRecord = m_file.find(m_indexNbr, indexKeys);
		if (dbRecord == null)
			return null;
		// One EvalRecord is created lazily, then re-pointed at each found record.
		if (m_evalRecord == null)
			m_evalRecord = EvalRecord.create(m_file, dbRecord);
		else
			m_evalRecord.setDBRecord(dbRecord);
		List<TableRecord> tableRecords = null;
		if (m_evalRecord != null) {
			tableRecords = createTableRecordFromDBRecord(m_evalRecord);

			tableRecords = addKeyStringToTableRecords(tableRecords, m_evalRecord);
		}

		return tableRecords;
	}

	/**
	 * Close this DAO and free any resources associated with it
	 */

	public void close() {
		if (log.isTraceEnabled())
			log.trace("Closing DAO: dataArea=" + m_dataArea + ", tableName="
					+ m_tableName);
		// Nulling each resource after closing lets close() run more than once, as it does after
		// the scan ends.
		if (m_evalSet != null) {
			m_evalSet.close();
			m_evalSet = null;
		}

		Iterator<DBFile> files = m_files.values().iterator();
		while (files.hasNext()) {
			DBFile file = files.next();
			if (file != null) {
				file.close();
				file = null;
			}
		}
		// The cached files include m_file itself, so no table stays usable after close.
		m_files.clear();

		if (m_dbDataArea != null) {
			m_dbDataArea.close();
			m_dbDataArea = null;
		}
	}

	private boolean m_isFirstRecord = true;
	private FilterBuilder m_filterBuilder;
	private DBDataArea m_dbDataArea;
	private Map<String, DBFile> m_files;
	private DBFilter m_DBFilter;
	private DBFile m_file;
	private DictFile m_dictFile;
	private FileInfo m_fileInfo;
	private int m_indexNbr;
	private DBField[] m_indexFields;
	private String m_dataArea;
	private String m_indexName;
	private IndexableElementDefinition[] m_elementDefinitions;
	private EvalSet m_evalSet;
	private String m_tableName;
	private EvalRecord m_evalRecord;
}
