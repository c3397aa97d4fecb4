/*
 * Forwards each Ehcache operation except clone to one wrapped cache held in _internalCache, so a
 * subclass can override only the calls it wants to change and inherit plain pass-through for the
 * rest. The constructor sets the delegate, and nothing in this class reassigns it. Elements,
 * configuration, name, status, statistics, loaders and listeners all live in the delegate, so the
 * wrapper's getters report exactly what the wrapped cache holds. Subclasses such as LawsonCache
 * build their typed helpers on put and get called on this, so those helpers also pass through any
 * further override of these methods.
 */
package com.lorrovia.ios.util.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Statistics;
import net.sf.ehcache.Status;
import net.sf.ehcache.bootstrap.BootstrapCacheLoader;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.event.RegisteredEventListeners;
import net.sf.ehcache.exceptionhandler.CacheExceptionHandler;
import net.sf.ehcache.extension.CacheExtension;
import net.sf.ehcache.loader.CacheLoader;
import net.sf.ehcache.statistics.CacheUsageListener;
import net.sf.ehcache.statistics.LiveCacheStatistics;
import net.sf.ehcache.statistics.sampled.SampledCacheStatistics;

/**
 * 
 * A base wrapper class for all caches - delegates all methods to lower level cache
 * 
 */
public abstract class LawsonBaseWrapperCache implements Ehcache {

    /** low level cahce */
    protected Ehcache _internalCache = null;
    
