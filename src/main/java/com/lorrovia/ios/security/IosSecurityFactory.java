/*
 * Creates an IosSecurityRuntime by reflection from a class name. The no-argument getInstance reads
 * that name from the global parameter com.lorrovia.ios.security.runtime, using the combined
 * runtime class when it is not set, and passes it to getInstance(String). That overload loads the
 * class, builds it with its no-argument constructor and casts it. Each reflection failure is
 * logged and rethrown as an IosSecurityException with key CONFIGURATION_ERROR. Nothing is cached,
 * so every call returns a new runtime object.
 */
package com.lorrovia.ios.security;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.ConfigManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IosSecurityFactory
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/Attic/IosSecurityFactory.java,v 1.3.2.1 2006/12/19 18:30:46 devthree Exp $";
    
    private static final Log log = LogFactory.getLog(IosSecurityFactory.class);

    public static final IosSecurityRuntime getInstance()
    {
        if (log.isDebugEnabled())
            log.debug("security runtime requested");


        try 
        {
            // IosSecurityException extends AgentException, so a bad class name also lands in the
            // catch below: this method returns null rather than throwing.
            return getInstance(ConfigManager.getInstance().getGlobalParameter("com.lorrovia.ios.security.runtime",
                                                                              "com.lorrovia.ios.security.combined.CombinedSecurityRuntime"));
        }
        catch (AgentException ae)
        {
            if (log.isFatalEnabled())
                log.fatal("error occurred creating security runtime", ae);
            return null;
        }
    }

    public static final IosSecurityRuntime getInstance(String clazz) throws IosSecurityException
    {
        IosSecurityRuntime iosSecurityRuntime = null;

        try
        {
            if (log.isDebugEnabled())
            {
                log.debug("security runtime requested: " + clazz);
                
                log.debug("creating new security runtime: " + clazz);
            }
            
            // Needs an accessible no-argument constructor; a class that does not implement
            // IosSecurityRuntime fails at the cast with ClassCastException.
            iosSecurityRuntime = (IosSecurityRuntime) Class.forName(clazz).newInstance();
        }
        catch (ClassCastException cce)
        {
            if (log.isErrorEnabled())
                log.error(clazz + " does not implement IosSecurityRuntime", cce);
            
            throw new IosSecurityException("CONFIGURATION_ERROR", cce);
        }
        catch (ClassNotFoundException cnfe)
        {
            if (log.isErrorEnabled())
                log.error(clazz + " cannot be found", cnfe);

            throw new IosSecurityException("CONFIGURATION_ERROR", cnfe);
        }
        catch (InstantiationException ie)
        {
            if (log.isErrorEnabled())
                log.error(clazz + " is abstract", ie);
            
            throw new IosSecurityException("CONFIGURATION_ERROR", ie);
        }
        catch (IllegalAccessException iae)
        {
            if (log.isErrorEnabled())
                log.error(clazz + " is secured", iae);

            throw new IosSecurityException("CONFIGURATION_ERROR", iae);
        }

        return iosSecurityRuntime;
    }
}
