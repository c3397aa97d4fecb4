package com.lorrovia.ios.dig.dict;

/**
 * IndexFieldInfo contains information specific to a field within an index
 */
public final
class IndexFieldInfo
{
   /**
    * A WhatString variable containing RCS revision number and
    * source file name information for document identification purposes.
    */
   public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/IndexFieldInfo.java,v 1.1.4.4 2009/04/02 03:35:03 cbrown Exp $;";

   private String 	name;
   private FieldInfo 	fieldInfo;
   private int 		fldNbr;
   private boolean 	isDesc;


	/**
	 * Constructor to create an IndexFieldInfo instance
	 *
	 * @param fieldInfo reference to FieldInfo object
	 * @param fldNbr order the field occurs in the index
	 * @param isDesc boolean value indicating that the order for sorting this field in the index is ascending or descending
	 *
	 */
	public IndexFieldInfo(FieldInfo fieldInfo, int fldNbr, boolean isDesc)
	{
		// fieldInfo must not be null. The name is copied from it once, here.
		this.name = fieldInfo.getName();
		this.fieldInfo = fieldInfo;
		this.fldNbr = fldNbr;
		this.isDesc = isDesc;
	}

	
	/**
	 * Gets the field name
	 *
	 * @return The name value
	 */
	public String getName()
	{
		return name;
	}

	
	/**
	 * Gets the field object
	 *
	 * @return The fieldInfo value
	 */
	public FieldInfo getFieldInfo()
	{
		return fieldInfo;
	}

	
	/**
	 * Gets the index field number
	 *
	 * @return The indexFldNbr value
	 */
	public int getIndexFldNbr()
	{
		// This is the position given by the caller, which is not the field's own number from
		// FieldInfo.getNumber().
		return fldNbr;
	}

	
	/**
	 * Gets the descending value
	 *
	 * @return boolean value indicating if the order for sorting this field in the index is ascending or descending
	 */
	public boolean isDesc()
	{
		return isDesc;
	}
}
