package com.lorrovia.ios.fileview;

/**
 * Represents a field that is part of an LDD index.
 */
class FileIndexField
{
	private String name;
	private boolean isDescending;

	/**
	 * Fixed at construction. isDesc marks a descending key field.
	 */
	public FileIndexField(String name, boolean isDesc)
	{
		this.name               = name;
		this.isDescending   = isDesc;
	}

	public String getName()
	{
		return this.name;
	}

	public boolean getIsDesc()
	{
		return this.isDescending;
	}
}
