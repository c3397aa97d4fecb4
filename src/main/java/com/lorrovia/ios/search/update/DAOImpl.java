/*
 * Reads one record from a table by primary key and returns the named fields as strings. The
 * constructor opens the table file, loads the data area's dictionary and file info, and builds an
 * optional filter from the definition. findRecord resolves each return field as a relation lookup
 * (name.field), a concatenation (a:b:c) or a plain field. When a filter hides the record, a second
 * unfiltered find tells a deleted record apart from a filtered one.
 */
package com.lorrovia.ios.search.update;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.EvalRecord;
import com.lorrovia.rdtech.repository.dictionary.DictFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileField;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DAOImpl implements DAO {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/update/Attic/DAOImpl.java,v 1.1.2.2 2010/02/01 21:24:28 jdoe Exp $";

  private static final Log s_log = LogFactory.getLog(DAOImpl.class);

  /**
   * A field of this type is read through its raw database field in getFieldValueAsString. Any
   * other type is read through EvalRecord.
   */
  private static final int DB_FIELD_TYPE = 1;

  private static final String RELATED_FIELD_SEPARATOR = ".";

  private static final String CONCAT_FIELD_SEPARATOR = ":";

  private DBFile m_file;

  private Dictionary m_dictionary;

  private FileInfo m_fileInfo;

  private DictFile m_rawDictionaryFile;

  /**
   * Stays null unless the definition supplies a non-blank filter string.
   */
  private DBFilter m_filter = null;

  /**
   * Constructs a file instance configured to access the specified table in the specified dictionary.
   * 
   * @throws Exception
   */
  DAOImpl(TableDefinition definition) throws Exception {
    String dataAreaName = definition.getDataArea();
    String tableName = definition.getTableName();

    m_file = TransactionController.getFile(tableName, 0);
    m_dictionary = Dictionary.getDictionary(dataAreaName);
    m_fileInfo = m_dictionary.getFileInfo(tableName);
    // The raw dictionary file is looked up by the table's file number. It maps dictionary field
    // numbers to the file's DB field numbers.
    m_rawDictionaryFile = TransactionController.getDictFile(m_fileInfo.getNumber());
    if (definition.getFilterBuilder() != null) {

      String filterStr = definition.getFilterBuilder().getFilterString();

      if (StringUtils.isNotBlank(filterStr)) {
        String[] filterParams = definition.getFilterBuilder().getParamValues();
        m_filter = m_file.getFilter(filterStr, filterParams);
      }
    }
  }

  public DAO.FindResult findRecord(String[] keys, String[] returnFields) {
    DBRecord record;
    // The lookup always uses the primary index, so the keys must match that index's fields in
    // order.
    int indexNumber = m_file.getPrimaryIndex();
    DBKey[] indexKeys = createKeysForIndex(indexNumber, keys);

    if (m_filter != null) {
      // need to make sure the record does not get filtered
      record = m_file.firstRange(indexNumber, indexKeys, m_filter);
    }
    else {
      // Without a filter a plain keyed find is enough.
      record = m_file.find(indexNumber, indexKeys);
    }

    boolean wasDeleted = false;
    SimpleDBRecord simpleRec;
    if (record != null) {
      simpleRec = new SimpleDBRecord();

      for (String returnField : returnFields) {
        // Is this a field on a related table?
        int relatedFieldSepIndex = returnField.indexOf(RELATED_FIELD_SEPARATOR);
        if (relatedFieldSepIndex != -1) {
          // Only the first '.' splits the name. For "rel.fld" this gives the relation "rel" and
          // the related field "fld".
          String relationName = returnField.substring(0, relatedFieldSepIndex);
          String relatedFieldName = returnField.substring(relatedFieldSepIndex + 1); // +1 to get
          // past the sep
          // Get the relation info
          Relation relation = m_fileInfo.getRelation(relationName);

          // Get the fields used in the related key
          String[] foreignKeyFields = relation.getFieldNames();
          // Open the foreign file
          DBFile relatedFile = TransactionController.getFile(relation.getFileName(), 0);

          int relationIndexNum = relation.getIndexNumber();
          DBField[] relatedKeyFields = relatedFile.getIndexFields(relationIndexNum);
          DBKey[] relatedKeys = new DBKey[relatedKeyFields.length];
          // get the keys we need to query for
          for (int i = 0; i < foreignKeyFields.length; i++) {
            FieldInfo fieldInfo = m_fileInfo.getFieldInfo(foreignKeyFields[i]);
            int fieldNum = fieldInfo.getNumber();
            // The value of the current record's foreign key field is reached by mapping the
            // dictionary field number to the raw field number and then to the DB field. It is
            // trimmed before being made into a key.
            String fieldValue = m_file.getField(m_rawDictionaryFile.getFields()[fieldNum].getFldNbr())
                .getString(record, 0).trim();
            relatedKeys[i] = relatedKeyFields[i].makeKey(fieldValue);
          }
          // find the first related value
          StringBuilder fieldValue = new StringBuilder();
          boolean isFirstRecord = true;
          // Every related record in the key range is read, and the values are joined with single
          // spaces. For example, values "A" and "B" give "A B", and no related records give an
          // empty string.
          for (DBRecord relatedRecord = relatedFile.firstRange(relationIndexNum, relatedKeys); relatedRecord != null; relatedRecord = relatedFile
              .nextRange(relationIndexNum)) {
            String value = relatedFile.getField(relatedFieldName).getString(relatedRecord, 0)
                .trim();
            if (isFirstRecord) {
              isFirstRecord = false;
            }
            else {
              fieldValue.append(" ");
            }
            fieldValue.append(value);
          }

          simpleRec.addField(returnField, fieldValue.toString());
        }
        // Is this a concatenation?
        else if (returnField.contains(CONCAT_FIELD_SEPARATOR)) {
          // get the value for each field
          EvalRecord evalRecord = EvalRecord.create(m_file, record);
          // The name is split on ':' and the values are appended with no separator. For "a:b",
          // values "x" and "y" give "xy". Each part must be a field of this table, or
          // getFieldValueAsString throws.
          String[] fields = returnField.split(CONCAT_FIELD_SEPARATOR);
          StringBuilder b = new StringBuilder();
          for (String field : fields) {
            String fieldValue = getFieldValueAsString(field, evalRecord);
            b.append(fieldValue);
          }

          simpleRec.addField(returnField, b.toString());
        }
        else {
          // This is a simple field

          EvalRecord evalRecord = EvalRecord.create(m_file, record);

          String fieldValue = getFieldValueAsString(returnField, evalRecord);

          simpleRec.addField(returnField, fieldValue);
        }
      }
    }
    else {
      simpleRec = null;
      // if the filter is not null then this may be due to a delete of the record.
      if (m_filter != null) {

        // The record is looked up again without the filter. It counts as deleted only if it is
        // missing entirely; a record that exists but is filtered out gives wasDeleted false.
        record = m_file.find(indexNumber, indexKeys);

        wasDeleted = (record == null);
      }
    }

    // With no filter, a missing record returns neither found nor deleted.
    return new DAO.FindResult(simpleRec, wasDeleted);
  }

  private DBKey[] createKeysForIndex(int indexNumber, String[] keys) {
    DBField[] indexFields = m_file.getIndexFields(indexNumber);
    // The number of keys must equal the number of index fields. For example, two keys against a
    // three-field index throw here.
    if (indexFields.length != keys.length) {
      throw new IllegalStateException("Key length doesn't match index: keys="
          + Arrays.toString(keys) + ", indexFieldLen=" + indexFields.length + ", indexNumber="
          + indexNumber);
    }
    DBKey[] indexKeys = new DBKey[indexFields.length];
    for (int i = 0; i < indexFields.length; i++) {
      indexKeys[i] = indexFields[i].makeKey(keys[i]);
    }
    return indexKeys;
  }

  private String getFieldValueAsString(String field, EvalRecord record) {
    FieldInfo fieldInfo = m_fileInfo.getFieldInfo(field);

    // An unknown field name throws instead of returning a value, which stops the whole findRecord
    // call.
    if (fieldInfo == null) {
      throw new IllegalArgumentException("field does not exist: field=" + field + ", file="
          + m_fileInfo.getName());
    }

    if (fieldInfo.getFieldType() == DB_FIELD_TYPE) {
      DictFileField dictField = m_rawDictionaryFile.getFields()[fieldInfo.getNumber()];

      DBField dbField = m_file.getField(dictField.getFldNbr());

      // The raw string is returned untrimmed, unlike the related-field values, which are trimmed.
      return dbField.getString(record.getDBRecord(), 0);
    }
    else// expose field
    {
      Object value = record.getFieldValue(fieldInfo.getNumber(), 0);

      return value.toString();
    }

  }
}
