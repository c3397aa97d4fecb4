package com.lorrovia.ios.dig.dict;

/**
 * Index contains index information for a dictionary file.
 */
public
class Index
{
	/**
	 * A WhatString variable containing RCS revision number and
	 * source file name information for document identification purposes.
	 */
	public final static String WhatStr =
				"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/Index.java,v 1.3.2.1.2.1 2009/03/30 08:11:02 cbrown Exp $;";

	private String			name;
	private int 			number;
	private String[]		fieldNames;
	private FieldInfo[] 	fieldInfos;
	private IndexFieldInfo	indexFieldInfos[];

	/**
	* Constructor to create an Index instance.
	*
	* @param name name of the index
	* @param number index number
	*/
	Index(String name, int number)
	{
		this.name = name;
		this.number = number;
	}

	public String getName()
	{
		return name;
	}

	public int getNumber()
	{
		return number;
	}

	/**
	 * Gets the names of the fields that constitute the index.  These are the names
	 * that are used to create/access data in that field, not the display names.
	 * <p>
	 * @return an array of field names
	 */
	public String[] getFieldNames()
	{
		// Null until setIndexFieldInfos is called.
		return fieldNames;
	}

	void setIndexFieldInfos(IndexFieldInfo[] indexFieldInfos)
	{
		this.indexFieldInfos = indexFieldInfos;
		// All three arrays share one length and order, so entry i of each comes from
		// indexFieldInfos[i].
		this.fieldInfos = new FieldInfo[indexFieldInfos.length];
		this.fieldNames = new String[indexFieldInfos.length];
		for (int i = 0; i < indexFieldInfos.length; i++)
		{
			fieldInfos[i] = indexFieldInfos[i].getFieldInfo();
			fieldNames[i] = indexFieldInfos[i].getName();
		}
	}

	/**
	 * Gets an array of FieldInfo objects that constitute this index.
	 *
	 * @return array of FieldInfo objects  that define the fields in this index
	 */
	public FieldInfo[] getFieldInfos()
	{
		return fieldInfos;
	}

	/**
	 * get an array of IndexFieldInfo objects that describe all of the fields in
	 * an index.
	 *
	 * @return IndexFieldInfo[]
	 *
	 */
	public IndexFieldInfo[] getIndexFieldInfos()
	{
		return indexFieldInfos;
	}
}
