/*
 * Stand-in for the search server's updater of single documents in an index.
 */
package com.lorrovia.search.client.managed.plugin;

import com.lorrovia.search.client.managed.IndexableDocument;

public interface DocumentUpdater
{
    void updateDocument(String definitionId, IndexableDocument document);

    void deleteDocument(String definitionId, String documentId);
}
