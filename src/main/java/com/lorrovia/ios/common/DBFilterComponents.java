package com.lorrovia.ios.common;

/**
 * This class will hold the two component neccessary for a database filter:
 * the filter string itself (with question marks denoting unknwon values) and a
 * array of unknown values.
 * 
 *
 */
public class DBFilterComponents
{

// private Attributes
	private String 		dbFilterString;
	/**
	 * The array is stored as given, without a copy, so the caller still shares it.
	 */
	private String[]	dbFilterValues;

// Constructors	
	public DBFilterComponents(String dbFilterString, String[] dbFilterValues)
	{
		this.dbFilterString = dbFilterString;
		this.dbFilterValues = dbFilterValues;
	}
	
// Methods
	public String getFilterString()
	{
		return dbFilterString;
	}
	
	public String[] getFilterValues()
	{
		// Returns the stored array itself, so changes a caller makes show through this object.
		return dbFilterValues;
	}
}
