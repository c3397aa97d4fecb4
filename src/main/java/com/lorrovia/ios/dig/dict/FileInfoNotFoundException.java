package com.lorrovia.ios.dig.dict;

import com.lorrovia.ios.agent.AgentException;

/**
 * FileInfoNotFoundException defines a type of agent exception.
 */
public
class FileInfoNotFoundException extends AgentException
{
	/**
	* A WhatString variable containing RCS revision number and
	* source file name information for document identification purposes.
	*/
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/FileInfoNotFoundException.java,v 1.1.4.1 2006/12/19 18:29:57 asmith Exp $";

	/**
	* Constructs a FileInfoNotFoundException object.
	*
	* @param dictionaryName dictionary name
	* @param fileName name that could not be found
	*/
	public FileInfoNotFoundException(String dictionaryName, String fileName)
	{
		// Message arguments go in the order dictionary name, then file name. No cause is kept.
		super(FILE_INFO_NOT_FOUND, new String[] {dictionaryName, fileName} );
	}

	public static final String FILE_INFO_NOT_FOUND = "FILE_INFO_NOT_FOUND";

}
