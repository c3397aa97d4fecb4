/*
 * Reads one table row through a data service: the nested Builder checks and packs a dao, field
 * names and key values into a request map, and find sends that map through the dao and parses the
 * comma-separated reply. The reply's first line is the header of column names, and only the row
 * after it becomes the returned name-to-value map.
 */
package com.lorrovia.ios.search;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.supercsv.io.CsvMapReader;
import org.supercsv.prefs.CsvPreference;

public class TableRowData {

	private static final Log LOG = LogFactory.getLog(TableRowData.class);

	private TableRowDao m_dao;

	private Map<String, String> m_inputData;

	private TableRowData(Builder builder) {
		m_dao = builder.m_dao;
		m_inputData = builder.m_inputData;
	}

	/**
	 * Every call makes a new data service call with the same input map, and no result is kept
	 * between calls.
	 */
	public Map<String, String> find() {

		if (LOG.isDebugEnabled()) {
			LOG.debug("entering find");
		}

		String commaSeparatedResult = m_dao.makeDataServiceCall(m_inputData);

		if (LOG.isDebugEnabled()) {
			LOG.debug("data service call result:");
			LOG.debug(commaSeparatedResult);
		}

		return parseResultStringIntoMap(commaSeparatedResult);
	}

	private Map<String, String> parseResultStringIntoMap(
			String commaSeparatedResult) {

		Map<String, String> result = new HashMap<String, String>();
		StringReader stringReader = new StringReader(commaSeparatedResult);
		CsvPreference significantCharacters = new CsvPreference.Builder(
				'\"',
				',',
				"").build();
		CsvMapReader csvReader = new CsvMapReader(
				stringReader,
				significantCharacters);
		try {
			String[] header = csvReader.getHeader(false);
			if (LOG.isDebugEnabled()) {
				logHeaderValues(header);
			}
			// Only the row after the header is read, keyed by the header names. For example, a
			// header of NAME,CITY followed by A1,B2 yields {NAME=A1, CITY=B2}, and any later rows
			// are ignored.
			result = csvReader.read(header);
		}
		catch (IOException e) {
			throw new HitProcessingException(
					"error using SuperCSV package to read data service result",
					e);
		}

		return result;
	}

	private void logHeaderValues(String[] header) {

		LOG.debug("data service result header:");
		LOG.debug(StringUtils.join(header, ','));
	}

	static class Builder {

		private TableRowDao m_dao;

		private String m_fieldsToRead;

		private Map<String, String> m_keyValues;

		private Map<String, String> m_inputData;

		private static final String FIELD_NAMES_KEY = "FIELD";

		private Builder() {

		}

		static Builder newBuilder() {
			return new Builder();
		}

		Builder setDao(TableRowDao dao) {
			m_dao = dao;
			return this;
		}

		Builder setFieldsToRead(Collection<String> fieldsToRead) {
			m_fieldsToRead = convertNamesCollectionToNamesString(fieldsToRead);
			return this;
		}

		Builder setKeyValues(String[] keyValues) {
			m_keyValues = convertKeysArrayToKeysMap(keyValues);
			return this;
		}

		/**
		 * Replaces any map stored by setKeyValues with K1 alone, so the key setter called last
		 * wins.
		 */
		Builder setL_IndexKeyValue(String value) {
			m_keyValues = new HashMap<String, String>(1);
			m_keyValues.put("K1", value);
			return this;
		}

		/**
		 * The checks run in the order dao, fields, keys, so the first missing piece names the
		 * exception.
		 */
		private void validate() {
			if (!validateDao()) {
				throw new IllegalStateException("dao is required.");
			}
			if (!validateFieldsToRead()) {
				throw new IllegalStateException("fieldsToRead is required.");
			}
			if (!validateKeyValues()) {
				throw new IllegalStateException("keyValues is required.");
			}
		}

		private boolean validateDao() {
			if (m_dao == null) {
				return false;
			}

			return true;
		}

		private boolean validateFieldsToRead() {
			if (StringUtils.isEmpty(m_fieldsToRead)) {
				return false;
			}

			return true;
		}

		private boolean validateKeyValues() {
			if (m_keyValues == null) {
				return false;
			}
			if (m_keyValues.isEmpty()) {
				return false;
			}

			return true;
		}

		private String convertNamesCollectionToNamesString(
				Collection<String> fieldNames) {
			final char FIELD_SEPARATOR = ';';
			StringBuilder resultBuilder = new StringBuilder();
			for (String fieldName : fieldNames) {
				resultBuilder.append(fieldName);
				resultBuilder.append(FIELD_SEPARATOR);
			}
			// Strips the separator after the last name: NAME and CITY give NAME;CITY; and then
			// NAME;CITY. At least one name is needed, since the length minus one is otherwise
			// negative.
			return resultBuilder.substring(0, resultBuilder.length() - 1);
		}

		private Map<String, String> convertKeysArrayToKeysMap(String[] keyValues) {
			Map<String, String> keyValuesMap = new HashMap<String, String>();
			for (int i = 0; i < keyValues.length; i++) {
				// Keys are numbered from 1 by array position: {10, A} becomes K1=10 and K2=A.
				String key = "K" + (i + 1);
				keyValuesMap.put(key, keyValues[i]);
			}
			return keyValuesMap;
		}

		TableRowData build() {
			// Validation runs before the map is built, so an incomplete builder throws
			// IllegalStateException and no instance is made.
			validate();
			createInputDataMap();
			return new TableRowData(this);
		}

		private void createInputDataMap() {
			m_inputData = new HashMap<String, String>();
			// FIELD cannot collide with the K-numbered keys added next, giving for example
			// {FIELD=NAME;CITY, K1=10, K2=A}.
			m_inputData.put(FIELD_NAMES_KEY, m_fieldsToRead);
			m_inputData.putAll(m_keyValues);
		}
	}

}
