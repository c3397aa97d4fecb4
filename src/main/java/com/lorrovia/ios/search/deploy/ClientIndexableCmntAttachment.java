/*
 * Iterates over comment attachment documents held on the server by delegating to an
 * IndexableProxy, which is taken from the node registry when the object is constructed. The
 * server-side iterator is set up by calling initializeIndexable with the definition and user data.
 * This happens either eagerly through initialize or lazily on the first hasNext or next, and
 * m_isIteratorInitialized records success. getDocument fetches one document by id without that
 * setup. destroy returns the proxy to ProxyClient.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.node.Node;
import com.lorrovia.grid.proxy.ProxyClient;
import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.DocumentGetter;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides access to comment attachment records through an
 * indexable proxy and allows the caller to process a set of records to
 * generate <code>IndexableDocument</code>s.
 * 
 */
public class ClientIndexableCmntAttachment implements DocumentGetter {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/ClientIndexableCmntAttachment.java,v 1.1.2.3 2009/04/08 21:01:22 devone Exp $";
	
	/** Log instance for the class */
	private static final Log log = 
		LogFactory.getLog(ClientIndexableCmntAttachment.class);

	/** User specific data */
	private UserData m_userData;

	/** Indexable Definition */
	private CmntAttachmentDefinition m_definition;

	/** Reference to a proxy for an indexable service. */
	private IndexableProxy m_proxy;

	/** Server-side iterator initialized flag */
	private boolean m_isIteratorInitialized = false;

	/**
	 * Constructor 
	 */
    public ClientIndexableCmntAttachment(CmntAttachmentDefinition _cmntAttachmentDefinition,
			UserData _user) {
		super();
		if (_cmntAttachmentDefinition == null) {
			throw new IllegalArgumentException("Definition is null.");
		}
		m_definition = _cmntAttachmentDefinition;
		m_userData = _user;
		// The proxy is looked up here, so getDocument works on a fresh instance; m_definition and
		// m_userData must be set before this call because the debug log in getProxy reads them.
		getProxy();
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IndexableDefinition getDefinition() {
		return m_definition;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() throws RemoteClientException {
		if (log.isDebugEnabled()) {
			log.debug("hasNext() requested"); 
		}
		
		// If lazy setup fails, its ProxyException is only logged and the flag stays false, so the
		// check below turns that failure into a RemoteClientException; each later call retries the
		// setup.
		initializeIterator();
		if (!m_isIteratorInitialized) {
			throw new RemoteClientException("hasNext() iterator not initialized for " + m_definition.getId());
		}
		boolean returnValue = false;
		try {
			returnValue = m_proxy.hasNext();
		} catch (ProxyException pe) {
			// The proxy exception is logged here because the thrown RemoteClientException carries
			// only the definition id, not the cause.
			log.error("hasNext() produced ProxyException", pe);
			throw new RemoteClientException("hasNext() produced ProxyException for " + m_definition.getId());
		}
		return returnValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IndexableDocument next() throws RemoteClientException {
		if (log.isDebugEnabled()) {
			log.debug("next() requested");
		}
		
		// The same lazy setup and failure rule as in hasNext applies, so next can safely be the
		// first call made.
		initializeIterator();
		if (!m_isIteratorInitialized) {
			throw new RemoteClientException("next() iterator not initialized for " + m_definition.getId());
		}
		IndexableDocument doc = null;
		try {
			doc = m_proxy.next();
		} catch (ProxyException pe) {
			log.error("next() produced ProxyException", pe);
			throw new RemoteClientException("next() produced ProxyException for " + m_definition.getId());
		}
		return doc;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IndexableDocument getDocument(String documentId) throws RemoteClientException {
		IndexableDocument doc = null;
		try {
			// Lookup by id skips initializeIterator, so it does not depend on whether iteration
			// has been set up.
			doc = m_proxy.getDocument(documentId);
		} catch (ProxyException pe) {
			String msg = 
				"getDocument() produced ProxyException for " + m_definition.getId();
			log.error(msg, pe);
			throw new RemoteClientException(msg);
		}
		return doc;
	}

    /**
     * Initializes the server-side iterator if that has not been done yet.
     */
    private void initializeIterator() {
        // Once the flag is true, hasNext and next make no further initializeIndexable calls, so
        // the server-side iterator is not restarted by them.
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
     * {@inheritDoc}
     */
    @Override
    public void initialize() throws RemoteClientException {
    	try {
    		// Unlike the lazy path, a failure here is rethrown; this method does not check the
    		// flag, so calling it again calls initializeIndexable again.
    		m_proxy.initializeIndexable(m_definition, m_userData);
			m_isIteratorInitialized = true;
		} catch (ProxyException pe) {
			String msg = 
				"initialize() produced ProxyException for " + m_definition.getId();
			log.error(msg, pe);
			throw new RemoteClientException(msg);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() throws RemoteClientException {
        if (log.isDebugEnabled()) {
            log.debug("\tclose() requested"); //$NON-NLS-1$
        }
        // Skips the release when the registry returned no proxy.
        if (m_proxy != null) {
            ProxyClient.releaseProxy(m_proxy);
        }
    }

	/**
	 * Gets the indexable proxy from the node registry.
	 */
	private void getProxy() {
		
		m_proxy = (IndexableProxy) Node.getRegistry().getProxy(IndexableProxy.class);
		
		if (log.isDebugEnabled()) {
			log.debug("getProxy() IndexableProxy for " 
					+ m_definition.getId() 
					+ (m_userData == null ? null : m_userData.getId())
					+ " is " + m_proxy); 
		}
	}

}
