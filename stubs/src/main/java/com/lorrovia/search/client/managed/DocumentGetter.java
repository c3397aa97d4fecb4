/*
 * Stand-in for the search server's indexable that also fetches one document by its id.
 */
package com.lorrovia.search.client.managed;

import com.lorrovia.search.client.RemoteClientException;

public interface DocumentGetter extends Indexable
{
    IndexableDocument getDocument(String documentId) throws RemoteClientException;
}
