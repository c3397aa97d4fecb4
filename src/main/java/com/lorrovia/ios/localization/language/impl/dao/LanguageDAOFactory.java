package com.lorrovia.ios.localization.language.impl.dao;

public class LanguageDAOFactory {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/dao/Attic/LanguageDAOFactory.java,v 1.1.2.2 2007/01/05 21:37:13 devuser Exp $";
	
	/**
	 * returns the LanguageDAO implementation for LanguageDAO Data Access interface.
	 * 
	 * @param _rmid The Resource manager ID
	 * @return LanguageDAO implementation
	 */
	
	public static LanguageDAO getLanguageDAO(String _rmid) {
		// A new instance is built on every call, so callers never share the file handle it keeps.
		return new LanguageDAOImpl(_rmid);
	}
}
