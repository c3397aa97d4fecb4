/*
 * Stand-in for the search server's definition of an indexable: an id, a type and the
 * definitions of the elements each document holds.
 */
package com.lorrovia.search.client.managed;

public interface IndexableDefinition
{
    String getId();

    String getType();

    IndexableElementDefinition[] getElementDefinitions();
}
