package com.lorrovia.ios.localization.language.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotDeletedException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.LanguageDataImpl;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAO;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAOImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LanguageDeleter
 * <p>
 * Deletes a language record within a transaction.
 */
public class LanguageDeleter {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/Attic/LanguageDeleter.java,v 1.1.2.3 2007/04/04 17:57:11 devuser Exp $";
  private static final Log log = LogFactory.getLog(LanguageDeleter.class);
  // fields
  private LanguageData m_languageData;

  private UserProfile m_userProfile;

  /**
   * Create a new LanguageDeleter object.
   * <p>
   * 
   * @param _languageData
   *        LanguageData object. Cannot be null.
   * @param _userProfile
   *        User Profile. Used to extract rmid.
   */
  public LanguageDeleter(LanguageData _languageData, UserProfile _userProfile) {
    // defensively copy mutable inputs.
    m_languageData = new LanguageDataImpl(_languageData);
    // The rmid is taken from this profile when deleteLanguage runs, not here.
    m_userProfile = _userProfile;
  }

  /**
   * deleteLanguage
   * <p>
   * Deletes a Language object.
   * 
   * @return a message indicating success
   */
  public String deleteLanguage() {
    if (log.isDebugEnabled()) {
      log.debug("deleteLanguage(): processing request");
      StringBuffer logStr = new StringBuffer();
      logStr.append(LoggingHelper.formatHeader("LANGUAGE DATA")).append(
          m_languageData != null ? m_languageData.toString() : null);
      log.debug(logStr);
    }

    // Initialize
    String rmid = null;

    // throw an exception if the UserProfile is null
    if (m_userProfile == null) {
      throw new ComponentNotFoundException("UserProfile",
          "LanguageDeleter:deleteLanguage(): UserProfile not found.");
    }
    try {
      // create the rmid from the UserProfile
      rmid = m_userProfile.getId();
      // An empty id is treated the same as a missing one.
      if ((rmid == null) || ("".equals(rmid))) {
        throw new ComponentNotFoundException("RMID",
            "LanguageDeleter:deleteLanguage(): Rmid not found.");
      }
    } catch (AgentException ae) {
      throw AgentExceptionConversionUtil.convertAgentException(ae,
          "LanguageDeleter:deleteLanguage(): ");
    }

    // validate the required fields
    checkRequiredFields();

    // Validation happens before begin(), so a missing field throws with no transaction open.
    if (log.isDebugEnabled()) {
      log.debug("deleteLanguage(): Language fields validated.");
    }
    // begin transaction
    TransactionController.begin(rmid);

    try {
      // get the DAO
      LanguageDAO languageDao = new LanguageDAOImpl(rmid);

      // A language that still has dialects cannot be deleted. The check runs in the same
      // transaction as the delete.
      if (languageDao.hasDialects(m_languageData.getLanguage())) {
        throw new RecordNotDeletedException(
            "baseLanguage",
            "LanguageDeleter:deleteLanguage(): BaseLanguage has dialects, cannot delete.");
      }

      // delete the record
      languageDao.deleteLanguage(m_languageData);
    } catch (RuntimeException re) {
      // Any runtime failure, including the dialect refusal above, rolls back and is rethrown
      // unchanged.
      TransactionController.rollback();
      throw re;
    }

    TransactionController.commit();

    // This is logged only after a successful commit.
    if (log.isDebugEnabled()) {
      log.debug("deleteLanguage(): Language deleted.");
    }
    // return a string to indicate success
    return "Language Deleted.";
  }

  // //////////////////////////////
  // private methods
  // ///////////////////////////////

  /**
   * checkRequiredFields
   * <p>
   * Throws an exception if the Language field is null or empty. This field is
   * required for delete.
   * 
   * @exception RequiredParameterMissingException
   */
  private void checkRequiredFields() {

    // Only the Language key is required for delete. All other fields are ignored here.
    if ((m_languageData.getLanguage() == null) ||
        (m_languageData.getLanguage().equals(""))) {
      throw new RequiredParameterMissingException(
          StdLocalizationParm.Language.id,
          "LanguageDeleter:checkRequiredFields(): Language is required.");
    }
  }
}
