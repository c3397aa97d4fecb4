/*
 * Stand-in for the security server's thin database connection: a data area of the record API
 * opened as one user, from which table descriptions are read.
 */
package com.lorrovia.lawsec.db;

import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBUser;

public class DBThinConnection
{
    private final DBDataArea m_dataArea;

    private DBThinConnection(DBDataArea dataArea)
    {
        m_dataArea = dataArea;
    }

    public static DBThinConnection open(String dataArea, String user) throws LocalizedException
    {
        try
        {
            return new DBThinConnection(DBDataArea.open(dataArea, "", DBUser.makeUser(user)));
        }
        catch (Exception e)
        {
            throw new LocalizedException("Cannot open data area " + dataArea + " for " + user, e);
        }
    }

    public DataTable getTableObject(String tableName) throws LocalizedException
    {
        return new DataTable(m_dataArea, tableName);
    }

    public void release()
    {
        m_dataArea.close();
    }
}
