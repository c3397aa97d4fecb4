package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.node.Node;
import com.lorrovia.grid.proxy.ProxyClient;
import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.ios.search.common.ProxyUtils;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.DocumentGetter;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ClientIndexableTable provides the client portion of an IndexableTable.
 */
public class ClientIndexableTable implements DocumentGetter {
	
	/**
	 * version id
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/ClientIndexableTable.java,v 1.1.2.5 2009/04/24 19:28:14 devone Exp $";

    /** log */
    private static final Log log = LogFactory.getLog(ClientIndexableTable.class);

    /** definition associated with this indexable */
    private AbstractIndexableDefinition m_definition;

    /** controls remote connection */
    private IndexableProxy m_proxy;

    /** user data to be passed */
    private UserData m_userData;
    
    /** keeps track of iterator initialization */
    private boolean m_isIteratorInitialized = false;

    /**
     * Create an instance based on the table definition.
     * 
     * @param _tableDefinition
     *            the table definition describing source data table(s)
     * @param _user
     *            the user data passed to the back end
     */
    public ClientIndexableTable(AbstractIndexableDefinition _tableDefinition, UserData _user) {
        super();
        // Only the definition is checked; the user data is stored as given, including null.
        if (_tableDefinition == null) {
            throw new IllegalArgumentException("Definition is null.");
        }
        m_definition = _tableDefinition;
        m_userData = _user;
    }

    /**
     * Retrieve the definition associated with this Indexable.
     * 
     * @return the Indexable definition
     */
    @Override
	public IndexableDefinition getDefinition() {
        return m_definition;
    }

    /**
     * @return true if there are more documents to be read; false otherwise
     * @throws RemoteClientException
     *             upon a communications error
     */
    @Override
	public boolean hasNext() throws RemoteClientException {
        if (log.isDebugEnabled()) {
            log.debug("hasNext() requested");
        }
        // Sends the definition and user data to the back end at most once. A failed attempt leaves
        // the flag false and is reported, so the next call tries again.
        initializeIterator();
        if (!m_isIteratorInitialized) {
            throw new RemoteClientException("hasNext() iterator not initialized for " + m_definition.getId());
        }
        boolean returnValue = false;
        // A proxy failure is logged and rethrown as RemoteClientException, so callers can tell it
        // apart from the end of iteration.
        try {
            returnValue = m_proxy.hasNext();
        } catch (ProxyException pe) {
            String msg = "hasNext() produced ProxyException for " + m_definition.getId();
        	log.error(msg, pe);
        	throw new RemoteClientException(msg);
        }
        return returnValue;
    }

    /**
     * @return the next document to be read; null if hasNext() returned false
     * @throws RemoteClientException
     *             upon a communications error
     */
    @Override
	public IndexableDocument next() throws RemoteClientException {
        if (log.isDebugEnabled()) {
            log.debug("next() requested");
        }
        initializeIterator();
        if (!m_isIteratorInitialized) {
            throw new RemoteClientException("next() iterator not initialized for " + m_definition.getId());
        }
        IndexableDocument doc = null;
        // A proxy failure is logged and rethrown as RemoteClientException.
        try {
            doc = m_proxy.next();
        } catch (ProxyException pe) {
            String msg = "next() produced ProxyException for " + m_definition.getId();
        	log.error(msg, pe);
        	throw new RemoteClientException(msg);
        }
        return doc;
    }

    /**
     * Retrieve a single document for a specific id.
     * 
     * @param documentId
     *            the id field for the document you want to retrieve.
     * @return the document; null if not found
     * @throws RemoteClientException
     *             upon a communications error
     */
    @Override
	public IndexableDocument getDocument(String documentId) throws RemoteClientException {
        IndexableDocument doc = null;
        // Unlike iteration, a lookup failure is rethrown as RemoteClientException. The cause is
        // only logged, not attached to the exception.
        try {
            doc = m_proxy.getDocument(documentId);
        } catch (ProxyException pe) {
            String msg = "getDocument() produced ProxyException for " + m_definition.getId();
        	log.error(msg, pe);
        	throw new RemoteClientException(msg);
        }
        return doc;
    }

    /**
     * Initialize iterator for the back end.
     */
    private void initializeIterator() {
        // The flag is set only after the back end accepts the definition.
        if (!m_isIteratorInitialized) {
            try {
                m_proxy.initializeIndexable(m_definition, m_userData);
                m_isIteratorInitialized = true;
            } catch (ProxyException pe) {
            	log.error("initializeIterator() produced ProxyException", pe);
            }
        }
    }
    
    /**
     * @throws RemoteClientException
     *             if the back end could not be initialized
     */
    @Override
	public void initialize() throws RemoteClientException {
        // Each call fetches a proxy from the node registry and replaces any earlier reference. The
        // other methods use the proxy set here.
        getProxy();
        try {
            m_proxy.initializeIndexable(m_definition, m_userData);
            m_isIteratorInitialized = true;
        } catch (ProxyException pe) {
            String msg = "initialize() produced ProxyException for " + m_definition.getId();
            log.error(msg, pe);
            throw new RemoteClientException(msg);
        }
    }

    /**
     * Close the input source.
     * 
     * @throws RemoteClientException
     *             upon a communications error
     */
    @Override
	public void destroy() throws RemoteClientException {
        if (log.isDebugEnabled()) {
            log.debug("\tclose() requested");
        }
        // The proxy is released whenever one was obtained.
        if (m_proxy != null) {
            ProxyClient.releaseProxy(m_proxy);
        }
    }
    
    /**
     * Create the proxy we use for communicating with the remote server-side
     * code.
     */
    private void getProxy() {
        // The registry key is built from the plugin's proxy properties, so both proxies in this
        // package resolve through the same key.
        String nodeProxyKey = ProxyUtils.toLSFNodeProxyKey(DocumentUpdaterPlugin.getProxyProperties());
        m_proxy = (IndexableProxy) Node.getRegistry().getProxy(IndexableProxy.class, nodeProxyKey);
        if (log.isDebugEnabled()) {
            log.debug("getProxy() IndexableProxy for " + m_definition.getId() + (m_userData == null ? null : m_userData.getId()) + " is " + m_proxy);
        }
    }

}
