/*
 * Forwards each document update and delete straight to the wrapped DocumentUpdater, with no
 * checks, conversion or error handling of its own.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.managed.IndexableDocument;
import com.lorrovia.search.client.managed.plugin.DocumentUpdater;

/**
 * This is an implementation of a {@link DocumentUpdaterProxy}.
 * 
 */
class DocumentUpdaterProxyImpl implements DocumentUpdaterProxy
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/DocumentUpdaterProxyImpl.java,v 1.1.2.3 2009/01/25 23:09:48 jdoe Exp $";
    
    private final DocumentUpdater m_updater;
    
    
    /**
     * DocumentUpdaterPlugin passes in the document updater from its plugin context, and this proxy
     * keeps it for its whole life.
     */
    public DocumentUpdaterProxyImpl(DocumentUpdater updater)
    {
        m_updater = updater;
    }

    public void updateDocument(String definitionId, IndexableDocument document)
        throws ProxyException
    {
        m_updater.updateDocument(definitionId, document);
    }
    
    public void deleteDocument(String definitionId, String documentId)
        throws ProxyException
    {
     m_updater.deleteDocument(definitionId, documentId);   
    }

}
