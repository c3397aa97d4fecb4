package com.lorrovia.ios.dig.dict;

import com.lorrovia.ios.agent.AgentException;

/**
 * DictionaryNotFoundException defines a type of agent exception.
 */
public
class DictionaryNotFoundException extends AgentException
{
	/**
	* A WhatString variable containing RCS revision number and
	* source file name information for document identification purposes.
	*/
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/DictionaryNotFoundException.java,v 1.1.4.1 2006/12/19 18:29:57 asmith Exp $";

	/**
	* Constructs a DictionaryNotFoundException object.
	* @param dictionaryName name of the dictionary that was not found
	*/
	public DictionaryNotFoundException(String dictionaryName, Throwable cause)
	{
		// Passes the DICTIONARY_NOT_FOUND key to AgentException with the dictionary name as the
		// only message argument, and keeps the cause for chaining.
		super(DICTIONARY_NOT_FOUND, new String[] {dictionaryName}, cause);
	}

	public static final String DICTIONARY_NOT_FOUND = "DICTIONARY_NOT_FOUND";
}
