/*
 * Supplies the proxy server with indexable proxies: each getInstance call builds a new
 * IndexableProxyImpl for the key, with no caching, so two calls with the same key give two
 * separate instances.
 */
package com.lorrovia.ios.search.application;

import com.lorrovia.grid.proxy.ManagedProxyFactory;
import com.lorrovia.ios.search.deploy.IndexableProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IndexableProxyFactory
 *
 * Managed proxy factory that creates an IndexableProxyImpl for each requested key.
 */
public class IndexableProxyFactory
    implements ManagedProxyFactory<IndexableProxy>
{
    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/IndexableProxyFactory.java,v 1.1.2.1 2009/01/11 19:19:10 dev2 Exp $";

    private static final Log log = LogFactory.getLog(IndexableProxyFactory.class);
    
    /*
     * Method: getInstance
     */
    public IndexableProxy getInstance(String key)
    {
        if(log.isDebugEnabled())
            log.debug("Getting IndexableProxy instance for:" + key);
        
        // Only the key is stored; the indexable itself is created later, in initializeIndexable.
        return new IndexableProxyImpl(key);
    }
}
