package com.lorrovia.util.eli.report;

import com.lorrovia.ios.agent.AgentException;

/**
 * Thrown when a report cannot be found, accessed or processed. 
 * 
 */
public class ReportException extends AgentException {
	
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/report/Attic/ReportException.java,v 1.1.4.1.2.1 2007/07/27 14:39:11 devuser1 Exp $";

	public static final String MISSING_PARAMETER = "MISSING_PARAMETER", 
		INVALID_PARAMETER_VALUE = "INVALID_PARAMETER_VALUE", 
		FILE_NOT_FOUND = "FILE_NOT_FOUND", 
		PROCESSING_ERROR = "PROCESSING_ERROR",
		ITEM_SECURED = "ITEM_SECURED",
		ERROR_STREAMING_PDF = "ERROR_STREAMING_PDF",
		ERROR_GENERATING_PDF = "ERROR_GENERATING_PDF",
		ERROR_STREAMING_CSV = "ERROR_STREAMING_CSV",
		ERROR_GENERATING_CSV = "ERROR_GENERATING_CSV",
	    ERROR_STREAMING_XML = "ERROR_STREAMING_XML",
	    ERROR_GENERATING_XML = "ERROR_GENERATING_XML",	
		REPORT_NOT_FOUND = "REPORT_NOT_FOUND";
	
	/**
	 * General message constructor.
	 */
	public ReportException(String message) {
		super(message);
	}

	/**
	 * Initialize an exception with a message and a throwable cause.
	 * @param message the exception message
	 * @param cause cause stack trace
	 */
	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Initialize an exception with a key and one or more parameters that will
	 * be used to look up a localized message string in some container class.
	 */
	public ReportException(String key, String[] params) {
		super(key, params);
	}

	/**
	 * Initialize an exception with a key and one or more parameters that will
	 * be used to look up a localized message string in some container class.
	 */
	public ReportException(String key, String[] params, Throwable cause) {
		super(key, params, cause);
	}
}
