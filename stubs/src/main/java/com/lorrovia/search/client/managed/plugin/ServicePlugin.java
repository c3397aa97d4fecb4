/*
 * Stand-in for the search server's service plug-in: started with the server's context, stopped
 * with the server.
 */
package com.lorrovia.search.client.managed.plugin;

public interface ServicePlugin
{
    void init(PluginContext context);

    void destroy();
}
