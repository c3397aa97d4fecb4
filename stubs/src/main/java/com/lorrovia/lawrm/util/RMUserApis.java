/*
 * Stand-in for the resource manager's user queries: whether a user is checked by the security
 * server (an LS user). A user is one when its attribute CheckLS is YES in the users file, the
 * attribute the transaction code also reads from the profile.
 */
package com.lorrovia.lawrm.util;

import com.lorrovia.lawrm.exception.RMDirectoryException;
import com.lorrovia.lawrm.rmMetaMgr.IRMContext;
import com.lorrovia.lawrm.rmMetaMgr.RMContext;

import java.util.List;

public class RMUserApis
{
    public static final String CHECK_LS_ATTRIBUTE = "CheckLS";

    public static boolean checkLS(String userId) throws RMDirectoryException
    {
        IRMContext ctx = RMContext.borrowRMContext("DEFAULT");
        try
        {
            List values = ctx.getRMResourceManager().lookupRMResource(userId)
                    .getAttribute(CHECK_LS_ATTRIBUTE);
            return !values.isEmpty() && "YES".equalsIgnoreCase(((String) values.get(0)).trim());
        }
        finally
        {
            RMContext.returnRMContext(ctx);
        }
    }
}
