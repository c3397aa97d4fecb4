package com.lorrovia.ios.dig.dict;

import com.lorrovia.util.eli.txlt.Translator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FieldInfo contains field attribute information for a
 * dictionary file object.
 */
public final class FieldInfo
{
	/**
	 * A WhatString variable containing RCS revision number and
	 * source file name information for document identification purposes.
	 */
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/FieldInfo.java,v 1.3.2.1.2.3 2009/10/19 09:38:02 cbrown Exp $";

	private Log log = LogFactory.getLog(FieldInfo.class);

	private String	name;
	private String	displayName;
	private String	xltKeyName;
	private int 	number;
	private int 	size;
	private int 	decimalSize;
	private int     printSize;
	private int     formatSize;
	private int	    fieldType;
	private String  fieldTypeName;
	private int	    elementType;
	private String  elementTypeName;
	private boolean isAlphaNumeric;
	private boolean isAlphaRight;
	private boolean isAlpha;
	private boolean isDate;
	private boolean isDecimal;
	private boolean isNumeric;
	private boolean isPercent;
	private boolean isTime;
    /**
     * A display name counts as found in gen until setIsDisplayNameInGen says otherwise.
     */
    private boolean isDisplayNameInGen = true;

	/**
	 * Defaults to 1, so a field that never gets setOccurrences counts as a single occurrence.
	 */
	private int     occurrences = 1;
	/**
	 * Column indexes into each xltValues row, which holds a code at 0 and its value at 1.
	 */
	static final int XLT_CODE = 0;
	static final int XLT_VALUE= 1;
	private boolean hasXltValues;
	private int     xltSize;
	/**
	 * Starts empty so that lookups run zero times instead of failing before setXltValues is
	 * called.
	 */
	private String[][]  xltValues = new String[0][];

	/**
	 * Constructor to create a FieldInfo instance.
	 *
	 * @param fieldName name of field
	 * @param elementTypeName code specifying the field type or presentation
	 * @param size size of the field in bytes
	 * @param decimalSize number of decimal places of the field
	 */
	FieldInfo(String fieldName, String elementTypeName, int size, int decimalSize)
	{
		this.name = fieldName;
		this.elementTypeName = elementTypeName;
		this.size = size;
		this.decimalSize = decimalSize;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}
	public String getDisplayName(String language)
	{
		String name = null;
		// A null or blank language returns the untranslated display name. Otherwise the phrase is
		// looked up by xltKeyName, with displayName passed as the second argument.
		if (language == null || language.trim().equals(""))
		{
			name = displayName;
		}
		else
		{
			Translator translator = Translator.getInstance(language);
			name = translator.translatePhrase(xltKeyName, displayName);
		}

		return name;
	}
	public int getNumber()
	{
		return number;
	}

	public int getSize()
	{
		return size;
	}
	public int getDecimalSize()
	{
		return decimalSize;
	}
	public int getPrintSize()
	{
		return printSize;
	}
	public int getFormatSize()
	{
		return formatSize;
	}

	public int getElementType()
	{
		return elementType;
	}
	public String getElementTypeName()
	{
		return elementTypeName;
	}
	public int getFieldType()
	{
		return fieldType;
	}
	public String getFieldTypeName()
	{
		return fieldTypeName;
	}
	public int getOccurrences()
	{
		return occurrences;
	}
	public boolean hasXltValues()
	{
		return hasXltValues;
	}
	public int getXltSize()
	{
		return xltSize;
	}
	/**
	 * Gets the translated value for a value code.  Returns an empty
	 * string if the code is not found or is null.
	 */
	public String getXltValue(String valueCode)
	{
		String value = "";

		if (valueCode != null)
		{
			// The scan does not stop at a match, so with duplicate codes the last matching row
			// wins. It ends early only if a matched value is null.
			for (int i = 0; i < xltValues.length && value != null; i++)
			{
				if (valueCode.equals(xltValues[i][FieldInfo.XLT_CODE]))
				{
					value = xltValues[i][FieldInfo.XLT_VALUE];
				}
			}
		}
		return value;
	}