    /**
     * Constructor
     * 
     * @param _cache low level cache
     */
    public LawsonBaseWrapperCache(Ehcache _cache) {
        // The reference is stored as given with no null check, so a null argument only shows up
        // later as a NullPointerException from the first forwarded call.
        _internalCache = _cache;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void bootstrap() {
        // Bootstrapping runs entirely in the delegate, using whatever loader was set through
        // setBootstrapCacheLoader, which is also forwarded.
        _internalCache.bootstrap();
        
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public long calculateInMemorySize() throws IllegalStateException,
            CacheException {
        // The size figure is computed by the delegate over its own store; the wrapper adds no
        // objects of its own to the count.
        return _internalCache.calculateInMemorySize();
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void clearStatistics() {
        _internalCache.clearStatistics();
        
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void dispose() throws IllegalStateException {
        // Only the delegate is disposed; the wrapper keeps its reference, so later calls still
        // reach the disposed cache and get whatever it does in that state.
        _internalCache.dispose();
        
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void evictExpiredElements() {
        _internalCache.evictExpiredElements();
        
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void flush() throws IllegalStateException, CacheException {
        _internalCache.flush();
        
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Unlike every other method here, this does not reach the delegate: Object.clone makes a
        // shallow copy, so if it succeeds the copy shares the same _internalCache instance.
        return super.clone();
    }

    /**
     *  {@inheritDoc}
     */
    @Override
	public Element get(Object key) throws IllegalStateException,
			CacheException {
		// Java picks between the two get overloads by the static type of the argument. A key
		// declared as Serializable goes to the next method, and anything else comes here.
		// LawsonCache passes its generic K, which erases to Object, so its lookups always land
		// here.
		return _internalCache.get(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Element get(Serializable key) throws IllegalStateException,
			CacheException {
		return _internalCache.get(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Map getAllWithLoader(Collection keys, Object argument)
			throws CacheException {
		// The key collection and loader argument are handed over unchanged, and the returned map
		// is the delegate's own result.
		return _internalCache.getAllWithLoader(keys,argument);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public float getAverageGetTime() {
		return _internalCache.getAverageGetTime();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public BootstrapCacheLoader getBootstrapCacheLoader() {
		return _internalCache.getBootstrapCacheLoader();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public CacheConfiguration getCacheConfiguration() {
		// The configuration object comes from the delegate, so changes made on it, such as
		// setEternal in LawsonCacheManager, alter the wrapped cache directly.
		return _internalCache.getCacheConfiguration();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public RegisteredEventListeners getCacheEventNotificationService() {
		return _internalCache.getCacheEventNotificationService();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public CacheExceptionHandler getCacheExceptionHandler() {
		return _internalCache.getCacheExceptionHandler();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public CacheManager getCacheManager() {
		return _internalCache.getCacheManager();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public int getDiskStoreSize() throws IllegalStateException {
		return _internalCache.getDiskStoreSize();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public String getGuid() {
		return _internalCache.getGuid();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public List getKeys() throws IllegalStateException, CacheException {
		// The three key-list methods each map to the delegate method of the same name, so
		// duplicate handling and expiry filtering are entirely the delegate's.
		return _internalCache.getKeys();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public List getKeysNoDuplicateCheck() throws IllegalStateException {
		return _internalCache.getKeysNoDuplicateCheck();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public List getKeysWithExpiryCheck() throws IllegalStateException,
			CacheException {
		return _internalCache.getKeysWithExpiryCheck();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public long getMemoryStoreSize() throws IllegalStateException {
		return _internalCache.getMemoryStoreSize();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public String getName() {
		// Because getName and setName both go to the delegate, the wrapper's name can never differ
		// from the wrapped cache's.
		return _internalCache.getName();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Element getQuiet(Serializable key) throws IllegalStateException,
			CacheException {
		return _internalCache.getQuiet(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Element getQuiet(Object key) throws IllegalStateException,
			CacheException {
		return _internalCache.getQuiet(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public List<CacheExtension> getRegisteredCacheExtensions() {
		return _internalCache.getRegisteredCacheExtensions();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public List<CacheLoader> getRegisteredCacheLoaders() {
		return _internalCache.getRegisteredCacheLoaders();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public int getSize() throws IllegalStateException, CacheException {
		// The count returned is the delegate's, with no filtering by the wrapper.
		return _internalCache.getSize();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Statistics getStatistics() throws IllegalStateException {
		return _internalCache.getStatistics();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public int getStatisticsAccuracy() {
		return _internalCache.getStatisticsAccuracy();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Status getStatus() {
		return _internalCache.getStatus();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Element getWithLoader(Object key, CacheLoader loader, Object argument)
			throws CacheException {
		// The loader passed in is used by the delegate for this call only; loaders registered
		// through registerCacheLoader are held separately in the delegate.
		return _internalCache.getWithLoader(key, loader, argument);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void initialise() {
		_internalCache.initialise();
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isDisabled() {
		return _internalCache.isDisabled();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isElementInMemory(Serializable key) {
		// As with get, the Serializable and Object overloads are chosen at compile time by the
		// declared key type. Both reach the matching delegate overload.
		return _internalCache.isElementInMemory(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isElementInMemory(Object key) {
		return _internalCache.isElementInMemory(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isElementOnDisk(Serializable key) {
		return _internalCache.isElementOnDisk(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isElementOnDisk(Object key) {
		return _internalCache.isElementOnDisk(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isExpired(Element element) throws IllegalStateException,
			NullPointerException {
		// A null element is handled however the delegate handles it; the declared
		// NullPointerException is not raised here.
		return _internalCache.isExpired(element);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isKeyInCache(Object key) {
		// LawsonCache.containsKey does not use this check; it calls get, which goes through the
		// delegate's normal lookup.
		return _internalCache.isKeyInCache(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isValueInCache(Object value) {
		return _internalCache.isValueInCache(value);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void load(Object key) throws CacheException {
		_internalCache.load(key);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void loadAll(Collection keys, Object argument)
			throws CacheException {
		_internalCache.loadAll(keys, argument);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void put(Element element) throws IllegalArgumentException,
			IllegalStateException, CacheException {
		// LawsonCache.putEntry wraps key and data in a new Element and calls this method, so an
		// override here sees every typed insert as well as direct puts.
		_internalCache.put(element);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void put(Element element, boolean doNotNotifyCacheReplicators)
			throws IllegalArgumentException, IllegalStateException,
			CacheException {
		// The replicator flag is passed through unchanged, so whether other nodes are told is
		// decided entirely by the delegate's replication setup.
		_internalCache.put(element, doNotNotifyCacheReplicators);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void putQuiet(Element element) throws IllegalArgumentException,
			IllegalStateException, CacheException {
		// The quiet variants of put, get and remove map one-to-one to the delegate's quiet
		// variants, so any statistics or listener suppression follows the delegate's rules.
		_internalCache.putQuiet(element);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void registerCacheExtension(CacheExtension extension) {
		// Extensions attach to the delegate, so they observe the wrapped cache itself rather than
		// this wrapper object.
		_internalCache.registerCacheExtension(extension);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void registerCacheLoader(CacheLoader loader) {
		_internalCache.registerCacheLoader(loader);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean remove(Serializable key) throws IllegalStateException {
		// The four remove overloads keep their key type and listener flag, so each one reaches the
		// delegate overload with the same signature.
		return _internalCache.remove(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean remove(Object key) throws IllegalStateException {
		return _internalCache.remove(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean remove(Serializable key, boolean notifyListeners)
			throws IllegalStateException {
		return _internalCache.remove(key, notifyListeners);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean remove(Object key, boolean notifyListeners)
			throws IllegalStateException {
		return _internalCache.remove(key, notifyListeners);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void removeAll() throws IllegalStateException, CacheException {
		// This no-argument form goes to the delegate's no-argument removeAll, not to the flagged
		// overload below.
		_internalCache.removeAll();
		
	}

    /**
     * Removes all elements from the underlying cache, passing the flag on to it.
     */
	public void removeAll(boolean doNotNotifyCacheReplicators) throws IllegalStateException, CacheException {
		_internalCache.removeAll(doNotNotifyCacheReplicators);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean removeQuiet(Serializable key) throws IllegalStateException {
		return _internalCache.removeQuiet(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean removeQuiet(Object key) throws IllegalStateException {
		return _internalCache.removeQuiet(key);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setBootstrapCacheLoader(BootstrapCacheLoader loader)
			throws CacheException {
		_internalCache.setBootstrapCacheLoader(loader);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setCacheExceptionHandler(CacheExceptionHandler handler) {
		_internalCache.setCacheExceptionHandler(handler);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setCacheManager(CacheManager cacheManager) {
		// The manager is stored on the delegate, which is where getCacheManager reads it back
		// from.
		_internalCache.setCacheManager(cacheManager);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setDisabled(boolean disabled) {
		// While disabled, the delegate decides how puts and gets behave; the wrapper has no
		// separate switch.
		_internalCache.setDisabled(disabled);		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setDiskStorePath(String diskStorePath) throws CacheException {
		_internalCache.setDiskStorePath(diskStorePath);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setName(String name) {
		_internalCache.setName(name);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setStatisticsAccuracy(int statisticsAccuracy) {
		// The accuracy set here is the delegate's stored default, used by getStatisticsAccuracy
		// and by the delegate's statistics.
		_internalCache.setStatisticsAccuracy(statisticsAccuracy);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void unregisterCacheExtension(CacheExtension extension) {
		_internalCache.unregisterCacheExtension(extension);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void unregisterCacheLoader(CacheLoader loader) {
		_internalCache.unregisterCacheLoader(loader);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public Object getInternalContext() {
		return _internalCache.getInternalContext();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public LiveCacheStatistics getLiveCacheStatistics()
			throws IllegalStateException {
	return _internalCache.getLiveCacheStatistics();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public SampledCacheStatistics getSampledCacheStatistics() {
		return _internalCache.getSampledCacheStatistics();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public int getSizeBasedOnAccuracy(int statisticsAccuracy)
			throws IllegalArgumentException, IllegalStateException,
			CacheException {
		// The accuracy argument is checked and applied by the delegate; an invalid value raises
		// its IllegalArgumentException.
		return _internalCache.getSizeBasedOnAccuracy(statisticsAccuracy);
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isSampledStatisticsEnabled() {
		return _internalCache.isSampledStatisticsEnabled();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public boolean isStatisticsEnabled() {
		return _internalCache.isStatisticsEnabled();
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void registerCacheUsageListener(CacheUsageListener listener)
			throws IllegalStateException {
		// Usage listeners are registered on the delegate, so they receive the wrapped cache's
		// events.
		_internalCache.registerCacheUsageListener(listener);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void removeCacheUsageListener(CacheUsageListener listener)
			throws IllegalStateException {
		_internalCache.removeCacheUsageListener(listener);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setSampledStatisticsEnabled(boolean b) {
		_internalCache.setSampledStatisticsEnabled(b);
		
	}

    /**
     *  {@inheritDoc}
     */
    @Override
	public void setStatisticsEnabled(boolean b) {
		// Enabling or disabling statistics changes what getStatistics and getLiveCacheStatistics
		// return, since all three read from the delegate.
		_internalCache.setStatisticsEnabled(b);
		
	}

}
