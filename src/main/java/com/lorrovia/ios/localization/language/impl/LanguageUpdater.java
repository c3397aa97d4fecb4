package com.lorrovia.ios.localization.language.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.language.ChangeLanguageData;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.LanguageDataImpl;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAO;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAOFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
  * The implementation of the IOS ChangeLanguage service.
  * 
  */
public class LanguageUpdater {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/Attic/LanguageUpdater.java,v 1.1.2.3 2007/04/04 17:57:34 jdoe Exp $";
    
    private static final Log log = LogFactory.getLog(LanguageUpdater.class);
    
    /**
     * A string which contains the RMID of the user.
     */
    private String          m_rmid;

    /**
     * A LanguageData object containing information about the current language.
     */
    private LanguageData    m_currentLanguageData;

    /**
     * A LanguageData object containing information about the updated language.
     */
    private LanguageDataImpl    m_updatedLanguageData;

    /**
     * The agent UserProfile.
     */
    private UserProfile     m_userProfile;


    /**
     * Constructor, initializes the UserProfile and the updated Language
     * that will be used to store information about this request.
     */
    public LanguageUpdater(ChangeLanguageData _changeLanguageData, UserProfile _userProfile) {
        // Current data is kept as passed in. Only the updated data is wrapped in a new
        // LanguageDataImpl, because populateUpdatedLanguage writes into it through its setters.
        m_currentLanguageData = _changeLanguageData.getCurrentData();
        // _changeLanguageData must be non-null; both getters are called on it during construction.
        m_updatedLanguageData = new LanguageDataImpl(_changeLanguageData.getUpdatedData());
        m_userProfile = _userProfile;
    }

    /**
     * Updates the language data. Assumes that
     * the updated language object passed on construction
     * is populated with fields.
     * 
     * @return A LanguageData object containing the language that was updated.
     */
    public LanguageData updateLanguage() {

        // dump debug info
        
        if (log.isDebugEnabled()) {
        	log.debug("updateLanguage(): processing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("CURRENT LANGUAGE DATA"))
                .append(m_currentLanguageData != null ? m_currentLanguageData.toString() : null);
            log.debug(logStr);
            logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("UPDATED LANGUAGE DATA"))
                .append(m_updatedLanguageData != null ? m_updatedLanguageData.toString() : null);
            log.debug(logStr);
        }

        // Reset on every call, so an id from an earlier call is never reused if getId() fails.
        m_rmid = null;

        // check for presence of user profile
        if (m_userProfile == null) {
            // Checked before getId() so a missing profile is reported as
            // ComponentNotFoundException, not a NullPointerException.
            throw new ComponentNotFoundException(
                "UserProfile",
                "LanguageUpdater:updateLanguage(): UserProfile not found.");
        }

        // retrieve and check rmid
        try {
            m_rmid = m_userProfile.getId();
            // An empty id is rejected the same way as a null one.
            if (m_rmid == null || "".equals(m_rmid)) {
                throw new ComponentNotFoundException(
                    "RMID",
                    "LanguageUpdater:updateLanguage(): Rmid not found.");
            }
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "LanguageUpdater:updateLanguage(): ");
        }

        // Runs before begin(), so a missing language code never opens a transaction.
        this.checkRequiredFields();

        TransactionController.begin(m_rmid);

        // The base-language existence check and the update both sit inside this try, so a
        // RuntimeException from either one rolls back.
        try {

            // populate the optional fields from the current language

            populateUpdatedLanguage(m_rmid);
            
			if (log.isDebugEnabled()) {
				log.debug("updateLanguage(): Language fields validated.");
			}
           
            // This comparison depends on populateUpdatedLanguage having copied unset fields from
            // the current data. Without that step, a request that leaves base language, is-dialect
            // or is-installed unset would compare unequal and trigger a write.
            if (m_updatedLanguageData.equals(m_currentLanguageData)) { // no changes made no need to continue
                TransactionController.commit();
                return m_updatedLanguageData;
            }

            LanguageDAO languageDao = LanguageDAOFactory.getLanguageDAO(m_rmid);

            // Both the current data and the filled-in updated data are passed to the DAO.
            languageDao.updateLanguage(m_currentLanguageData, m_updatedLanguageData);
			if (log.isDebugEnabled()) {
				log.debug("updateLanguage(): Language updated.");
			}
        } catch (RuntimeException re) {
            // rollback transaction
            TransactionController.rollback();
            throw re;
        }
        TransactionController.commit();
        
        // The returned object includes any values copied over from the current data.
        return m_updatedLanguageData;

    }

    /**
     * Checks that the updated language has a non-empty language code.
     */
    private void checkRequiredFields() {

        // Both null and the empty string are rejected.
        if (m_updatedLanguageData.getLanguage() != null &&
            !(m_updatedLanguageData.getLanguage().equals(""))) {

          ;  // valid
        } else {
            throw new RequiredParameterMissingException(StdLocalizationParm.Language.id,
                    "LanguageUpdater:checkRequiredFields(): "+
                    "Current Language is required.");
        }

    }

    /**
     * Checks that a given base language exists and fills any unset fields of the updated data from
     * the current data. For base language, null and "" count as unset. For is-dialect and
     * is-installed, only null counts as unset. The current data must be non-null whenever any of
     * these fields is unset. This runs inside the caller's transaction, so an
     * IllegalValueException thrown here causes a rollback.
     */
    private void populateUpdatedLanguage(String rmid) {

        // check base language
        if (m_updatedLanguageData.getBaseLanguage() != null &&
    		!(m_updatedLanguageData.getBaseLanguage().equals(""))) {

        	if (log.isDebugEnabled()) {
            	log.debug("populateUpdatedLanguage(): checking that base language exists");
        	}
            LanguageDAO baseLanguageDao = LanguageDAOFactory.getLanguageDAO(m_rmid);
            // check that base language exists
            if (!baseLanguageDao.languageExists(m_updatedLanguageData.getBaseLanguage())) {
	            // Both the parameter id and the rejected value are reported to the caller.
	            throw new IllegalValueException(
    	            StdLocalizationParm.BaseLanguage.id,
        	        m_updatedLanguageData.getBaseLanguage(),
            	    "LanguageUpdater:populateUpdatedLanguage(): "
                	+ "Invalid base language: base-language does not exist.");
            }

        } else {
        	// no base language specified, valid when updating is-dialect or is-installed
        	// set value to current base-language so that it won't be treated as
        	// a field to change and possibly be null (get from current language)
            m_updatedLanguageData.setBaseLanguage(m_currentLanguageData.getBaseLanguage());
        }
        
        if (m_updatedLanguageData.getIsDialect() == null) {
        	// populate with current value if null
            m_updatedLanguageData.setIsDialect(m_currentLanguageData.getIsDialect());
        }

        if (m_updatedLanguageData.getIsInstalled() == null) {
        	// populate with current value if null
            m_updatedLanguageData.setIsInstalled(m_currentLanguageData.getIsInstalled());
        }
        
    }
}
