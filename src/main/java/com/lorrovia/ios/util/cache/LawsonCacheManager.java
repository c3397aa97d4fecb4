package com.lorrovia.ios.util.cache;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.ConfigManager;
import com.lorrovia.rdtech.util.Lawson;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Status;
import net.sf.ehcache.event.CacheManagerEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Cache Manager reads in the IOS Cache configuration from
 * <lawdir>/system/appservercache.xml.
 * 
 * This can be overwritten with the com.lorrovia.ios.cache.config system property.
 * 
 */
public final class LawsonCacheManager {
    /**
     * RCS/CVS version number
     */
    public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/cache/Attic/LawsonCacheManager.java,v 1.1.2.1 2009/09/09 04:04:57 devuser Exp $";

    /** The logger for the LawsonCacheManager class */
    private static final Log log = LogFactory.getLog(LawsonCacheManager.class);

    /**
     * Create a Ehcache that is eternal - so it does not expire at all
     * 
     * @param _cacheName the name of the cache
     * @return fully configured, ready to go, cache
     */
    public static Ehcache createDefaultEternalCache(String _cacheName) {
        // getEhcache also returns decorated caches, so a cache already replaced by EncryptedCache
        // is found and reused rather than added again.
        if (getInstance() == null) {
            throw new CacheException("The Cache Manager could not be initialized.");
        }
        Ehcache existingCache = getInstance().getEhcache(_cacheName);
        if (existingCache == null) {
            getInstance().addCache(_cacheName); // adding a cache with the default configuration
            existingCache = getInstance().getEhcache(_cacheName);
        }
        // This applies to existing caches as well as newly added ones, so a cache configured to
        // expire in the XML file becomes eternal after this call.
        existingCache.getCacheConfiguration().setEternal(true);
        return existingCache;
    }

    /**
     * Return the net.sf.ehcache.CacheManager singleton instance. Creates the
     * instance on the first call.
     * 
     * @return the net.sf.ehcache.CacheManager instance
     * 
     * @see net.sf.ehcache.CacheManager
     */
    public static synchronized CacheManager getInstance() {
        // The method is synchronized so only one thread builds the manager and runs the encryption
        // wrapping. If an AgentException is thrown, it is logged at error level, s_instance
        // stays null and null is returned. The next call then tries again.
        try {
            if (s_instance == null) {
                ConfigManager config = ConfigManager.getInstance();
                // A missing parameter gives null, which equalsIgnoreCase treats as false, so
                // encryption stays off.
                isEncryptionOn = "TRUE".equalsIgnoreCase(config.getGlobalParameter("com.lorrovia.ios.cache.encrypted"));

                // the config location may be set as a system property,
                // default to <lawdir>/system/appservercache.xml.
                String xml_config = System.getProperty("com.lorrovia.ios.cache.config", 
                                Lawson.lawdir + "/system/appservercache.xml");
    
                // create a manager based on the config in appservercache.xml
                s_instance = CacheManager.create(xml_config);
                
                // if cache encryption is enabled wrap overflow to disk caches with encrypted decorator
                if (isEncryptionOn) {
                    // Only caches that overflow to disk are wrapped; memory-only caches stay plain
                    // Cache instances.
                    String[] cacheNames = s_instance.getCacheNames();
                    for (String cName : cacheNames) {
                        Cache tCache = s_instance.getCache(cName);
                        if (tCache.getCacheConfiguration().isOverflowToDisk()) {
                            s_instance.replaceCacheWithDecoratedCache(tCache,new EncryptedCache(tCache));
                        }
                    }
                    // now if some caches get added later through programmatic addCache(...) and overflow to disk is on we would like to decorate them automatically
                    s_instance.setCacheManagerEventListener(new LawsonCacheManagerEventListenerForEncryption(isEncryptionOn));
                }
            }
        } catch (AgentException ae) {
            log.error("Error occurred during initialization of the Cache Manager.", ae);
        }

        return s_instance;
    }

    /**
     * PRIVATE NESTED CLASS This is necessary only when cache encryption is on
     * and if new caches are added through addCache API (after CacheManager
     * initialization)
     */
    private static class LawsonCacheManagerEventListenerForEncryption implements CacheManagerEventListener {
        /** is cache encryption on? */
        private boolean listenerIsEncryptionOn = false;

        /**
         * Constructor
         * 
         * @param _isEntryptionOn
         *            is cache encryption on?
         */
        public LawsonCacheManagerEventListenerForEncryption(boolean _isEntryptionOn) {
            listenerIsEncryptionOn = _isEntryptionOn;
        }

        /** Unimplemented */
        public void dispose() throws CacheException {
        }

        /** Always returns alive */
        public Status getStatus() {
            return Status.STATUS_ALIVE;
        }

        /** Unimplemented */
        public void init() throws CacheException {
        }

        // decorates added caches that overflow to disk
        public void notifyCacheAdded(String cacheName) {
            // The listener is registered only when encryption is on, so this flag is always true
            // here. s_instance is already set because registration happens after the manager is
            // created.
            if (listenerIsEncryptionOn) {
                Cache tCache = s_instance.getCache(cacheName);
                if (tCache.getCacheConfiguration().isOverflowToDisk()) {
                    s_instance.replaceCacheWithDecoratedCache(tCache, new EncryptedCache(tCache));
                }
            }
        }

        /** Unimplemented */
        public void notifyCacheRemoved(String cacheName) {
        }
    }

    /** The single instance of this class. */
    private static CacheManager s_instance = null;

    /** Cache encryption is on or not */
    private static boolean isEncryptionOn = false;
}
