package com.lorrovia.ios.util.cache;

import com.lorrovia.lawsec.authen.SecureSerializer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * This class provides caching of data stored in an encrypted state.
 * 
 */
public class EncryptedCache extends LawsonBaseWrapperCache {

    /**
     * Encrypted Cache Constructor
     * @param _cache Ehcache instance
     */
    public EncryptedCache(Ehcache _cache) {
        super(_cache);
    }

    /**
     * Clone the encrypted cache by reference
     * @return Object newly created encrypted cache
     * @throws CloneNotSupportedException 
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * This method synchronously retrieves, decrypts, and returns an Element 
     * from the cache if the cache configuration has overflowToDisk set to true.
     * @param key Key
     * 
     * @return Element instance pertaining to the key
     * 
     * @throws IllegalStateException Illegal State
     * @throws CacheException Cache exception
     */
    @Override
    public Element get(Object key) throws IllegalStateException, CacheException  {
        // The decrypted result is a new Element built from the key and value only, so metadata of
        // the stored element is not carried on it.
        Element tElement = _internalCache.get(key);
        if (tElement == null)
            return null;

        Element returnElement = null;

        // Values are decrypted only when the cache overflows to disk and the stored value is
        // Serializable. Memory-only caches hold plain values and return the stored Element itself.
        boolean isSerializable =
            tElement.getValue() instanceof Serializable;
        boolean isCacheDiskBased =
            getCacheConfiguration().isOverflowToDisk();

        // Encryption depends on overflowToDisk being read at call time. Put and get must therefore
        // see the same setting, or stored values come back still encrypted or are decrypted when
        // plain.
        try {
            if (isCacheDiskBased && isSerializable)
                returnElement =
                        new Element((Object)tElement.getKey(), (Object)SecureSerializer.decrypt(tElement.getValue()));
            else
                returnElement = tElement;
        } catch (Exception ex) {
            throw new CacheException("There was an error in secure deserialization.", 
                                     ex);
        }

        return returnElement;
    }

    /**
     * This method synchronously retrieves, decrypts, and returns an Element 
     * from the cache if the cache configuration has overflowToDisk set to true.
     * @param key Key
     * 
     * @return Element instance pertaining to key
     * 
     * @throws IllegalStateException Illegal State
     * @throws CacheException Cache exception
     */
    @Override
    public Element get(Serializable key) throws IllegalStateException, CacheException {
        // This duplicates get(Object); both overloads must change together.
        Element tElement = _internalCache.get(key);
        if (tElement == null)
            return null;

        Element returnElement = null;

        boolean isSerializable =
            tElement.getValue() instanceof Serializable;
        boolean isCacheDiskBased =
            getCacheConfiguration().isOverflowToDisk();

        try {
            if (isCacheDiskBased && isSerializable)
                returnElement =
                        new Element((Object)tElement.getKey(), (Object)SecureSerializer.decrypt(tElement.getValue()));
            else
                returnElement = tElement;
        } catch (Exception ex) {
            throw new CacheException("There was an error in secure deserialization.", 
                                     ex);
        }

        return returnElement;
    }

    /**
     * This method synchronously throws an unsupported call.
     * @param keys Keys
     * @param loaderArgument Loader arguments
     * 
     * @return Map collection
     * 
     * @throws CacheException Cache exception
     */
    @Override
    public Map getAllWithLoader(Collection keys, Object loaderArgument) throws CacheException {
        // Loader calls are refused here instead of being passed to the wrapped cache.
        throw new CacheException("This method is not supported.");
    }

    /**
     * This method throws an unsupported call.
     * @param key Key
     * 
     * @return boolean setting as to whether value is in the cache.
     * @throws CacheException Cache exception
     */
    @Override
    public boolean isValueInCache(Object key) {
        // This throws on every call, whatever the key.
        throw new CacheException("This method is not supported.");
    }

    /**
     * This method synchronously throws an unsupported call
     * @param key Key
     * @throws CacheException Cache exception
     */
    @Override
    public void load(Object key) throws CacheException {
        throw new CacheException("This method is not supported.");
    }

    /**
     * This method synchronously throws an unsupported call.
     * @param keys Keys
     * @param loaderArgument Loader arguments
     * @throws CacheException 
     */
    @Override
    public void loadAll(Collection keys, Object loaderArgument) throws CacheException {
        throw new CacheException("This method is not supported.");
    }

    /**
     * This method synchronously encrypts an Element and puts the newly encrypted version
     * in the cache if the cache configuration has overflowToDisk set to true.
     * @param element Element
     * 
     * @throws IllegalArgumentException Illegal Argument
     * @throws IllegalStateException Illegal State
     * @throws CacheException Cache exception
     */
    @Override
    public void put(Element element) throws IllegalArgumentException, IllegalStateException, CacheException {
        // This delegates with notification left on.
        put(element, false);
    }

    /**
     * This method synchronously encrypts an Element and puts the newly encrypted version
     * in the cache if the cache configuration has overflowToDisk set to true.
     * @param element Element
     * @param doNotNotify Do NOT notify setting
     * @throws IllegalArgumentException Illegal Argument
     * @throws IllegalStateException Illegal State
     * @throws CacheException Cache exception
     */
    @Override
    public void put(Element element, boolean doNotNotify) throws IllegalArgumentException, IllegalStateException, CacheException
    {
        boolean isSerializable =
            element.getValue() instanceof Serializable;
        boolean isCacheDiskBased =
            getCacheConfiguration().isOverflowToDisk();

        // A disk-overflow cache rejects non-Serializable values before anything is stored. A
        // memory-only cache accepts any value and stores it unencrypted.
        if (isCacheDiskBased && !isSerializable)
            throw new CacheException("This cache does not accept Non-Serializable object values.");

        Element newElement = null;
        try {
            if (isCacheDiskBased) {
                // The encrypted element carries only the key and the encrypted value. Other
                // settings on the passed element are not copied into the cache.
                newElement = new Element(element.getKey(), SecureSerializer.encrypt(element.getValue()));
                _internalCache.put(newElement, doNotNotify);
            } else
                _internalCache.put(element, doNotNotify);
        } catch (Exception ex) {
            // This also catches exceptions from the wrapped put, so storage failures surface with
            // the serialization message too.
            throw new CacheException("Error occurred during secure serialization.", ex);
        }
    }

    /**
     * This method encrypts an Element and puts the newly encrypted version
     * in the cache if the cache configuration has overflowToDisk set to true.
     * No notification will be made on the element.
     * @param element Element
     * 
     * @throws IllegalArgumentException Illegal Argument
     * @throws IllegalStateException Illegal State
     * @throws CacheException Cache exception
     */
    @Override
    public void putQuiet(Element element) throws IllegalArgumentException, IllegalStateException, CacheException
    {
        // This mirrors put(Element, boolean) but stores without notification; the two must be kept
        // in step.
        boolean isSerializable =
            element.getValue() instanceof Serializable;
        boolean isCacheDiskBased =
            getCacheConfiguration().isOverflowToDisk();

        if (isCacheDiskBased && !isSerializable)
            throw new CacheException("This cache does not accept Non-Serializable object values.");

        Element newElement = null;
        try {
            if (isCacheDiskBased) {
                newElement = new Element(element.getKey(), SecureSerializer.encrypt(element.getValue()));
                _internalCache.putQuiet(newElement);
            } else
                _internalCache.putQuiet(element);
        } catch (Exception ex) {
            throw new CacheException("Error occurred during secure serialization.", ex);
        }
    }
}
