/*
 * Stand-in for the native Windows helper library of the ERP: whether LAUA security is on (the
 * flag file .sec in LAWDIR, as the code checks elsewhere), and the conversion between an
 * operating-system user name and its display name DOMAIN\\user (domain from USERDOMAIN, else the
 * host name).
 */
package com.lorrovia.rdtech.jnilauntdll;

import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.net.InetAddress;

public class JniLauntdll
{
    public static boolean isSecurityOn()
    {
        return new File(Lawson.lawdir, ".sec").exists();
    }

    public static String laConvertUserNameToDspName(String userName)
    {
        if (userName == null || userName.indexOf('\\') >= 0)
        {
            return userName;
        }
        return domain() + "\\" + userName;
    }

    public static String laConvertDspNameToUserName(String displayName)
    {
        if (displayName == null)
        {
            return null;
        }
        return displayName.substring(displayName.lastIndexOf('\\') + 1);
    }

    private static String domain()
    {
        String domain = System.getenv("USERDOMAIN");
        if (domain == null || domain.length() == 0)
        {
            try
            {
                domain = InetAddress.getLocalHost().getHostName();
            }
            catch (Exception e)
            {
                domain = "localhost";
            }
        }
        return domain.toUpperCase();
    }
}
