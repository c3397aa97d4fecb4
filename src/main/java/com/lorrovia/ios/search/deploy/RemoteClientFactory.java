/*
 * Builds one LSFClientFactory for the whole JVM on first use and returns that same instance
 * afterwards. The first caller reads the S3 product properties, checks that four connection
 * settings are present and passes them to LSFClientFactory.getInstance. Any failure throws
 * IllegalStateException and leaves the field unset, so the next call tries again from the start.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.ios.client.LSFClientFactory;
import com.lorrovia.search.client.ClientConfiguration;
import com.lorrovia.search.client.ConfigurationException;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is used in the factory pattern to provide a singleton class that should be instantiated
 * for use when retrieving remote clients and managers.
 * 
 */ 
public class RemoteClientFactory{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/RemoteClientFactory.java,v 1.1.2.1 2010/02/02 17:46:17 tlane Exp $";
    
    private static final Log s_log = LogFactory.getLog(RemoteClientFactory.class);
    
    /**
     * Volatile so that a thread that sees it non-null outside the lock also sees the fully built
     * factory.
     */
    private static volatile LSFClientFactory s_clientFactory;
    
    
    /**
     * Gets the singleton instance for the LSF Client Factory
     * 
     * @return The single instance for the LSF client Factory
     */
    public static LSFClientFactory getLsfClientFactoryInstance() {
    	// Double-checked locking: the unsynchronized test skips the lock once the field is set,
    	// and the second test inside the lock stops two threads that both saw null from building
    	// twice.
    	if (s_clientFactory == null) {
    		synchronized (RemoteClientFactory.class) {
    			if (s_clientFactory == null) {
    				if (s_log.isDebugEnabled()) {
    					s_log.debug("Initializing direct IOS Factory.");
    				}
    				Properties s3Props = null;
    				try {
    					s3Props = ClientConfiguration.getProperties("S3");
    					if (s3Props == null) {
    						throw new IllegalStateException("No properties found for product S3");
    					}
    				}
    				catch (ConfigurationException e) {
    					throw new IllegalStateException("Error getting properties for product S3", e);
    				}
    				
    				// Arguments are evaluated left to right, so the first missing setting in the
    				// order CONTEXT_FACTORY, SERVER_NAME, SERVER_IIOP_PORT, SERVER_NAMESPACE is
    				// the one that throws.
    				s_clientFactory = LSFClientFactory.getInstance(getAndValidateS3EjbProperty(s3Props, "CONTEXT_FACTORY"), 
                            getAndValidateS3EjbProperty(s3Props, "SERVER_NAME"),
                            getAndValidateS3EjbProperty(s3Props, "SERVER_IIOP_PORT"),
                            getAndValidateS3EjbProperty(s3Props, "SERVER_NAMESPACE"));
    			}
    		}
    	}
    	
    	// Still null here only if getInstance itself returned null.
    	if (s_clientFactory == null) {
    		throw new IllegalStateException("Unable to instantiate Direct IOS factory.");
    	}
    		
    	return s_clientFactory;
    }

    private static String getAndValidateS3EjbProperty(Properties s3Properties, String propertyName) {

        String propertyValue = s3Properties.getProperty(propertyName);
        // Whitespace-only counts as missing; e.g. three spaces trim to empty and throw. The
        // message lists all four settings, not only the missing one.
        if (propertyValue == null || "".equalsIgnoreCase(propertyValue.trim())) {
            throw new IllegalStateException("S3"
                + " is not configured for Direct IOS services. Please configure the properties: "
                + "CONTEXT_FACTORY" + ", "
                + "SERVER_IIOP_PORT" + ", "
                + "SERVER_NAME" + ", "
                + "SERVER_NAMESPACE");
        }

        if (s_log.isDebugEnabled()) {
            s_log.debug("Direct IOS property " + propertyName + "=" + propertyValue);
        }

        return propertyValue;
    }
}
