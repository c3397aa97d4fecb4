/*
 * Stand-in for the grid's factory of managed proxies: called for each lookup of its key.
 */
package com.lorrovia.grid.proxy;

public interface ManagedProxyFactory<T>
{
    T getInstance(String key);
}
