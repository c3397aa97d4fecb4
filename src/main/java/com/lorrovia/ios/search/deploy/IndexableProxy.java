package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;

/**
 * This is the proxy used to interact with indexable plugins.
 * 
 */
public interface IndexableProxy
{

    /**
     * Interface fields are implicitly public, static and final, so every implementing class
     * inherits this constant. A field with the same name in an implementing class hides it.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/IndexableProxy.java,v 1.1.2.3 2009/04/06 21:42:24 rmoss Exp $";
    
    /**
     * Initializes the indexable so that it is ready to provide documents to be indexed.
     * 
     * @param definition
     *        details of the definition to be indexed so that the indexable may configure itself.
     * @param userData
     *        access to user credentials and security tokens.
     * @throws ProxyException
     *         If there is an execution error or transport issues.
     */
    void initializeIndexable(IndexableDefinition definition, UserData userData)
        throws ProxyException;

    /**
     * Provides determination if more documents need to be processed.
     * 
     * @return true if there are more documents to process, otherwise false.
     * @throws ProxyException
     *         If there is an execution error or transport issues.
     * @throws RemoteClientException
     *         If there are exceptions communicating with backend data stores.
     */
    boolean hasNext()
        throws ProxyException, RemoteClientException;

    /**
     * Provides the next {@link IndexableDocument} to be indexed.
     * 
     * @return a single document to be indexed.
     * @throws ProxyException
     *         If there is an execution error or transport issues.
     * @throws RemoteClientException
     *         If there are exceptions communicating with backend data stores.
     */
    IndexableDocument next()
        throws ProxyException, RemoteClientException;

    /**
     * Retrieve the content for a given document ID.
     * 
     * @param documentId
     *        the ID of the document that comprises the content to retrieve.
     * @return the requested document.
     * @throws ProxyException
     *         If there is an execution error or transport issues.
     * @throws RemoteClientException
     *         If there are exceptions communicating with backend data stores.
     */
    IndexableDocument getDocument(String documentId)
        throws ProxyException, RemoteClientException;

}
