package com.lorrovia.ios.util.cache;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * LawsonCache is a Ehcache decorator - it provides generified API similar to Map<K,D> interface
 * 
 * @param <K> type of the key
 * @param <D> type of the data (object in the cache)
 */
public class LawsonCache<K,D>  extends LawsonBaseWrapperCache {
	
    /**
     * Constructor - creates generics wrapper around given Ehcache cache
     * 
     * @param _cache cache instance to be wrapped
     */
	public LawsonCache(Ehcache _cache) {
		super(_cache);
	}
	
	/**
	 * Put a data with the key into a cache
	 * 
	 * @param _key key
	 * @param _data data
	 * @throws CacheException in case of any cache error (replication, expiration, etc)
	 */
	@SuppressWarnings("unchecked")
	public void putEntry(K _key, D _data) throws CacheException {
		// This goes through the overridable put(Element), so a subclass that overrides put sees
		// every putEntry write.
		put(new Element(_key,_data));
	}
	
	/**
	 * Get an data element by the given key.
	 * If there is not such entry in a cache, null is returned
	 * @param _key
	 * @return data element associated with the _key
	 * @throws CacheException
	 */
	@SuppressWarnings("unchecked")
    public D getObjectEntry(K _key) throws CacheException {
        Element eTemp = get(_key);
        if (eTemp == null)
            return null;
        // getObjectValue accepts any stored value. The cast is unchecked, so a value of the wrong
        // type fails with ClassCastException at the caller, not here.
        return (D)eTemp.getObjectValue();
	}
	
    /**
     * Unlike getObjectEntry, this reads through Element.getValue, which throws CacheException when
     * the stored value is not Serializable.
     */
    @SuppressWarnings("unchecked")
    public D getEntry(K _key) throws CacheException {
        Element eTemp = get(_key);
        if (eTemp == null)
            return null;
        return (D)eTemp.getValue();
    }	
	
	/**
	 * Checks whether the cache holds an entry for the key
	 * @param _key
	 * @return true if there is an entry associated with key _key in a cache, false otherwise
	 */
	@SuppressWarnings("unchecked")
	public boolean containsKey(K _key) throws CacheException {
		// This uses get, so an expired entry counts as absent and the lookup counts toward hit and
		// miss statistics.
		if (get(_key) == null)
			return false;
		return true;
	}
	
}
