package com.lorrovia.ios.jobs.job.parameterscreen;

import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.util.StdParm;

import org.xml.sax.Attributes;

/**
 * This class is a <code>FormField</code> bean that represents 
 * a form element of type that is either a textbox "input" or 
 * a dropdown "option". This bean is used by the SAX ContentHandler to 
 * convert any FIELD nodes found in the XML format for a parameter 
 * screen in to Java objects. Another purpose of this class is for 
 * IOS Services to return a parsed and converted list of form fields 
 * to Sync agent. 
 * <p>
 * Below is an example of a DataObject: <br/><br/>
 * <code> 
 * &lt;FIELD row="8" column="1" id="0" type="option" &lt;br/>
 * value="01-Distributed Interface Flat File" &lt;br/>
 * size="-1"/&gt; &lt;br/>
 * </code>
 * </p>
 * 
 */
public class FormField
{
	/**
	 * This enumerator is a list of values for field type.
	 *
	 */
	public static enum FieldType {
			/**
			 * getValue(Integer) indexes values() by position, so INPUT is 0 and OPTION is 1;
			 * reordering or inserting constants changes what each number maps to.
			 */
			INPUT,
			OPTION;
		
		/**
		 * Convert string in to the corresponding enum.
		 * 
		 * @param _type String variable to be converted.
		 * @return FieldType enum
		 */
		public static FieldType getValue(String _type)
		{	
			FieldType ret = null;
			if (_type == null)
				ret = null;
			else
			{
				try{
					// Upper-casing lets the lower-case "option" or "input" from the XML match the
					// constant names. Any other text is rethrown as IllegalValueException rather
					// than IllegalArgumentException.
					ret = valueOf(_type.toUpperCase());
				} catch (IllegalArgumentException iae) {
					throw new IllegalValueException(StdParm.FieldType.id, _type,
							"FormField:getValue(): Invalid value for field type.", iae);
				}	
			}
			return ret;
		} // getValue(String)
		
		/**
		 * Convert the value of _type in to the corresponding enum.
		 *
		 * @param _type enum variable to be converted
		 * @return Corresponding value of _type
		 */
		public static FieldType getValue(Integer _type)
		{	
			FieldType ret = null;
			if (_type == null)
				ret = null;
			else
			{
				try {
					// Ordinal lookup: 0 gives INPUT and 1 gives OPTION. Any other index, such as 2
					// or -1, is rethrown as IllegalValueException.
					ret = values()[_type];
				} catch (ArrayIndexOutOfBoundsException aob) {
					throw new IllegalValueException(StdParm.FieldType.id, _type.toString(),
							"FormField:getValue(): Invalid value for field type.", aob);
				}
			}
			return ret;
		} // getValue(Integer)
	}; // Enum FieldType
	
	private Integer m_id;
	private String  m_value;
	private Integer m_size;
	private Integer m_row;
	private Integer m_col;
	private FieldType m_type;

	/**
	 * Constructor.
	 * Takes attributes of form fields from _attributes and sets it to base object
	 * 
	 * @param _attributes - Attributes passed to formfield by Contenthandler when it is parsing the XML formatted string.
	 * <code>
	 * &lt;FORM numberFields=30 token=SJPS18S2:00:001 name=JP470></code> <br/>
	 * <p>
	 * &nbsp;&nbsp;&nbsp;&nbsp;<code>&lt;LABEL text='Submit a batch of Deductions and Deduction Tables from the Phase I print file.' row=1 column=1/> <br/>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;FIELD row=8 column=1 id=0 type=option value="01-Distributed Interface Flat File" size=-1/> <br/>
	 * </code>
	 * </p>
	 * <code>
	 * 	&nbsp;&nbsp;&lt;OUTPUT>...</OUTPUT><br/>
	 * 	&lt;/FORM>
	 * </code><br/>
	 * @see org.xml.sax#Attributes
	 */
	public FormField(Attributes _attributes)
	{
		String tempString = null;
	
		tempString = _attributes.getValue(ParameterScreenConstants.ID);
		if(tempString != null)
		{
			// An absent attribute leaves the field null. A non-numeric one throws
			// NumberFormatException out of the constructor. The same rule holds for size, column
			// and row below.
			m_id = Integer.valueOf(tempString);
		}
		// Goes through setValue so that a missing value attribute is stored as "" instead of null.
		setValue(_attributes.getValue(ParameterScreenConstants.VALUE));
		tempString = _attributes.getValue(ParameterScreenConstants.SIZE);
		if(tempString != null)
		{
			m_size = Integer.valueOf(tempString);
		}
		tempString = _attributes.getValue(ParameterScreenConstants.COL);
		if(tempString != null)
		{
			m_col = Integer.valueOf(tempString);
		}
		tempString = _attributes.getValue(ParameterScreenConstants.ROW);
		if(tempString != null)
		{
			m_row = Integer.valueOf(tempString);
		}
		// The type is read under the StdParm.FieldType.id name. ParameterScreenFieldFormatter
		// writes it back under that same name.
		tempString = _attributes.getValue(StdParm.FieldType.id);
		if(tempString != null)
		{
			m_type = FieldType.getValue(tempString);
		}
	} // FormField(Attributes)
	
	/**
	 * Convenience Constructor.
	 * Takes _fields as inputs and sets it as attributes of base object.
	 * 
	 */
	public FormField(Integer _id, String _value, Integer _size, Integer _row, Integer _col, FieldType _type)
	{
		m_id = _id;
		setValue(_value);
		m_size = _size;
		m_row = _row;
		m_col = _col;
		m_type = _type;
	}
	
	/**
	 * Setter for value. If the input passed is null, it sets empty string <"">.
	 * @param _value - field Value
	 */
	public void setValue(String _value)
	{
		// This keeps getValue() non-null in both constructors, which ParameterScreenFieldFormatter
		// relies on when it escapes the value.
		if(_value != null)
			m_value = _value;
		else m_value = "";
	}
	
	/**
	 * Getter for field id.
	 * @return The id for field.
	 */
	public Integer getId()
	{
		return m_id;
	}
	
	/**
	 * Getter for field value.
	 * @return The value of the field.
	 */
	public String getValue()
	{
		return m_value;
	}
	
	/**
	 * Getter for field size.
	 * @return The size for field.
	 */
	public Integer getSize()
	{
		return m_size;
	}
	
	/**
	 * Getter for field row.
	 * @return The row for field.
	 */
	public Integer getRow()
	{
		return m_row;
	}
	
	/**
	 * Getter for field column.
	 * @return The column for field.
	 */
	public Integer getColumn()
	{
		return m_col;
	}
	
	/**
	 * Getter for field type.
	 * @return The field type.
	 */
	public FieldType getType()
	{
		return m_type;
	}
}
