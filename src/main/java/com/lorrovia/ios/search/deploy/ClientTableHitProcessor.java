/*
 * Sends batches of repository hits to a remote HitProcessorProxy and returns the search hits it
 * builds from them. The constructor accepts only a TableDefinition and sets on it the dataArea
 * read from the "S3" product properties. initialize() must be called next: it is the only place
 * m_proxy is assigned, and it sends the definition to the server side. processHits() and destroy()
 * both use that proxy. Proxy failures are rethrown as RemoteClientException with the
 * ProxyException kept as the cause.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.node.Node;
import com.lorrovia.grid.proxy.ProxyClient;
import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.ios.search.common.ProxyUtils;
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
 * <code>ClientTableHitProcessor</code> is the client side implementation of a
 * <code>HitProcessor</code>.
 * 
 */
public class ClientTableHitProcessor implements HitProcessor {
	
	/**
	 * version label
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/ClientTableHitProcessor.java,v 1.1.2.5 2010/01/28 20:53:30 devtwo Exp $";

	/**
	 * log
	 */
	private static final Log log = LogFactory.getLog(ClientTableHitProcessor.class);

	/**
	 * associated definition
	 */
	private AbstractIndexableDefinition m_definition;
	
	/**
	 * proxy object
	 */
	private HitProcessorProxy m_proxy;
	
	/**
	 * key identifying associated indexable definition
	 *  
	 */
	private String m_key;
	
	/**
	 * <code>ClientTableHitProcessor</code> instantiated only with required definition.
	 * Properties populated from product config file
	 * 
	 * @param definition
	 *            the table definition whose hits are processed
	 */
	public ClientTableHitProcessor (IndexableDefinition definition) {

		super();

		// The instanceof test also rejects null, so any definition that is not a TableDefinition
		// fails here, before any configuration is read.
		if (definition == null || !(definition instanceof TableDefinition)) {
			throw new IllegalArgumentException("Definition is null or not valid.");
		}

		this.m_definition = (AbstractIndexableDefinition) definition;

		// getting dataArea value from product properties file

		Properties S3Props;
		try {
			S3Props = ClientConfiguration.getProperties("S3");
		} 
		catch (ConfigurationException e) {
			// An unreadable configuration fails construction, so no instance is ever left without
			// an attempt to set its data area.
			throw new IllegalStateException("Error getting properties for product S3", e);
		}
		if (S3Props == null) {			
			throw new IllegalStateException("No properties found for product S3");
		}
		
		// If the key is absent, getProperty returns null, and that null is still passed to
		// setDataArea.
		String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");			
		this.m_definition.setDataArea(srchDataArea);

	}

	@Override
	public void initialize() throws RemoteClientException {
		// This lookup has to come before the remote call below, because it is what assigns
		// m_proxy.
		getProxy();
		try {
			m_proxy.initializeHitProcessor(m_definition);
		} 
		catch (ProxyException pe) {
			// The cause is kept so the underlying grid error stays visible to callers.
			throw new RemoteClientException("ProxyException occurred trying to initialize HitProcessor.", pe);
		}
	}

	@Override
	public void destroy() throws RemoteClientException {
		ProxyClient.releaseProxy(m_proxy);
	}

	/*
	 * Create the proxy we use for communicating with the remote server-side
	 * code.
	 */
	private void getProxy() {
        String nodeProxyKey = ProxyUtils.toLSFNodeProxyKey(DocumentUpdaterPlugin.getProxyProperties());
		// The registry lookup is keyed by a node proxy key built from the plugin's proxy
		// properties. ClientIndexableTable builds its key the same way.
		m_proxy = (HitProcessorProxy) Node.getRegistry().getProxy(HitProcessorProxy.class, nodeProxyKey);
		if (log.isDebugEnabled()) {
			log.debug("getProxy() HitProcessorProxy for " + nodeProxyKey + " is " + m_proxy);

		}
		
	}

	@Override
	public List<SearchHit> processHits(List<RepositoryHit> hits, UserData user) throws RemoteClientException {

		if (log.isDebugEnabled()) {
			log.debug("processHit() requested for batch processing");
		}
		try {
			// The whole batch goes to the server in a single remote call, and the list the proxy
			// returns is passed back unchanged.
			return m_proxy.processHits(hits, user);
		} catch (ProxyException pe) {
			throw new RemoteClientException("ProxyException occurred trying to process hits.", pe);
		}
	}

}
