/*
 * Answers version queries by reading String arrays of class, jar, jar path, service and servlet
 * names from a parameter map and returning a map whose entries each hold the results for one kind
 * of name. Each lookup is delegated to a VersionReader, with results keyed by the requested name,
 * except servlets, which are returned as an array in request order. The reader and class loader
 * are static fields set by the constructor, so an instance must be constructed before getVersions
 * is called, and each new instance replaces them for all instances.
 */
package com.lorrovia.lawrmiserver;

import com.lorrovia.util.eli.VersionReader;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** WhatVersionImpl.java: Collects version info for requested jars, jar paths, servlets,
 * classes and services, keyed by the constants defined below.
 */
public class WhatVersionImpl
{
    public final static String WhatStr= "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/lawrmiserver/Attic/WhatVersionImpl.java,v 1.4.2.1.2.1 2007/01/10 23:53:27 jdoe Exp $;";
    /**
     * Keys such as CLASS_NAMES, JAR_NAMES, JAR_PATHS, SERVICE_NAMES and SERVLET_NAMES are read
     * from the request map, while the matching *_VERSIONS keys name the entries of the returned
     * map.
     */
    public final static String CLASS_NAMES = "CLASS_NAMES";
    public final static String CLASS_VERSIONS = "CLASS_VERSIONS";
    public final static String GET_WHATSTR = "GET_WHATSTR";
    public final static String GET_LAVERSION = "GET_LAVERSION";
    public final static String JAR_NAMES = "JAR_NAMES";
    public final static String JAR_VERSIONS = "JAR_VERSIONS";
    public final static String JAR_PATHS = "JAR_PATHS";
    public final static String JAR_PATH_VERSIONS = "JAR_PATH_VERSIONS";
    public final static String SERVICE_NAMES = "SERVICE_NAMES";
    public final static String SERVICE_VERSIONS = "SERVICE_VERSIONS";
    public final static String SERVLET_CLASSLOADER = "SERVLET_CLASSLOADER";
    public final static String SERVLET_NAMES = "SERVLET_NAMES";
    public final static String SERVLET_VERSIONS = "SERVLET_VERSIONS";
    public final static String WHATSTR = "WhatStr";

    /**
     * Shared zero-length array returned for absent request entries, so callers can test length
     * instead of null.
     */
    public final static String[] EMPTY_STRING_ARRAY = new String[0];
    private static VersionReader vr;
    private static ClassLoader cl;
    private static Log log = LogFactory.getLog(WhatVersionImpl.class);

    /** Initializes the shared version reader and class loader. */
    public WhatVersionImpl()
    {
        vr = new VersionReader();
        cl = getClass().getClassLoader();
    }

    /** Returns a map of version info for the names requested in the given parameters.
    */
    public Map getVersions(Map parameters)
    {
        Map<String, Object> returnMap = new HashMap<String, Object>();

        String[] classNames = getArray(parameters.get(CLASS_NAMES));
        String[] jarNames = getArray(parameters.get(JAR_NAMES));
        String[] jarPaths = getArray(parameters.get(JAR_PATHS));
        String[] serviceNames = getArray(parameters.get(SERVICE_NAMES));

        String[] servletNames = getArray(parameters.get(SERVLET_NAMES));

        // A result key appears only when at least one name of that kind was requested, so an empty
        // request yields an empty map.
        if (jarNames.length > 0)
        {
            returnMap.put(JAR_VERSIONS, getJarVersions(jarNames));
        }
        if (jarPaths.length > 0)
        {
            returnMap.put(JAR_PATH_VERSIONS, getJarPathVersions(jarPaths));
        }
        if (servletNames.length > 0)
        {
            // This local loader shadows the static field, so servlets are resolved through the
            // caller-supplied loader (possibly null) rather than this class's own loader.
            ClassLoader cl = (ClassLoader)parameters.get(SERVLET_CLASSLOADER);
            returnMap.put(SERVLET_VERSIONS, getServletVersions(servletNames, cl));
        }
        if (classNames.length > 0)
        {
            returnMap.put(CLASS_VERSIONS, getClassVersions(classNames));
        }
        if (serviceNames.length > 0)
        {
            returnMap.put(SERVICE_VERSIONS, getServiceVersions(serviceNames));
        }

        return returnMap;
    }

    private Map getJarVersions(String[] jarNames)
    {
        Map<String, Object> jarInfos = new HashMap<String, Object>(jarNames.length);

        for (int i=0; i < jarNames.length; i++)
        {
            // A duplicate jar name simply overwrites its earlier entry with the same lookup
            // result.
            jarInfos.put(jarNames[i], vr.getJarInfo(jarNames[i]));
        }

        return jarInfos;
    }

    private Map getJarPathVersions(String[] jarPaths)
    {
        Map<String, Map<?,?>> jarInfos = new HashMap<String, Map<?,?>> (jarPaths.length);

        for (int i=0; i < jarPaths.length; i++)
        {
            jarInfos.put(jarPaths[i], vr.getJarPathInfo(jarPaths[i]));
        }

        return jarInfos;
    }

    private String[][] getServletVersions(String[] servletNames, ClassLoader cl)
    {
        // Row i holds the version strings for servletNames[i], so callers must match results to
        // requests by position.
        String[][] versions = new String[servletNames.length][];

        for (int i=0; i < servletNames.length; i++)
        {
            versions[i] = vr.getVersionInfo(servletNames[i], cl, true);
        }

        return versions;
    }

    private Map getClassVersions(String[] classNames)
    {
        // Get class versions
        Map<String, String[]> mapVersions = new HashMap<String, String[]>(classNames.length);
        for (int i=0; i < classNames.length; i++)
        {
            // The reader expands the requested name before lookup, but the result is stored under
            // the name as requested.
            String fullClassName = vr.getFullClassName(classNames[i]);
            mapVersions.put(classNames[i], vr.getVersionInfo(fullClassName, cl, false));
        }

        return mapVersions;
    }

    private Map getServiceVersions(String[] serviceNames)
    {
        Map<String, Map<?,?>> versions = new HashMap<String, Map<?,?>>(serviceNames.length);

        for (int i=0; i < serviceNames.length; i++)
        {
            // Only known services are looked up; others are skipped
            String serviceName = null;
            if ("Data".equalsIgnoreCase(serviceNames[i]))
            {
                serviceName = "Data";
            }
            else if ("Drill".equalsIgnoreCase(serviceNames[i]))
            {
                serviceName = "Drill";
            }
            if ("Transaction".equalsIgnoreCase(serviceNames[i]))
            {
                serviceName = "Transaction";
            }

            // Unrecognized names leave serviceName null and produce no entry.
            if (serviceName != null)
            {
                Map serviceVersions = vr.getServiceVersions(serviceNames[i], cl);
                versions.put(serviceName, serviceVersions);
            }
        }

        return versions;
    }

    private String[] getArray(Object o)
    {
        if (o == null)
        {
            return EMPTY_STRING_ARRAY;
        }

        // A non-null value that is not a String array makes this cast throw ClassCastException out
        // of getVersions.
        return (String[])o;
    }
}
