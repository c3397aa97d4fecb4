/*
 * Stand-in for the resource manager's native helpers: the full name of an operating-system
 * user, taken from the directory user whose LawsonUserLogin (or id) is that name, attribute Name.
 */
package com.lorrovia.lawrm.util;

import com.lorrovia.lawrm.api.IRMResource;
import com.lorrovia.lawrm.exception.RMDirectoryException;
import com.lorrovia.lawrm.rmMetaMgr.RMContext;

import java.util.Iterator;
import java.util.List;

public class JNIUtil
{
    /** The user's full name, or the name itself when the directory gives none. */
    public static String getFullName(String userName)
    {
        if (userName == null)
        {
            return null;
        }
        try
        {
            RMContext ctx = (RMContext) RMContext.borrowRMContext("DEFAULT");
            try
            {
                for (Iterator it = ctx.listUserIds().iterator(); it.hasNext();)
                {
                    String id = (String) it.next();
                    IRMResource user = ctx.lookupRMResource(id);
                    List login = user.getAttribute("LawsonUserLogin");
                    if (id.equalsIgnoreCase(userName.trim())
                            || (!login.isEmpty() && userName.trim().equalsIgnoreCase((String) login.get(0))))
                    {
                        List name = user.getAttribute("Name");
                        if (!name.isEmpty())
                        {
                            return (String) name.get(0);
                        }
                    }
                }
            }
            finally
            {
                RMContext.returnRMContext(ctx);
            }
        }
        catch (RMDirectoryException e)
        {
            // no directory: the name stands for itself
        }
        return userName;
    }
}
