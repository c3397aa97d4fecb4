/*
 * Stand-in for the grid's proxy client: hands a proxy back when the client is done with it.
 */
package com.lorrovia.grid.proxy;

public final class ProxyClient
{
    private ProxyClient()
    {
    }

    public static void releaseProxy(Object proxy)
    {
        if (proxy instanceof ManagedProxy)
            ((ManagedProxy) proxy).release();
    }
}
