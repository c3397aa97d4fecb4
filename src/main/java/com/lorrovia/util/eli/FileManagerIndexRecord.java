package com.lorrovia.util.eli;

/**
 * Document file indexing data structure
 * 
 */
public class FileManagerIndexRecord 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/FileManagerIndexRecord.java,v 1.1.4.1 2006/12/19 18:31:34 devuser2 Exp $";
	
	String token;
	String pdl;
	/**
	 * Written as "1" or "0"; lookups treat any value but "0" as default.
	 */
	String isDefault;
	String id;
	String fileName;
	String filePath;
	String group;	
	boolean isValidIndexRecord;
	FileManagerException exception;
	
	
	// This class is purely a data container
}
