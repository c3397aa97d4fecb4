/*
 * Looks up a file's field definitions in the GEN dictionary and checks values against field
 * limits. The field array and list are static, so the constructor, getFileFields and
 * getFileFieldList all overwrite the same shared state, and getFieldSize searches whichever file
 * was loaded last. One of these loaders must run before getFieldSize or loadFieldInList. The three
 * check methods return true when a value fits and false when it is null, and they throw
 * FieldOverFlowException when it does not fit.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.FieldOverFlowException;
import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FieldSizeUtil
{
	private static final int INT8MAX = 255;
	private static final int INT16MAX = 65535;
	
	private static FileInfo 		m_fileInfo;
	private static Dictionary 		m_dictionary;
	private static List<FieldInfo> 	m_fieldList;
	private static FieldInfo[]		m_fields;
	
	public FieldSizeUtil(String _fileName)
	{
		loadDictionaryFileFields(_fileName);
	}
	
	/**
	 * Dictionary lookup failures are rethrown as ComponentNotFoundException, naming the component
	 * that could not be found.
	 */
	private static void loadDictionaryFileFields(String _fileName)
	{
		try
		{
			m_dictionary = Dictionary.getDictionary("GEN");
			m_fileInfo 	= m_dictionary.getFileInfo(_fileName);
			m_fields 	= m_fileInfo.getFieldInfos();
		}
		catch (DictionaryNotFoundException e)
		{
			throw (new ComponentNotFoundException("Dictionary", "FieldSizeUtil:FieldSizeUtil()" +
 					":could not find dictionary for GEN", e));
		}
		catch (FileInfoNotFoundException e)
		{
			throw (new ComponentNotFoundException("FileInfo", "FieldSizeUtil:FieldSizeUtil()" +
					":could not find file info for " + _fileName, e));
		}
	}
	
	public static void loadFieldInList()
	{
		m_fieldList = new ArrayList<FieldInfo>();
		for (FieldInfo field : m_fields)
		{
			m_fieldList.add(field);
		}
	}
	
	public static List<FieldInfo> getFileFieldList(String _fileName)
	{
		loadDictionaryFileFields(_fileName);
		loadFieldInList();
		return(m_fieldList);
	}
	
	public static FieldInfo[] getFileFields(String _fileName)
	{
		loadDictionaryFileFields(_fileName);
		return(m_fields);
	}
	
	/**
	 * Returns -1 when no field has the name; the match uses Objects.equals, so a null name matches
	 * a field whose name is null.
	 */
	public static int getFieldSize(String _field)
	{
		for (FieldInfo field : m_fields)
		{
			if (Objects.equals(field.getName(), _field))
			{
				return(field.getSize());
			}
		}
		return(-1);
	}
	
	
	public static boolean isINT8MAX(Integer fieldValue, FieldInfo _field)
	{
		if (fieldValue != null)
		{
			// Negative values throw as well, because only 0 to 255 inclusive is accepted; both 256
			// and -1 throw.
			if (0 <= fieldValue && fieldValue <= INT8MAX)
			{
				return(true);
			}
			else
			{
				throw(new FieldOverFlowException(_field.getName(), _field.getSize(),
						"FieldSizeUtil:isINT8MAX():'" + fieldValue + "' too large for field."));
			}
		}
		return(false);
	}
	
	public static boolean isINT16MAX(Integer fieldValue, FieldInfo _field)
	{
		if (fieldValue != null)
		{
			if (0 <= fieldValue && fieldValue <= INT16MAX)
			{
				return(true);
			}
			else
			{
				throw(new FieldOverFlowException(_field.getName(), _field.getSize(),
						"FieldSizeUtil:isINT16MAX():'" + fieldValue + "' too large for field."));
			}
		}
		return(false);
	}
	
	public static boolean doesStringFit(String _value, FieldInfo _field)
	{
		if (_value != null)
		{
			// Compares the character count with the field size: a 10-character field accepts
			// "ABCDEFGHIJ" but throws for an 11-character value.
			if (_field.getSize() >= _value.length())
			{
				return(true);
			}
			else
			{
				throw(new FieldOverFlowException(_field.getName(), _field.getSize(),
						"FieldSizeUtil:doesStringFit():'" + _value + "' too large for field."));
			}
		}
		return(false);
	}
}
