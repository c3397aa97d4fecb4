/*
 * Stand-in for the grid's managed proxy: an instance made for one client, released when the
 * client is done with it.
 */
package com.lorrovia.grid.proxy;

public interface ManagedProxy
{
    void release();
}
