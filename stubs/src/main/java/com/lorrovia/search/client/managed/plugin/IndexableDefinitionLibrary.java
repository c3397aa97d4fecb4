/*
 * Stand-in for the search server's library of deployed definitions.
 */
package com.lorrovia.search.client.managed.plugin;

import com.lorrovia.search.client.managed.IndexableDefinition;

import java.util.Collection;

public interface IndexableDefinitionLibrary
{
    IndexableDefinition lookUp(String id);

    Collection<IndexableDefinition> lookUpByType(String type);
}
