/*
 * Stand-in for the grid's proxy server: publishes objects by interface and key. This stand-in
 * grid runs in one JVM, so the registrations are a map of this JVM; a managed registration holds
 * a factory called on each lookup.
 */
package com.lorrovia.grid.proxy;

import java.util.HashMap;
import java.util.Map;

public final class ProxyServer
{
    private static final Map<Class<?>, Map<String, Object>> s_proxies = new HashMap<Class<?>, Map<String, Object>>();

    private ProxyServer()
    {
    }

    public static synchronized void registerProxy(Class<?> type, String key, Object proxy)
    {
        register(type, key, proxy);
    }

    public static synchronized <T> void registerManagedProxy(Class<T> type, String key, ManagedProxyFactory<T> factory)
    {
        register(type, key, factory);
    }

    public static synchronized void deregisterProxy(Class<?> type, String key)
    {
        Map<String, Object> byKey = s_proxies.get(type);
        if (byKey != null)
            byKey.remove(key);
    }

    /**
     * @return the proxy registered for the type and key (a new instance for a managed one), or null.
     */
    public static Object lookup(Class<?> type, String key)
    {
        Object registered;
        synchronized (ProxyServer.class)
        {
            Map<String, Object> byKey = s_proxies.get(type);
            registered = byKey == null ? null : byKey.get(key);
        }
        if (registered instanceof ManagedProxyFactory)
            return ((ManagedProxyFactory<?>) registered).getInstance(key);
        return registered;
    }

    /**
     * @return the proxy of the one registration of the type, or null when there is none.
     * @throws IllegalStateException when the type is registered under more than one key.
     */
    public static Object lookup(Class<?> type)
    {
        String key;
        synchronized (ProxyServer.class)
        {
            Map<String, Object> byKey = s_proxies.get(type);
            if (byKey == null || byKey.isEmpty())
                return null;
            if (byKey.size() > 1)
                throw new IllegalStateException(type.getName() + " is registered under several keys: " + byKey.keySet());
            key = byKey.keySet().iterator().next();
        }
        return lookup(type, key);
    }

    private static void register(Class<?> type, String key, Object registered)
    {
        Map<String, Object> byKey = s_proxies.get(type);
        if (byKey == null)
        {
            byKey = new HashMap<String, Object>();
            s_proxies.put(type, byKey);
        }
        byKey.put(key, registered);
    }
}
