/*
 * Stand-in for the security server's description of a table: its fields in dictionary order.
 */
package com.lorrovia.lawsec.db;

public class DBThinTableInfo
{
    private final DBThinFieldInfo[] m_fields;

    DBThinTableInfo(DBThinFieldInfo[] fields)
    {
        m_fields = fields;
    }

    public int getFldCount()
    {
        return m_fields.length;
    }

    public DBThinFieldInfo getInfoForFld(int index)
    {
        return m_fields[index];
    }
}
