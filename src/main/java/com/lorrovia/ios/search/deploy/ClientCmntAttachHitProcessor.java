/*
 * Processes search hits for comment attachment definitions by forwarding them to a
 * HitProcessorProxy looked up from the node registry. The constructor accepts only a
 * CmntAttachmentDefinition and writes into it the data area read from the S3 product properties.
 * initialize must run next: it fetches the proxy and sends the definition to it, and only then can
 * processHits forward each batch. destroy hands the proxy back to ProxyClient.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.node.Node;
import com.lorrovia.grid.proxy.ProxyClient;
import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.ClientConfiguration;
import com.lorrovia.search.client.ConfigurationException;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides implementation for processing results at the 
 * application's local node.
 */
public class ClientCmntAttachHitProcessor  implements HitProcessor {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/ClientCmntAttachHitProcessor.java,v 1.1.2.3 2009/02/09 03:38:39 devtwo Exp $";
	
	/** Log instance for the class */
	private static final Log log = 
		LogFactory.getLog(ClientCmntAttachHitProcessor.class);

	/** Definition of comment attachment */
	private CmntAttachmentDefinition m_definition;
	
	/** Reference to a proxy for the indexable service at the proxy's node */
	private HitProcessorProxy m_proxy;
	
	/** identifier used to look up service */
	private String m_key;

	/**
	 * Constructor 
	 */
    public ClientCmntAttachHitProcessor(IndexableDefinition definition) {

		// instanceof is false for null as well, so a definition of any other type, or none at all,
		// is rejected before the cast below.
		if (definition == null || !(definition instanceof CmntAttachmentDefinition)) {
			throw new IllegalArgumentException("Definition is null or not valid.");
		}

		m_definition = (CmntAttachmentDefinition) definition;
		Properties S3Props = null;
		try {
			// A ConfigurationException and a null result both stop construction, so an instance
			// exists only once the S3 properties could be read.
			S3Props = ClientConfiguration.getProperties("S3");
		} catch (ConfigurationException e) {
			throw new IllegalStateException("Error getting properties for product S3", e);
		}
		if (S3Props == null) {
			throw new IllegalStateException("No properties found for product S3");
		}

		// getProperty returns null when the key is absent, and that null is then stored as the
		// data area; the definition is changed in place, so every holder of that definition object
		// sees the new value.
		String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");
		m_definition.setDataArea(srchDataArea);
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() throws RemoteClientException {
    	// The proxy must be fetched first, because m_proxy stays null until here and both the call
    	// below and processHits dereference it.
    	getProxy();
    	try {
			m_proxy.initializeHitProcessor(m_definition);
		} catch (ProxyException pe) {
			throw new RemoteClientException("ProxyException occurred trying to process hits.", pe); 
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() throws RemoteClientException {
    	// Releases whatever getProxy stored, which is still null if initialize never ran.
    	ProxyClient.releaseProxy(m_proxy);
    }

	/**
	 * Gets the hit processor proxy from the node registry.
	 */
	private void getProxy() {
		m_proxy = (HitProcessorProxy) 
			Node.getRegistry().getProxy(HitProcessorProxy.class);
		
		if (log.isDebugEnabled()) {
			log.debug("getProxy() HitProcessorProxy for " + m_key + " is " + m_proxy); 
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<SearchHit> processHits(List<RepositoryHit> hits, 
			UserData user) throws RemoteClientException {
		
		if (log.isDebugEnabled()) {
			log.debug("processHit() requested for batch processing"); 
		}

		try {
			// The whole batch goes to the proxy in a single call; a ProxyException is wrapped with
			// the original kept as the cause.
			return m_proxy.processHits(hits, user);
		} catch (ProxyException pe) {
			throw new RemoteClientException("ProxyException occurred trying to process hits.", pe); 
		}

	}
	
}
