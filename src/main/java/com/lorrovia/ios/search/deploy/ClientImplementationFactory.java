package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.ClientConfiguration;
import com.lorrovia.search.client.ConfigurationException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.Indexable;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.ManagedImplementationFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An implementation factory for creating all types of
 * managed implementations.
 * This factory creates HitProcessors and Indexables based on the
 * S3 product configuration.
 * 
 */
public class ClientImplementationFactory implements ManagedImplementationFactory {
    
    /** Version string */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/ClientImplementationFactory.java,v 1.1.2.2 2010/02/02 17:46:17 devtwo Exp $"; //$NON-NLS-1$

    /** Logger instance for this class. */
    private static final Log s_log = LogFactory
            .getLog(ClientImplementationFactory.class);

    /**
     * @param definition task definition comprised of various attributes
     * according to each definition - fields, filters, etc.
     * @return ClientHitProcessor
     */
    @Override
    public HitProcessor createHitProcessor(IndexableDefinition definition) {

        if (s_log.isDebugEnabled()) {
            s_log.debug("creating HitProcessor for definition:"+definition.getId()); //$NON-NLS-1$
        }
                
        Properties S3Props = null;
        
        try {
            S3Props = ClientConfiguration.getProperties("S3");
        } catch (ConfigurationException e) {
            throw new IllegalStateException(
                    "Error getting properties for product S3", e);
        }
        if (S3Props == null) {
            throw new IllegalStateException(
                    "No properties found for product S3");
        }

        String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");

        ((AbstractIndexableDefinition)definition).setDataArea(srchDataArea);
        
        return new ClientHitProcessor(definition);
    }
    
    /**
     * Factory method for creating an Indexable
     * 
     * @param definition
     *            task definition comprised of various attributes
     *            according to each definition - fields, filters, etc.
     * @param user
     *            security credentials and any other user-specifics.
     * @return an Indexable instance.
     */
    @Override
    public Indexable createIndexable(IndexableDefinition definition, UserData user) {
        
        Properties S3Props = null;
        
        try {
            S3Props = ClientConfiguration.getProperties("S3");
        } catch (ConfigurationException e) {
            throw new IllegalStateException(
                    "Error getting properties for product S3", e);
        }
        if (S3Props == null) {
            throw new IllegalStateException(
                    "No properties found for product S3");
        }
        
        String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");
        
        ((AbstractIndexableDefinition)definition).setDataArea(srchDataArea);

		// Get the number of records to buffer. If none (or no valid number) is
		// set in properties, it will be null and the default will be used.
		String batchSizeValue = (String)S3Props.get("com.lorrovia.ios.indexingBatchSize");
		Integer batchSize = null;
		if (batchSizeValue != null) {
			try {
				batchSize = Integer.valueOf(batchSizeValue.trim());
			} catch (NumberFormatException e) {
				batchSize = null;
			}
		}
       
        return ClientDocumentGetter.createInstance(
                (AbstractIndexableDefinition)definition, user, batchSize);
    }

    /**
     * Factory method for supporting the creation of a definition object 
     * from an label configuration xml file/stream. 
     * 
     * @param definitionStream      input stream (typically a File) containing the 
     *                              configuration xml
     * @param indexableType         type of definition object. 
     * @return IndexableDefinition  instance
     */
    @Override
    public IndexableDefinition createIndexableDefinition(
            InputStream definitionStream, String indexableType) {

        DefinitionHandler handler = null;
        IndexableDefinition definition = null;

        if (definitionStream == null) {
            throw new IllegalArgumentException(
                    "parseDefinition: Reader is null."); //$NON-NLS-1$
        }

        handler = new TableDefinitionHandler();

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
            if (s_log.isDebugEnabled()) {
                s_log.debug(
                        "constructor: Handler and Parser created successfully."); //$NON-NLS-1$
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

        definition = handler.getDefinition();

        return definition;

    }

}
