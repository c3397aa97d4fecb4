/*
 * Stand-in for the grid's registry: looks proxies up by interface and key and holds event and
 * registry listeners. This stand-in grid runs in one JVM, so every registry sees the proxies and
 * events of this JVM.
 */
package com.lorrovia.grid.registry;

import com.lorrovia.grid.proxy.ProxyEvent;
import com.lorrovia.grid.proxy.ProxyEventListener;
import com.lorrovia.grid.proxy.ProxyServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry
{
    private final String m_ident;
    private String m_serverAddress;
    protected final List<RegistryListener> m_registryListeners = new CopyOnWriteArrayList<RegistryListener>();

    public Registry(String ident)
    {
        m_ident = ident;
    }

    public Object getProxy(Class<?> type)
    {
        return ProxyServer.lookup(type);
    }

    public Object getProxy(Class<?> type, String key)
    {
        return ProxyServer.lookup(type, key);
    }

    public void addRegistryListener(RegistryListener listener)
    {
        m_registryListeners.add(listener);
    }

    public void removeRegistryListener(RegistryListener listener)
    {
        m_registryListeners.remove(listener);
    }

    public void addEventListener(Class<?> eventType, ProxyEventListener listener)
    {
        ProxyEvent.addListener(eventType, listener);
    }

    public void removeEventListener(ProxyEventListener listener)
    {
        ProxyEvent.removeListener(listener);
    }

    public String getGridName()
    {
        return "local";
    }

    public String getId()
    {
        return m_ident;
    }

    public String getIdent()
    {
        return m_ident;
    }

    public String getInternalAddress()
    {
        return "local";
    }

    public String getServerAddress()
    {
        return m_serverAddress;
    }

    protected void setServerAddress(String serverAddress)
    {
        m_serverAddress = serverAddress;
    }
}
