package com.lorrovia.ios.authen;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.ConfigManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @.group servers
 * <hr>
 * A factory for authentication managers.  This is a convenience class which allows
 * callers to obtain a <code>AuthenManager</code> without the need
 * to know about its concrete class.  Note that this class takes the
 * fully qualified classname of underlying manager from the configuration
 * <code>com.lorrovia.ios.authen.manager</code>.
 * 
 *
 */
public class AuthenManagerFactory {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/authen/Attic/AuthenManagerFactory.java,v 1.1.4.1 2006/12/19 18:29:44 jdoe Exp $";

    /** Jakarta Commons Logging (JCL) <code>Log</code>
     * for this class.
     */
    static private final Log log =
	LogFactory.getLog(AuthenManagerFactory.class);

    static private volatile AuthenManager s_authenManager;

    /**
     * Returns the default <code>AuthenManager</code>. If there isn't
     * one, this creates a new instance of the manager using the classname
     * provided in the configuration parameter.
     *
     * @return Manager to be used to authenticate user.
     */
    static public final AuthenManager getAuthenManager()
	throws AgentException {

	if (log.isDebugEnabled()) {
	    log.debug("default manager requested");
	}

	if (s_authenManager == null) {
	    synchronized (AuthenManager.class) {
		if (s_authenManager == null) {
		    if (log.isDebugEnabled()) {
			log.debug("creating new default manager");
		    }
		    String authenClass = ConfigManager.getInstance().
			getGlobalParameter("com.lorrovia.ios.authen.manager",
					   "com.lorrovia.ios.authen.sso.SsoAuthenManagerImpl");
		    s_authenManager = getAuthenManager(authenClass);
		}
	    }
	}

	return s_authenManager;
    }

    /**
     * Returns a normal <code>AuthenManager</code>. This creates a
     * new instance of the manager using the specified classname.
     *
     * @param clazz Class to be instantiated as a Manager
     * impl.
     * @return Manager to be used to authenticate user.
     */
    static public final AuthenManager getAuthenManager(String clazz)
	throws AgentException {

	AuthenManager authenManager = null;
	try {
	    if (log.isDebugEnabled()) {
		log.debug("manager requested: " + clazz);
	    }
      
	    // Create new instance (could throw ClassNotFoundException,
	    // InstantiationException or IllegalAccessException)
	    if (log.isDebugEnabled()) {
		log.debug("creating new manager: " + clazz);
	    }
	    authenManager = (AuthenManager)Class.forName(clazz).newInstance();
	} catch (ClassCastException cce) {
	    if (log.isErrorEnabled()) {
		log.error(clazz + " does not implement AuthenManager", cce);
	    }
	    throw new AgentException("CONFIGURATION_ERROR", cce);
	} catch (ClassNotFoundException cnfe) {
	    if (log.isErrorEnabled()) {
		log.error(clazz + " cannot be found", cnfe);
	    }
	    throw new AgentException("CONFIGURATION_ERROR", cnfe);
	} catch (InstantiationException ie) {
	    if (log.isErrorEnabled()) {
		log.error(clazz + " is abstract", ie);
	    }
	    throw new AgentException("CONFIGURATION_ERROR", ie);
	} catch (IllegalAccessException iae) {
	    if (log.isErrorEnabled()) {
		log.error(clazz + " is secured", iae);
	    }
	    throw new AgentException("CONFIGURATION_ERROR", iae);
	}

	return authenManager;
    }
}
