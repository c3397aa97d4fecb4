package com.lorrovia.ios.common;

/**
 * An AttributeReader object supports clients that need to 
 * get attributes by name.
 */
public interface AttributeReader
{
    /**
     * Get the String value of an attribute with the given name
     * @param _attrName
     * @return The String value of the attribute or null if not present
     */
    public String getString(String _attrName);
    
    /**
     * Get the Integer value of an attribute with the given name.
     * @param _attrName
     * @return An Integer value or null
     */
    public Integer getInteger(String _attrName);
}
