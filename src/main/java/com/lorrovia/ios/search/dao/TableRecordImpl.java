package com.lorrovia.ios.search.dao;

import com.lorrovia.ios.search.deploy.TableElementDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation of a Table Record.
 * 
 * @see TableRecord
 */
public class TableRecordImpl implements TableRecord, Serializable {

	private static final long serialVersionUID = 1L;

	public TableRecordImpl(TableElementDefinition _definition, String _fileName) {
		m_definition = _definition;
		// This holds the table name returned by getTableName.
		m_tableRecord = _fileName;
		m_content = new ArrayList<Object>();
		m_fieldList = new ArrayList<TableField>();
		m_fields = new HashMap<String, TableField>();
	}

	/**
	 * @see TableRecord#getContent()
	 */
	public String getContent() {
		StringBuffer sb = new StringBuffer();
		for (Object fieldValue : m_content) {
			// Each value is followed by one space. Values "X" and "12" give "X 12 ", trailing
			// space included.
			sb.append(fieldValue.toString() + " ");
		}

		return sb.toString();
	}

	/**
	 * @see TableRecord#getFields()
	 */
	public List<TableField> getFields() {
		return m_fieldList;
	}

	/**
	 * @see TableRecord#getKeyFields()
	 */
	public String getKeyFields() {
		return m_keyFields;
	}

	/**
	 * @see TableRecord#getElementDefinition()
	 */
	public TableElementDefinition getElementDefinition() {
		return m_definition;
	}

	/**
	 * @see TableRecord#getTableName()
	 */
	public String getTableName() {
		return m_tableRecord;
	}

	/**
	 * adds a field to the documentation doc
	 * 
	 * @param _fieldName
	 * @param _fieldValue
	 */
	public void addField(String _fieldName, Object _fieldValue) {
		TableFieldImpl field = new TableFieldImpl(_fieldName, _fieldValue);
		// The map keeps only the last field for a repeated name. The list and content keep every
		// added field in insertion order, as relation lookups can add the same name several times.
		m_fields.put(_fieldName, field);
		m_fieldList.add(field);
		m_content.add(_fieldValue);
	}

	/**
	 * set the key fields for the documentation doc
	 * 
	 * @param _keyFields
	 */
	public void setKeyFields(String _keyFields) {
		m_keyFields = _keyFields;
	}

	private Map<String, TableField> m_fields;
	private List<TableField> m_fieldList;
	private List<Object> m_content;
	private String m_keyFields;
	private TableElementDefinition m_definition;
	private String m_tableRecord;
}
