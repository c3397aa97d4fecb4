package com.lorrovia.ios.search.dao;

import com.lorrovia.ios.search.deploy.TableElementDefinition;

import java.util.List;

/**
 * interface for records to be indexed
 * 
 *@see TableField
 */
public interface TableRecord {

	/**
	 * @return the content of the documentation
	 */
	public String getContent();

	/**
	 * @return a collection of the Fields from the Table Record. By convention
	 *         the fields will be organized so that the key for the record uses
	 *         the first fields in the collection.
	 */
	public List<TableField> getFields();

	/**
	 * Gets the concatenated string of key fields
	 * 
	 * @return the concatenated key fields; <code>null</code> if not supported
	 */
	public String getKeyFields();

	/**
	 * @return the element definition for the table record
	 */
	public TableElementDefinition getElementDefinition();

	/**
	 * 
	 * @return the table name for the table record
	 */
	public String getTableName();
}
