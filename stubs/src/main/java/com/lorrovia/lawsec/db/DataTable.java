/*
 * Stand-in for the security server's table handle: its field descriptions from the data
 * dictionary of the record API.
 */
package com.lorrovia.lawsec.db;

import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.repository.dictionary.DictFileField;

public class DataTable
{
    private final DBDataArea m_dataArea;
    private final String m_name;

    DataTable(DBDataArea dataArea, String name)
    {
        m_dataArea = dataArea;
        m_name = name;
    }

    /** The table's fields; the flag (extended information) adds nothing here. */
    public DBThinTableInfo getTableInfo(boolean extended) throws LocalizedException
    {
        DBFile file = null;
        try
        {
            file = m_dataArea.openFile(m_name, 0);
            DictFileField[] fields = file.getRawDictFile().getFields();
            DBThinFieldInfo[] infos = new DBThinFieldInfo[fields.length];
            for (int i = 0; i < fields.length; i++)
            {
                infos[i] = new DBThinFieldInfo(fields[i].getName());
            }
            return new DBThinTableInfo(infos);
        }
        catch (Exception e)
        {
            throw new LocalizedException("Cannot read the fields of " + m_name, e);
        }
        finally
        {
            if (file != null)
            {
                file.close();
            }
        }
    }
}
