package com.lorrovia.ios.localization.language.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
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
 * The implementation of the LanguageInquiry service.
 * 
 */
public class LanguageInquirer {
    /**
     * Version-control header keyword, kept as a public constant; its value is expanded by the
     * version-control tool, so it is not edited by hand.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/Attic/LanguageInquirer.java,v 1.1.2.3 2007/04/04 17:57:19 jdoe Exp $";
    
    private static final Log log = LogFactory.getLog(LanguageInquirer.class);

    /**
     * A language object used for processing a language inquiry.
     */
    private LanguageDataImpl m_languageData;

    /**
     * The agent UserProfile.
     */
    private UserProfile m_userProfile;
    
    /**
     * Constructor, initializes the UserProfile and the language object that 
     * will be used to store information about this request.
     */
    public LanguageInquirer(LanguageData _languageData, UserProfile _userProfile) {
        // create a copy of languageData
        m_languageData = new LanguageDataImpl(_languageData);
        // The profile is only stored here; a null profile is caught when inquireLanguage runs, so
        // construction never fails for a missing profile.
        m_userProfile = _userProfile;
    }
    
    /**
     * Gets language data. Assumes that the language object passed on construction
     * is populated with fields.
     * 
     * @return A LanguageData object containing the language that was selected.
     */
    public LanguageData inquireLanguage() {
        // dump debug info
        
        if (log.isDebugEnabled()) {
        	log.debug("inquireLanguage(): processing request");
            // The dump is built only when debug is enabled, so toString() is not called on the
            // request otherwise.
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("LANGUAGE DATA"))
                .append(m_languageData != null ? m_languageData.toString() : null);
            log.debug(logStr);
        }

        String rmid = null;

        // check for presence of user profile
        if (m_userProfile == null) {
            // Checked before getId() so a missing profile is reported as
            // ComponentNotFoundException, not a NullPointerException.
            throw new ComponentNotFoundException(
                "UserProfile",
                "LanguageInquirer:inquireLanguage(): UserProfile not found.");
        }

        // retrieve and check rmid
        try {
            rmid = m_userProfile.getId();
            // An empty id is rejected the same way as a null one.
            if (rmid == null || "".equals(rmid)) {
                throw new ComponentNotFoundException(
                    "RMID",
                    "LanguageInquirer:inquireLanguage(): Rmid not found.");
            }
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "LanguageInquirer:inquireLanguage(): ");
        }

        // check required fields
        if (m_languageData.getLanguage() == null) {
            // Only null is rejected here; an empty language code passes this check.
            throw new RequiredParameterMissingException(
                StdLocalizationParm.Language.id,
                "LanguageInquirer:inquireLanguage(): Language is required.");
        }

        // retrieve the language data
        LanguageDAO languageDao = new LanguageDAOImpl(rmid);
        LanguageData languageResult = null;

        // start the transaction
        TransactionController.begin(rmid);

        // All validation above runs before begin(), so a rejected request never opens a
        // transaction.
        try {
        	if (log.isDebugEnabled()) {
            	log.debug("inquireLanguage(): retrieving language record");        		
        	}
            // The lookup uses the object built in the constructor, not the caller's instance.
            languageResult = languageDao.getLanguage(m_languageData);
        } catch (RuntimeException re) {
            // rollback transaction
            TransactionController.rollback();
            // Rollback happens before the same exception is rethrown to the caller, so the caller
            // still sees the original failure.
            throw re;
        }
        // Commit is reached only when the lookup returned without a RuntimeException.
        TransactionController.commit();
        return languageResult;
    }

}
