package com.lorrovia.ios.localization.language.impl.dao;

import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.ListLanguageData;

import java.util.List;

/**
 * Data Access Object used to access the persistent storage for language data.
 */

public interface LanguageDAO {
	
	/**
	 * LanguageDAOImpl reports a missing record from getLanguage, updateLanguage and deleteLanguage
	 * with RecordNotFoundException rather than a null return. Updates and deletes are refused with
	 * StaleDataException when the passed record no longer equals the stored one. Every lookup is
	 * keyed on the language id; the other LanguageData values take part only in that equality
	 * check.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/dao/Attic/LanguageDAO.java,v 1.1.2.2 2007/01/05 21:37:13 devuser Exp $";
	
	/**
	 * Add a new LanguageData record
	 * @param _language The new LanguageData record
	 * @return true once the record has been added
	 */
    boolean addLanguage(LanguageData _language);
	
	/**
	 * Retrieves the LanguageData record, using the LanguageData data passed in
	 * 
	 * @param _keyLanguageData
	 *            The LanguageData data that matches the LanguageData to retrieve.
	 * @return the full LanguageData data
	 */
	LanguageData getLanguage(LanguageData _keyLanguageData);

	/**
	 * Retrieves the LanguageData data, using the language id as the key.
	 * @param _language The language id for which to select LanguageData 
	 * @return the extended LanguageData data
	 */
	LanguageData getLanguage(String _language);
	
	/**
	 * Checks for the LanguageData data, using the language id as the key.
	 * @param _language
	 * @return true if a LanguageData with the specified language exists, false otherwise.
	 */
	boolean languageExists(String _language);
	
	/**
	 * Checks for the LanguageData data, using the language id as the key.
	 * @param _language
	 * @return true if a LanguageData with the specified language exists, false otherwise.
	 */
	boolean hasDialects(String _language);
	
	/**
     * Updates a LanguageData record with the new LanguageData data.
	 * @param _currentLanguage the original LanguageData record
	 * @param _updatedLanguage the changed LanguageData data 
	 */
	void updateLanguage(LanguageData _currentLanguage, LanguageData _updatedLanguage);
	
    /**
     * Deletes an LanguageData record
     * 
     * @param _language The LanguageData dto to delete
     */
	void deleteLanguage(LanguageData _language);
    
    /**
     * Retrieves all matching LanguageData(s)
     * 
     * @param _listLanguageData
     * @return List of LanguageData(s)
     */
    public List<LanguageData> getLanguages(ListLanguageData _listLanguageData);
    
    
    /**
     * Retrieves all matching LanguageData(s)
     * 
     * @param _listLanguageData
     * @return List of LanguageData(s)
     */
    public List<LanguageData> getDialects(ListLanguageData _listLanguageData);
}
