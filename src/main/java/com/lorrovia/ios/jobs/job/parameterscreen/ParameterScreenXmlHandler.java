package com.lorrovia.ios.jobs.job.parameterscreen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is the SAX ContentHandler that converts the xml formatted
 * parameter screen in to a Map. This class is instantiated by a SAXParser
 * that parses the XML formatted string.
 * All nodes other than FORM and FIELD are ignored.
 * <p>
 * <code>char[]hunk of template</code><br/><br/>
 * <code>
 * &lt;FORM numberFields="30" token="PS2SJ1ER:00:001" name="JP470"> <br/>
 * &nbsp;&nbsp;..&lt;LABEL color="RED" row="4" column="10" text="title"/> <br/>
 * &nbsp;&nbsp;..&lt;FIELD row="8" column="1" id="0" type="option" &lt;br/>
 * value="01-Distributed Interface Flat File" &lt;br/>
 * size="-1"/&gt; &lt;br/>
 * &nbsp;&nbsp;&lt;OUTPUT>...&lt;/OUTPUT><br/>
 * &lt;/FORM> <br/>
 * </code>
 * </p>
 * 
 */
public class ParameterScreenXmlHandler extends DefaultHandler
{

	/**
	 * What string.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/parameterscreen/Attic/ParameterScreenXmlHandler.java,v 1.1.2.3 2009/08/26 03:42:36 asmith Exp $"; 

	/**
	 * A HashMap of FormFields. Each entry key corresponds to the field ID as below.
	 * <pre>
	 * Field[1].column="1"
	 * 			.id=0
	 * 			.size=0
	 * 			.type="option"
	 * 			.value="01-Log print file"
	 * 			.row=1
	 * </pre>
	 */
	private Map<Integer, FormField>      m_fields;
	/**
	 * Stays null until a FORM element has been seen.
	 */
	private Integer                     m_fieldCount;
	
	// Indicates which node is the current node
	private boolean m_insideForm = false;
	private boolean m_insideField = false;

	/**
	 * Constructor.
	 */
	public ParameterScreenXmlHandler()
	{
		m_fields = Collections.synchronizedMap(new HashMap<Integer, FormField>());
	}
	
	/**
	 * Overrides SAX ContentHandler startElement.
	 * Handles startElement call back method and looks for only FORM and FIELD nodes.
	 * When called with FIELD node, it adds an entry in HashMap<br/>
	 * where key(int) = fieldId and value(FormField) = new FormField(_attributes)<br/>
	 * Most of other properties are provided by the ContentHandler and are ignored.
	 */
	@Override
	public void startElement(String _namespace, String _localName, 
									   String _qualifiedName, Attributes _attributes)
	{
		if(ParameterScreenConstants.FORMNODE.equals(_qualifiedName)) 
		{
			m_insideForm = true;
			// numberFields is required. Integer.parseInt(null) or non-numeric text throws
			// NumberFormatException and aborts the parse.
			m_fieldCount = Integer.parseInt(_attributes.getValue(ParameterScreenConstants.NUMFIELDS));
		}
		else if(m_insideForm) 
		{
			// FIELD elements are collected only after a FORM start. Before it, and for any other
			// element, nothing is recorded.
			if(ParameterScreenConstants.FIELDNODE.equals(_qualifiedName)) 
			{
				m_insideField = true;
				String tempString =  _attributes.getValue(ParameterScreenConstants.ID);
				// A FIELD without an id is keyed -1. Repeated ids, including several missing ones,
				// overwrite earlier entries, so the map can hold fewer entries than there are
				// FIELD nodes.
				Integer id = -1;
				if(tempString != null)
					id = Integer.valueOf(tempString);
				FormField field = new FormField(_attributes);
				m_fields.put(id, field);
			}
		}
	} // startElement
	
	/**
	 * Overrides endElement of DefaultHandler SAX. This method ensure unsetting either m_insideField when
	 * end element FIELD is encountered or m_insideForm when end element FORM is read. 
	 */
	@Override
	public void endElement(String _namespace, String _localName, String _qualifiedName)
	{
		// FIELD is an empty element, so its end event follows its start directly. Clearing the
		// field flag first means the FORM end that comes later is the one that resets
		// m_insideForm.
		if(m_insideField) 
		{
			m_insideField = false;
		}
		else if(ParameterScreenConstants.FORMNODE.equals(_qualifiedName)) 
		{
			m_insideForm = false;
		}
	} //EndElement(String, String, String)
	
	/**
	 * Returns the HashMap of FormFields. Each entry key corresponds to the field ID as below.
	 * <pre>
	 * Field[1].column="1"
	 * 			.id=0
	 * 			.size=0
	 * 			.type="option"
	 * 			.value="01-Log print file"
	 * 			.row=1
	 * </pre>
	 * 
	 * @return Map<Integer, FormField>
	 */
	public Map<Integer, FormField> getFields()
	{
		// Returns the handler's own synchronized map, so changes made by callers show up here.
		return m_fields;
	}

	/**
	 * Returns FORM field counts from the FORM node in the parameter screen.
	 * 
	 * @return Integer
	 */
	public Integer getFieldCount()
	{
		return m_fieldCount;
	}
}
