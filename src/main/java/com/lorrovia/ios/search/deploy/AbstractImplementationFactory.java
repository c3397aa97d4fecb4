package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.Indexable;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.ManagedImplementationFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Abstract implementation factory for creating all types of 
 * managed factories.
 * 
 */
public abstract class AbstractImplementationFactory implements
	ManagedImplementationFactory {
	
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/AbstractImplementationFactory.java,v 1.1.2.2 2009/07/04 15:20:35 devone Exp $"; //$NON-NLS-1$

	/** Logger instance for this class. */
	private static final Log LOG = LogFactory
	.getLog(AbstractImplementationFactory.class);
	
	/**
	 * Constructor.
	 */
	public AbstractImplementationFactory() {
	}

	/**
	 * To prevent unnecessary allocation of underlying XML Parsers, may
	 * sometimes want to plug in alternative handler, depending on environment. 
	 * 
	 * @return definition handler
	 */
	protected abstract DefinitionHandler getDefinitionHandler();
	
	protected abstract Indexable getIndexableInstance(IndexableDefinition definition,
		    UserData user);
	
	protected abstract HitProcessor getHitProcessorInstance(
			IndexableDefinition definition);

	/* (non-Javadoc)
	 * @see com.lorrovia.search.client.managed.ManagedImplementationFactory#createHitProcessor(com.lorrovia.search.client.managed.IndexableDefinition)
	 */	
	@Override
	public HitProcessor createHitProcessor(IndexableDefinition definition) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("creating HitProcessor for definition:"+definition.getId());
		}
		return getHitProcessorInstance(definition);
	}

	/**
	 * Factory method for creating an Indexable
	 * @param   definition  definition of searchable.
	 * @param   user        security credentials and any other user-specifics.  
	 * @return  an Indexable instance. 
	 * 
	 */
	@Override
	public Indexable createIndexable(IndexableDefinition definition, UserData user) {
		Indexable searchable = null;
		
		if (definition == null) {
			throw new IllegalArgumentException(
					"createIndexable: Definition is null."); //$NON-NLS-1$
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("createIndexable: creating indexable.");
		}
		searchable = getIndexableInstance(definition,user);
		return searchable;
	}

	/**
	 * Factory method for supporting the creation of a definition object 
	 * from an label configuration xml file/stream. 
	 * 
	 * @param definitionStream input stream (typically a File) containing the 
	 * configuration xml
	 * @param indexableType type of definition object. 
	 * @return IndexableDefinition instance
	 */
	@Override
	public IndexableDefinition createIndexableDefinition(
			InputStream definitionStream, String indexableType) {

		if (definitionStream == null) {
			throw new IllegalArgumentException(
					"parseDefinition: Reader is null."); //$NON-NLS-1$
		}
		
		DefinitionHandler handler = getDefinitionHandler();
		File schemaFile = new File (
				"deployments/s3/indexable-definition.xsd"); //$NON-NLS-1$

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		factory.setNamespaceAware(true);

		try {
			// Do not resolve external entities referenced by the definition.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			parser.setProperty(
					"http://java.sun.com/xml/jaxp/properties/schemaLanguage", //$NON-NLS-1$
					"http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$
			parser.setProperty(
					"http://java.sun.com/xml/jaxp/properties/schemaSource", schemaFile); //$NON-NLS-1$
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("constructor: Handler and Parser created successfully."); //$NON-NLS-1$
			}

			parser.parse(definitionStream, handler);
		} catch (ParserConfigurationException pce) {
			throw new RuntimeException("SAX Configuration error.", pce); //$NON-NLS-1$
		} catch (SAXParseException spe) {
			throw new RuntimeException(
					"parseDefinition(): invalid xml; line: " + spe.getLineNumber(), spe); //$NON-NLS-1$
		} catch (SAXException se) {
			throw new RuntimeException("SAX Error.", se); //$NON-NLS-1$
		} catch (IOException ioe) {
			throw new RuntimeException(
					"I/O error occurred while parsing definition.", ioe); //$NON-NLS-1$
		}

		return handler.getDefinition();
	}

}
