/*
 * Stand-in for the search server's plug-in that yields the documents of one definition to index.
 */
package com.lorrovia.search.client.managed;

import com.lorrovia.search.client.RemoteClientException;

public interface Indexable
{
    void initialize() throws RemoteClientException;

    boolean hasNext() throws RemoteClientException;

    IndexableDocument next() throws RemoteClientException;

    void destroy() throws RemoteClientException;

    IndexableDefinition getDefinition();
}
