package com.lorrovia.ios.localization.language.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.LanguageDataImpl;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAO;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAOFactory;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAOImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LanguageAdder
 * <p>
 * Adds a language record within a transaction.
 */
public class LanguageAdder {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/Attic/LanguageAdder.java,v 1.1.2.3 2007/04/04 17:57:03 devuser Exp $";
  private static final Log log = LogFactory.getLog(LanguageAdder.class);
  // fields
  private String m_rmid;
  /**
   * The add works on a copy, so changes the caller makes afterwards do not affect it.
   */
  private LanguageDataImpl m_languageData;
  private UserProfile m_userProfile;

  /**
   * Create a new LanguageAdder object.
   * <p>
   * 
   * @param _languageData
   *        LanguageData object. Cannot be null.
   * @param _userProfile
   *        User Profile. Used to extract rmid.
   */
  public LanguageAdder(LanguageData _languageData, UserProfile _userProfile) {
    // defensively copy mutable inputs.
    m_languageData = new LanguageDataImpl(_languageData);
    m_userProfile = _userProfile;
  }

  /**
   * addLanguage
   * <p>
   * Adds a Language object.
   * 
   * @return the added language as read back from the database
   */
  public LanguageData addLanguage() {
    if (log.isDebugEnabled()) {
      log.debug("addLanguage(): processing request");
      StringBuffer logStr = new StringBuffer();
      logStr.append(LoggingHelper.formatHeader("LANGUAGE DATA")).append(
          m_languageData != null ? m_languageData.toString() : null);
      log.debug(logStr);
    }

    // Initialize
    m_rmid = null;
    LanguageData languageResult = null;
    // throw an exception if the UserProfile is null
    if (m_userProfile == null) {
      throw new ComponentNotFoundException("UserProfile",
          "LanguageAdder:addLanguage(): UserProfile not found.");
    }
    // create the rmid from the UserProfile
    try {
      m_rmid = m_userProfile.getId();
      // An empty id is treated the same as a missing one.
      if ((m_rmid == null) || ("".equals(m_rmid))) {
        throw new ComponentNotFoundException("RMID",
            "LanguageAdder:addLanguage(): Rmid not found.");
      }
    } catch (AgentException ae) {
      // An AgentException from getId() is converted and rethrown, so callers see the common
      // exception type.
      throw AgentExceptionConversionUtil.convertAgentException(ae,
          "LanguageAdder:addLanguage(): ");
    }

    // validate the required fields
    checkRequiredFields();

    // begin transaction
    TransactionController.begin(m_rmid);

    // Required fields are checked and the transaction begun before this block. A validation
    // failure therefore throws without any transaction to roll back.
    try {
      // validate the base language against the database

      LanguageDAO baseLangDao = LanguageDAOFactory.getLanguageDAO(m_rmid);
      // The base language is optional. When given and non-empty, it must already exist as a
      // language, or nothing is added.
      if ((m_languageData.getBaseLanguage() != null) &&
          !("".equals(m_languageData.getBaseLanguage()))) {
        if (!baseLangDao.languageExists(m_languageData.getBaseLanguage())) {
          /*
           * base language not found.
           */
          RecordNotFoundException rnfe = new RecordNotFoundException(
              "language",
              "LanguageDAOImpl: base language does not exist.");
          rnfe.addProperty(
              StdLocalizationParm.BaseLanguage.id,
              m_languageData.getBaseLanguage());
          throw rnfe;
        }
      }

      if (log.isDebugEnabled()) {
        log.debug("addLanguage(): Language fields validated.");
      }

      // get the DAO
      LanguageDAO languageDao = new LanguageDAOImpl(m_rmid);

      // add the record
      languageDao.addLanguage(m_languageData);
      if (log.isDebugEnabled()) {
        log.debug("addLanguage(): Language record added.");
      }

      // The record is read back before commit, inside the same transaction, so the caller gets the
      // stored values rather than the submitted ones.
      languageResult = languageDao.getLanguage(m_languageData);

    } catch (RuntimeException re) {
      // Every runtime failure undoes the partial work and is rethrown unchanged.
      TransactionController.rollback();
      throw re;
    }

    // This is reached only when every step succeeded. If commit throws, no result is returned.
    TransactionController.commit();
    // return the added language
    return languageResult;
  }

  // //////////////////////////////
  // private methods
  // ///////////////////////////////

  /**
   * checkRequiredFields
   * <p>
   * Throws an exception if the Language field is null or empty. This field is
   * required for add.
   * 
   * @exception RequiredParameterMissingException
   */
  private void checkRequiredFields() {

    // Only the Language key is checked. The base language is validated against the database
    // instead.
    if ((m_languageData.getLanguage() == null) ||
        (m_languageData.getLanguage().equals(""))) {
      throw new RequiredParameterMissingException(
          StdLocalizationParm.Language.id,
          "LanguageAdder:checkRequiredFields(): Language is required.");
    }
  }
}
