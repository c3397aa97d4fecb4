/*
 * Reads named attributes from a map given at construction, returning strings as stored and parsing
 * integers on request.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IllegalValueException;

import java.util.Map;

/**
 * The AttributeMapReader class implements the AttributeReader interface
 * for reading attribute values from a map.
 */
public class AttributeMapReader implements AttributeReader 
{
    /**
     * Held by reference, so later changes to the caller's map are seen by reads; a null map makes
     * both getters return null.
     */
    private Map<String, String> m_attributes = null;
    
    public AttributeMapReader(Map<String, String> _attributes)
    {
        m_attributes = _attributes;
    }

    public String getString(String _attrName) 
    {
        if (m_attributes == null)
        {
            return null;
        }
        
        return m_attributes.get(_attrName);
    }

    public Integer getInteger(String _attrName) 
    {
        if (m_attributes == null)
        {
            return null;
        }
        
        try
        {
            if(m_attributes.get(_attrName) == null)
            {
                return null;
            }
            else
            {
                // parseInt takes an optional sign and decimal digits only: "42" gives 42, but "
                // 42" or "4.2" is rethrown as IllegalValueException with name and raw value.
                return Integer.parseInt(m_attributes.get(_attrName));
            }
        }
        catch(NumberFormatException nfe)
        {
            throw new IllegalValueException(_attrName, m_attributes.get(_attrName),
                    "AttributeMapReader:getInteger(): " + _attrName + " must be an integer.", nfe);
        }
    }
}
