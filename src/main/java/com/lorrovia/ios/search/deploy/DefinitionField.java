package com.lorrovia.ios.search.deploy;

import java.io.Serializable;

/**
 * DefinitionField represents a field in an indexable's definition document.
 * This distinguishes them from fields returned from queries.
 * 
 */
public interface DefinitionField extends Serializable {
	/**
	 * version id
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/DefinitionField.java,v 1.1.2.3 2009/05/01 18:41:54 devone Exp $";

	/**
	 * @return the name of the field as it exists in the data repository's
	 *         definition
	 */
	public String getName();

	/**
	 * @return the display label associated with the field
	 */
	public String getLabel();

	/**
	 * @return the actual column name from the source DB
	 */
	public String getDBFieldName();
}
