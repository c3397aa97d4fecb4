/*
 * Stand-in for the search server's context handed to a service plug-in.
 */
package com.lorrovia.search.client.managed.plugin;

public interface PluginContext
{
    IndexableDefinitionLibrary getDefinitionLibrary();

    DocumentUpdater getDocumentUpdater();
}
