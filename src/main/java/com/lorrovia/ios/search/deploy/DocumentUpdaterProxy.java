package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.managed.IndexableDocument;

/**
 * This is a proxy that provides access to the document updater APIs.
 * 
 */
public interface DocumentUpdaterProxy
{

    /**
     * Update a document in the index
     * 
     * @param definitionId the ID of the definition that holds the data to index.
     * @param document the index document to update.
     * 
     * @throws ProxyException
     *         If there are transport issues.
     */
    void updateDocument(String definitionId, IndexableDocument document)
        throws ProxyException;

    /**
     * Delete a document
     * 
     * @param definitionId the ID of the definition that holds the data to index.
     * @param documentId the id of the document to delete.
     * @throws ProxyException
     *         If there are transport issues.
     */
    void deleteDocument(String definitionId, String documentId)
        throws ProxyException;

}
