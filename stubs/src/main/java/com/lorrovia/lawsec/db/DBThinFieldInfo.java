/*
 * Stand-in for the security server's description of a field: its name and the security element
 * it belongs to. The dictionary of the record API names no elements, so each field is its own
 * element.
 */
package com.lorrovia.lawsec.db;

public class DBThinFieldInfo
{
    private final String m_name;

    DBThinFieldInfo(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public String getSElement()
    {
        return m_name;
    }
}