	/**
	 * Gets the translated value for a value code in the given language.
	 * Returns an empty string if the code is not found or is null.
	 */
	public String getXltValue(String valueCode, String language)
	{
		String value = getXltValue(valueCode);
		// Translation is tried only when the code was found with a nonempty value. The language is
		// passed as given and is not checked for blank here.
		if(!"".equals(value))
		{
			// get translated
			Translator translator = Translator.getInstance(language);
			value = translator.translateValue(valueCode, value, value);
		}
		return value;
	}

	public String[][] getXltValues(String language)
	{
		// A null or blank language returns the internal array itself. Any other language builds a
		// new array with the codes copied and the values translated.
		String[][] valueList = xltValues;
		if (language != null && !language.trim().equals(""))
		{
			valueList = new String[xltValues.length][2];
			Translator translator = Translator.getInstance(language);
			String value;
			for (int i = 0; i < xltValues.length; i++)
			{
				value = translator.translatePhrase(xltValues[i][XLT_VALUE], xltValues[i][XLT_VALUE]);
				valueList[i][XLT_CODE] = xltValues[i][XLT_CODE];
				valueList[i][XLT_VALUE] = value;
			}
		}
		return valueList;
	}

	/**
	 * Converts a translated field value to the underlying data store
	 * field value for a field with a translation table by searching the values
	 * in the translation table.
	 * <P>
	 * @param value the translated field value to translate
	 * @return the data store value for the specified field value, blank if field value not found
	 */
	protected String getXltValueCode(String value)
	{
		String valueCode = "";
		// This is the reverse of getXltValue. The value must not be null, and with duplicate
		// values the last matching row wins.
		for (int i = 0; i < xltValues.length && valueCode != null; i++)
		{
			if (value.equals(xltValues[i][XLT_VALUE]))
			{
				valueCode = xltValues[i][XLT_CODE];
			}
		}
		return valueCode;
	}

	void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	void setIsDisplayNameInGen(boolean foundInGen)
	{
		this.isDisplayNameInGen = foundInGen;
	}

	void setXltKeyName(String xltKeyName)
	{
		this.xltKeyName = xltKeyName;
	}

	void setNumber(int number)
	{
		this.number = number;
	}

	void setElementType(int elementType)
	{
        this.elementType = elementType;
        // cases fall through so a type also gets the flags of its broader types
        switch (elementType)
        {
        case 17:
            isAlphaRight = true;
        case 0:
            isAlpha = true;
        case 28:
        case 30:
            isAlphaNumeric = true;
            break;

        case 18:
            isPercent = true;
        case 2:
        case 33:
            isDecimal = true;
        case 1:
        case 7:
            isNumeric = true;
            break;

        case 5:
        case 16:
        case 29:
            isDate = true;
            break;

        case 19:
            isTime = true;
            break;
        }
	}

	void setFieldType(int fieldType)
	{
		this.fieldType = fieldType;
	}

	void setFieldTypeName(String fieldTypeName)
	{
		this.fieldTypeName = fieldTypeName;
	}

	void setOccurrences(int occurrences)
	{
		this.occurrences = occurrences;
	}

	void setPrintSize(int printSize)
	{
		this.printSize = printSize;
	}

	void setFormatSize(int formatSize)
	{
		this.formatSize = formatSize;
	}

	void setXltSize(int xltSize)
	{
		this.xltSize = xltSize;
	}

	void setXltValues(String[][] xltValues)
	{
		// hasXltValues becomes true even for an empty table. xltSize is kept separately and is not
		// derived from the table.
		this.xltValues = xltValues;
		this.hasXltValues = true;
	}

	public boolean isAlphaNumeric()
	{
		return isAlphaNumeric;
	}

	public boolean isAlphaRight()
	{
		return isAlphaRight;
	}

	public boolean isAlpha()
	{
		return isAlpha;
	}

	public boolean isDate()
	{
		return isDate;
	}

	public boolean isDecimal()
	{
		return isDecimal;
	}

    public boolean IsDisplayNameInGen()
    {
        return isDisplayNameInGen;
    }

	public boolean isNumeric()
	{
		return isNumeric;
	}

	public boolean isPercent()
	{
		return isPercent;
	}

	public boolean isTime()
	{
		return isTime;
	}


}
