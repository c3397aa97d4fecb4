/*
 * Serves definition lookups on the server by delegating to an IndexableDefinitionLibrary. Before
 * returning each AbstractIndexableDefinition, it sets on it the data area that was read once, at
 * construction, from the "S3" product properties.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.search.client.ClientConfiguration;
import com.lorrovia.search.client.ConfigurationException;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.plugin.IndexableDefinitionLibrary;

import java.util.Collection;

/**
 * This is the server-side implementation of the DefinitionProxy interface.
 *
 */
class DefinitionProxyImpl implements DefinitionProxy {
	
	/**
	 * version id
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/DefinitionProxyImpl.java,v 1.1.2.4 2010/01/28 20:53:30 devtwo Exp $";

    /** library is used to obtain the definitions */
    private IndexableDefinitionLibrary m_library;
    
    private String m_dataArea;

    /**
     * Simple initialization.
     * 
     * @throws RuntimeException
     *             if the product configuration cannot be read
     */
    public DefinitionProxyImpl(IndexableDefinitionLibrary library) {
    	
    	m_library = library;
		try {
			// The value is read only here, so a configuration change after construction does not
			// reach this instance.
			m_dataArea = (String)ClientConfiguration.getProperties("S3").get("com.lorrovia.ios.dataArea");
						
		}
		catch (ConfigurationException e) {
			// A ConfigurationException becomes an unchecked exception, so the instance is never
			// created without a data area lookup.
			throw new RuntimeException("unable to initialize proxy", e);
		}
    }

    @Override
    public IndexableDefinition getDefinition(String id) throws ProxyException {
        IndexableDefinition def = m_library.lookUp(id);
        // instanceof is already false for null, and definitions of any other type are returned
        // without a data area being set.
        if (def != null && def instanceof AbstractIndexableDefinition) {
        	((AbstractIndexableDefinition)def).setDataArea(m_dataArea);
        }
        return def;
    }

    @Override
    public Collection<IndexableDefinition> getDefinitions(IndexableTypeEnum type) throws ProxyException {
        Collection<IndexableDefinition> defs = m_library.lookUpByType(type.toString());
        for (IndexableDefinition def : defs) {
        	// Each AbstractIndexableDefinition in the returned collection gets the same data area,
        	// set on the objects the library returned.
        	if (def != null && def instanceof AbstractIndexableDefinition) {
        		((AbstractIndexableDefinition)def).setDataArea(m_dataArea);
        	}
        }
        return defs;
    }


}
