package com.lorrovia.ios.search.deploy;

/**
 * An instance of this class should never be created. It is used to hold search
 * constants.
 * 
 */
public class SearchConstants {

    /**
     * Version.
     */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/SearchConstants.java,v 1.1.2.6 2010/02/02 17:46:17 userA Exp $";

    /**
     * Like the other static final String constants here, this value is inlined into compiled
     * callers, so a change needs the dependent classes recompiled.
     */
    public static final String PRODUCT_ID = "S3"; 
            
    /**
     * Private to prevent instantiation.
     */
    private SearchConstants() {
    }
    
    /**
     * Constant for data area property.
     */
    public static final String DATA_AREA_PROP = "com.lorrovia.ios.dataArea";
    
    /**
     * Constants for indexing batch.
     */
    public static final String INDEXING_BATCH_SIZE = "com.lorrovia.ios.indexingBatchSize";
    
    // EJB properties
    /**
     * EJB context factory system property.
     */
    public static final String EJB_CONTEXT_FACTORY_PROP = "CONTEXT_FACTORY";
    /**
     * EJB server port system property.
     */
    public static final String EJB_SERVER_IIOP_PORT_PROP = "SERVER_IIOP_PORT";

    /**
     * EJB server fully qualified domain name system property.
     */
    public static final String EJB_SERVER_FQDN_PROP = "SERVER_NAME";

    /**
     * EJB server namespace system property.
     */
    public static final String EJB_SERVER_NAMESPACE_PROP = "SERVER_NAMESPACE";
    
    
}
