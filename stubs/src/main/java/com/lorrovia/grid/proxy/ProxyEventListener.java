/*
 * Stand-in for the grid's listener of proxy events.
 */
package com.lorrovia.grid.proxy;

public interface ProxyEventListener
{
    void handleEvent(ProxyEvent event);
}
