package com.lorrovia.ios.search.dao;

/**
 * A field in a table
 * 
 *@see TableRecord
 */
public interface TableField {
	/**
	 * Gets the name of the field
	 * 
	 * @return
	 */
	String getName();

	/**
	 * Gets the value of the field
	 * 
	 * @return
	 */
	Object getValue();
}
