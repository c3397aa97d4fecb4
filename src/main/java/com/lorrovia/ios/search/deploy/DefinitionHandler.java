package com.lorrovia.ios.search.deploy;

import com.lorrovia.ios.common.AbstractHandler;
import com.lorrovia.search.client.managed.IndexableDefinition;

/**
 * DefinitionHandler is a handler that holds the indexable definition it
 * reads.
 */
public class DefinitionHandler extends AbstractHandler {

	/**
	 * version id
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/DefinitionHandler.java,v 1.1.2.1 2009/01/11 19:32:10 devtwo Exp $";

	/**
	 * definition read
	 */
	private IndexableDefinition m_definition;

	/**
	 * Uses default error handler.
	 */
	public DefinitionHandler() {
		// Uses the default error handling of AbstractHandler.
		super();
	}

	/**
	 * @param failOnError
	 *            if true, an exception will be thrown upon encountering an
	 *            error event; if false, an exception will not be thrown upon
	 *            encountering an error event
	 */
	public DefinitionHandler(boolean failOnError) {
		// Decides whether a parse error event throws or is only recorded.
		super(failOnError);
	}
	
	/**
	 * @return the definition read
	 */
	public IndexableDefinition getDefinition() {
		// Null until a definition has been read.
		return m_definition;
	}

}
