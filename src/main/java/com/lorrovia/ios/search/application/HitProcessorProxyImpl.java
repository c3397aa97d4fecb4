/*
 * Wraps one hit processor behind HitProcessorProxy. initializeHitProcessor picks a
 * TableHitProcessor or a CmntAttachHitProcessor from the definition's runtime type and initializes
 * it. processHits forwards to that processor, and release destroys it. initializeHitProcessor must
 * run before processHits, since processHits uses the processor without a null check.
 */
package com.lorrovia.ios.search.application;

import com.lorrovia.grid.proxy.ManagedProxy;
import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.ios.search.CmntAttachHitProcessor;
import com.lorrovia.ios.search.TableHitProcessor;
import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.HitProcessorProxy;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HitProcessorProxyImpl implements HitProcessorProxy, ManagedProxy {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/HitProcessorProxyImpl.java,v 1.1.2.3 2009/04/24 20:14:00 pap Exp $";

	private static final Log log = LogFactory.getLog(HitProcessorProxyImpl.class);
	
	private String m_key;
	private HitProcessor m_hitProcessor;
	
	public HitProcessorProxyImpl(String key) {
		if (log.isDebugEnabled()) {
			log.debug("creating HitProcessorProxy instance:" + key);
		}
		m_key = key;
	}
	
	/**
	 * Does nothing when no processor was set. A RemoteClientException from destroy is rethrown
	 * unchecked, because release declares no checked exceptions.
	 */
	public void release() {
		if (log.isDebugEnabled()) {
			log.debug("release() requested; destroying hit processor.");
		}
		if (m_hitProcessor != null) {
			try {
				m_hitProcessor.destroy();
			} 
			catch (RemoteClientException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void initializeHitProcessor(IndexableDefinition definition) throws ProxyException, RemoteClientException {

		// TableDefinition is tested first, so a definition of both types gets a TableHitProcessor.
		if (definition instanceof TableDefinition) {
			m_hitProcessor = new TableHitProcessor((AbstractIndexableDefinition)definition);
		}
		else if (definition instanceof CmntAttachmentDefinition) {
			m_hitProcessor = new CmntAttachHitProcessor((CmntAttachmentDefinition)definition);			
		}
		
		m_hitProcessor.initialize();
	}

	@Override
	public List<SearchHit> processHits(List<RepositoryHit> hits, UserData user) 
			throws RemoteClientException
	{
		// The hits and the user go to the processor unchanged, and its list is returned as is.
		return m_hitProcessor.processHits(hits, user);
	}
}
