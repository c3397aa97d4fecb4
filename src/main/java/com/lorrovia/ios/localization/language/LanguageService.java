package com.lorrovia.ios.localization.language;

import com.lorrovia.ios.agent.UserProfile;

/**
 * LanguageService.
 * 
 * Classes that implement this interface must provide service routines for
 * adding to, removing language records.
 * <P>
 */

public interface LanguageService {
  /**
   * Get implementations from LanguageServiceFactory. Each call takes the caller's UserProfile.
   * updateLanguage receives both the current and the replacement record, and deleteLanguage
   * returns a String, not the deleted record.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/LanguageService.java,v 1.1.2.2 2007/01/05 21:37:12 asmith Exp $";

  /**
   * Add language service routine.
   * 
   * This method returns the LanguageData after successfully adding the record
   * <P>
   * 
   * @param languageData Language Data
   * @param  _userProfile User Profile Information
   * @return LanguageData
   * @exception ActionException
   */
  public LanguageData addLanguage(LanguageData languageData,
      UserProfile _userProfile);

  /**
   * Inquire for a single language service routine.
   * 
   * This method returns the LanguageData for the passed in language
   * <P>
   * 
   * @param languageData Language Data
   * @param _userProfile User Profile Information
   * @return LanguageData
   * @exception ActionException
   */

  public LanguageData inquireLanguage(LanguageData languageData,
      UserProfile _userProfile);

  /**
   * List all languages or a subset based on a filter if supplied
   * <P>
   * 
   * @param listData ListLanguageData
   * @param _userProfile User Profile Information
   * @return ListLanguageData
   * @exception ActionException
   */

  public ListLanguageData listLanguage(ListLanguageData listData, UserProfile _userProfile);

  /**
   * Update an existing language record with a new record
   * <P>
   * 
   * @param changeData Change Language Record
   * @param _userProfile User Profile Information
   * @return LanguageData
   * @exception ActionException
   */

  public LanguageData updateLanguage(ChangeLanguageData changeData, UserProfile _userProfile);

  /**
   * Delete an existing language record.
   * <P>
   * 
   * @param _languageData
   * @param _userProfile User Profile Information
   * @return String
   * @exception ActionException
   */

  public String deleteLanguage(LanguageData _languageData, UserProfile _userProfile);

}
