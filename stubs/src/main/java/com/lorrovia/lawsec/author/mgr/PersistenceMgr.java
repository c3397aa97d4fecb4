/*
 * Stand-in for the security server's persistence manager: a context on a data area, from which
 * connections to its tables are had.
 */
package com.lorrovia.lawsec.author.mgr;

import com.lorrovia.lawsec.interfaces.LSFConfiguration;
import com.lorrovia.lawsec.util.LocalizedException;

public class PersistenceMgr
{
    public static PersistenceContext getContextFromDataSource(String dataSource, LSFConfiguration config)
            throws LocalizedException
    {
        return new PersistenceContext(dataSource);
    }
}
