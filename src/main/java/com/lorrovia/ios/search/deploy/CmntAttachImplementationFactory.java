package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.ClientConfiguration;
import com.lorrovia.search.client.ConfigurationException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.Indexable;
import com.lorrovia.search.client.managed.IndexableDefinition;

import java.util.Properties;

/**
 * The CmntAttachImplementationFactory provides implementations of the
 * managed interfaces for comment attachment definitions.
 */
public class CmntAttachImplementationFactory extends AbstractImplementationFactory {

	/** version string */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/CmntAttachImplementationFactory.java,v 1.1.2.3 2009/04/24 19:29:06 devone Exp $";

	/**
	 * Create return an instance of <code>ClientCmntAttachHitProcessor</code>.
	 * 
	 * @param definition
	 *            CmntAttachmentDefinition detailing the Indexables for which the handler
	 *            will process output.
	 */
	@Override
	public HitProcessor getHitProcessorInstance(IndexableDefinition definition) {
		// The data area is read from the S3 product properties on every call and written to the
		// definition before the processor is built.
		Properties S3Props;
		try {
			S3Props = ClientConfiguration.getProperties("S3");
		} catch (ConfigurationException e) {
			throw new IllegalStateException("Error getting properties for product S3", e);
		}
		if (S3Props == null) {
			throw new IllegalStateException("No properties found for product S3");
		}
		// An absent property sets a null data area. Definitions that are not
		// CmntAttachmentDefinition fail the cast below with ClassCastException.
		String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");
		((CmntAttachmentDefinition) definition).setDataArea(srchDataArea);
		return new ClientCmntAttachHitProcessor(definition);
	}

	/**
	 * Create return an instance of <code>ClientIndexableCmntAttachment</code>.
	 * 
	 * @param definition
	 *            the definition for which to return an implementation.
	 * @param user
	 *            the user data passed to the indexable
	 */
	@Override
	public Indexable getIndexableInstance(IndexableDefinition definition, UserData user) {
		Properties S3Props;
		try {
			S3Props = ClientConfiguration.getProperties("S3");
		} catch (ConfigurationException e) {
			throw new IllegalStateException("Error getting properties for product S3", e);
		}
		if (S3Props == null) {
			throw new IllegalStateException("No properties found for product S3");
		}
		// The same data area lookup as above. It mutates the caller's definition before the
		// indexable is created.
		String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");
		((CmntAttachmentDefinition) definition).setDataArea(srchDataArea);
		return new ClientIndexableCmntAttachment((CmntAttachmentDefinition) definition, user);
	}

	@Override
	protected DefinitionHandler getDefinitionHandler() {
		// Comment attachment definitions are parsed with the table definition handler.
		return new TableDefinitionHandler();
	}

}
