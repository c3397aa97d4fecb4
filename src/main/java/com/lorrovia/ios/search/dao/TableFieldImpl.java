/*
 * Holds one name and value pair, created by TableRecordImpl.addField for each added field and only
 * read after construction.
 */
package com.lorrovia.ios.search.dao;

/**
 * Represents a field in the database.
 * 
 *@see TableRecord
 */
public class TableFieldImpl implements TableField {
	public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/dao/Attic/TableFieldImpl.java,v 1.1.2.1 2009/01/11 19:22:33 rroe Exp $";

	/**
	 * The value may be null, as GenericDAOImpl adds null for a field absent from the dictionary.
	 */
	public TableFieldImpl(String _fieldName, Object _fieldValue) {
		m_name = _fieldName;
		m_value = _fieldValue;
	}

	/**
	 * @see TableField#getName()
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @see TableField#getValue()
	 */
	public Object getValue() {
		return m_value;
	}

	private String m_name;
	private Object m_value;
}
