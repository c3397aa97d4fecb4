/*
 * Reads named attributes from a DOM attribute map as a string or an integer, returning null when
 * the map, the attribute or its first child node is missing, so a caller cannot tell an absent
 * attribute from an attribute with no text.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IllegalValueException;

import org.w3c.dom.NamedNodeMap;

public class AttributeXmlReader
	implements AttributeReader
{

// Attributes
	NamedNodeMap m_attributes;

// Constructors

	public AttributeXmlReader(NamedNodeMap _attributes)
	{
		m_attributes	= _attributes;
	}

// Methods

	public String getString(String _attrName)
	{
		if (m_attributes == null)
		{
			return(null);
		}
		else if (m_attributes.getNamedItem(_attrName) == null || m_attributes.getNamedItem(_attrName).getFirstChild() == null)
		{
			return(null);
		}
		else
		{
			// The text is trimmed before it goes to XmlUtil, so leading and trailing whitespace is
			// dropped from every returned value.
			return XmlUtil.getUnescapedXmlString(m_attributes.getNamedItem(_attrName).getFirstChild().getNodeValue().trim());
		}
	}

	public Integer getInteger(String _attrName)
	{
		if (m_attributes == null)
		{
			return(null);
		}
		else if (m_attributes.getNamedItem(_attrName) == null || m_attributes.getNamedItem(_attrName).getFirstChild() == null)
		{
			return(null);
		}
		else
		{
			String attrValue = m_attributes.getNamedItem(_attrName).getFirstChild().getNodeValue();
			// Unlike getString, this checks the node value itself for null before trimming it.
			if (attrValue == null)
			{
				return(null);
			}
			else
			{
				attrValue = attrValue.trim();
				try
				{
					return(Integer.parseInt(attrValue));
				}
				catch (NumberFormatException nfe)
				{
					// A value such as "12a", or one that is blank after trimming, fails parseInt
					// and is rethrown with the attribute name and the trimmed value.
					throw new IllegalValueException(_attrName, attrValue,
								"AttributeXmlReader:getInteger(): " + _attrName + " must be an integer.",
								nfe);
				}
			}
		}
	}

}
