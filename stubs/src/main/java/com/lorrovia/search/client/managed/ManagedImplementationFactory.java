/*
 * Stand-in for the search server's plug-in factory, loaded by class name: reads a definition and
 * makes the indexable and hit processor for it.
 */
package com.lorrovia.search.client.managed;

import com.lorrovia.search.client.UserData;

import java.io.InputStream;

public interface ManagedImplementationFactory
{
    IndexableDefinition createIndexableDefinition(InputStream definitionStream, String indexableType);

    Indexable createIndexable(IndexableDefinition definition, UserData user);

    HitProcessor createHitProcessor(IndexableDefinition definition);
}
