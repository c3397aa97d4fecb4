package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.managed.IndexableDefinition;

import java.util.Collection;

/**
 * DefinitionProxy is used by the client side of the definition storage
 * to execute on the server.
 */
public interface DefinitionProxy {

	/**
	 * Get the definition indicated by the id. 
	 * 
	 * @return definition corresponding to the id provided; null if not found
	 */
	public IndexableDefinition getDefinition(String id) 
		throws ProxyException;

	/**
	 * Get the definitions indicated by the type. 
	 * 
	 * @return definitions corresponding to the type provided
	 */
	public Collection<IndexableDefinition> getDefinitions(IndexableTypeEnum type) 
		throws ProxyException;
	
}
