package com.lorrovia.ios.search.deploy;

import java.util.HashMap;
import java.util.Map;

/**
 * A record of table data identified by a primary key.
 * 
 */
public class TableDataRecord {
	/**
	 * Map of field/value combinations. The keys of the field values will be the
	 * field names and the values will be the values.
	 */
	private Map<String, String> m_fieldData;
	
	/**
	 * The key data of this table.
	 */
	private String m_keyData;

	/**
	 * Constructor.
	 */
	public TableDataRecord() {
		m_fieldData = new HashMap<String, String>();
	}

	/**
	 * Adds a field value to this table record.
	 * 
	 * @param key The name of the given field
	 * @param value The value of the field
	 */
	public void addFieldValue(final String key, final String value) {
		// A repeated field name replaces the earlier value. HashMap also accepts null names and
		// null values.
		m_fieldData.put(key, value);
	}
	
	/**
	 * Sets the m_keyData field.
	 * @param keyData keyData
	 */
	public void addKeyData(final String keyData) {
		// Despite the name, this replaces any earlier key data rather than adding to it.
		m_keyData = keyData;
	}
	
	/**
	 * This record's value map.
	 * 
	 * @return the map of field names to their values.
	 */
	public Map<String, String> getFieldData() {
		// Returns the live map, not a copy, so changes a caller makes alter this record.
		return m_fieldData;
	}
	
	/**
	 * Returns this record's key data.
	 * 
	 * @return the key data.
	 */
	public String getKeyData() {
		return m_keyData;
	}
	
}
