/*
 * Stand-in for the security server's entry point: reads its settings (stub-security.txt, see
 * SecuritySettings) once and lends runtimes that evaluate requests of one user against them.
 */
package com.lorrovia.lawsec.api;

import com.lorrovia.lawsec.interfaces.LSFConfiguration;
import com.lorrovia.lawsec.util.LocalizedException;

public class LawsonSecurity
{
    private static SecuritySettings s_settings;

    public static synchronized void initialize() throws LocalizedException
    {
        if (s_settings == null)
        {
            s_settings = SecuritySettings.read();
        }
    }

    /** A runtime for the user in the data area. */
    public static LawsonSecurityRuntime borrowRuntime(String user, String dataArea)
            throws LocalizedException
    {
        initialize();
        return new LawsonSecurityRuntime(s_settings, user, dataArea);
    }

    /** A runtime for the user outside any data area (environment objects: printers, jobs). */
    public static LawsonSecurityRuntime borrowRuntimeForEnv(String user) throws LocalizedException
    {
        initialize();
        return new LawsonSecurityRuntime(s_settings, user, null);
    }

    public static void returnRuntime(LawsonSecurityRuntime runtime)
    {
        runtime.release();
    }

    public static void returnRuntimeForEnv(LawsonSecurityRuntime runtime)
    {
        runtime.release();
    }

    public static LSFConfiguration getConfig() throws LocalizedException
    {
        initialize();
        return new LSFConfiguration()
        {
            public boolean isServerCheckingOn()
            {
                // every request is evaluated against the settings
                return true;
            }
        };
    }
}
