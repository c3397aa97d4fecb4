/*
 * Stand-in for the grid's client registry: a registry a program connects to from outside the
 * grid. This stand-in grid runs in one JVM, so connecting reaches it at once and tells the
 * registry listeners.
 */
package com.lorrovia.grid.registry;

import com.lorrovia.grid.proxy.ProxyConnectionFailedException;

public class ClientRegistry extends Registry
{
    public ClientRegistry(String ident)
    {
        super(ident);
    }

    public boolean connect(String host, int port) throws ProxyConnectionFailedException
    {
        if (host == null)
            throw new ProxyConnectionFailedException("No registry host given.");
        setServerAddress(host + ":" + port);
        for (RegistryListener listener : m_registryListeners)
            listener.registryConnected(this);
        return true;
    }
}
