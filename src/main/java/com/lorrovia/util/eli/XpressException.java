/*
 * Defines an AgentException subtype whose four constructors pass a key, plus optional String
 * parameters and an optional cause, straight to the superclass, and which offers a fixed set of
 * key constants for callers to use.
 */
package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;

public class XpressException extends AgentException {
	
	/**
	 * Must stay public and static under this name because VersionReader reads WhatStr reflectively
	 * through getField and get(null).
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/XpressException.java,v 1.1.4.1 2006/12/19 18:31:35 mjones Exp $";

	/**
	 * Each key constant equals its own name, so a key is identified by that name alone.
	 */
	public static final String CONFIGURATION_ERROR = "CONFIGURATION_ERROR";
	public static final String CUSTOM_FORM_ERROR = "CUSTOM_FORM_ERROR";
	public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
	public static final String FILE_SYSTEM_ERROR = "FILE_SYSTEM_ERROR";
	public static final String INVALID_PARAMETER_VALUE = "INVALID_PARAMETER_VALUE";
	public static final String NO_INDEX_EXISTS = "NO_INDEX_EXISTS";
	public static final String NO_XSLT_SPECIFIED = "NO_XSLT_SPECIFIED";
	public static final String PROCESSING_ERROR = "PROCESSING_ERROR";
	public static final String TOKEN_NOT_VALID = "TOKEN_NOT_VALID";
	public static final String UI_GENERATION_ERROR = "UI_GENERATION_ERROR";
	public static final String XML_PARSE_ERROR = "XML_PARSE_ERROR";
	public static final String XML_TRANSFORM_ERROR = "XML_TRANSFORM_ERROR";
	
	public XpressException(String key) {
		super(key);
	}

	public XpressException(String key, String[] params) {
		super(key, params);
	}

	public XpressException(String key, Throwable cause) {
		super(key, cause);
	}

	public XpressException(String key, String[] params, Throwable cause) {
		super(key, params, cause);
	}

}
