/*
 * Stand-in for the security server's persistence context on one data area.
 */
package com.lorrovia.lawsec.author.mgr;

import com.lorrovia.lawsec.db.DBThinConnection;
import com.lorrovia.lawsec.util.LocalizedException;

public class PersistenceContext
{
    private final String m_dataSource;

    PersistenceContext(String dataSource)
    {
        m_dataSource = dataSource;
    }

    /** A connection to the data area as the user. */
    public DBThinConnection getDefConnection(String user) throws LocalizedException
    {
        return DBThinConnection.open(m_dataSource, user);
    }

    public void release()
    {
        // a context holds no resources of its own; connections are released by their users
    }
}
