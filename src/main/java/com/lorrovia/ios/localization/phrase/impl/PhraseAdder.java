package com.lorrovia.ios.localization.phrase.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.phrase.PhraseData;
import com.lorrovia.ios.localization.phrase.PhraseDataImpl;
import com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO;
import com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAOImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds one phrase in its own transaction and returns the phrase as read back afterwards. m_rmid is
 * reset on each addPhrase call.
 */
public class PhraseAdder {

    /** Constant string that WhatStr uses. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/Attic/PhraseAdder.java,v 1.1.2.2 2007/04/04 17:47:11 devone Exp $";

    /** log object used for logging exceptions */
    private static final Log log = LogFactory.getLog(PhraseAdder.class);

    /** rmid reference */
    private String m_rmid;

    /** container for the phrase data */
    private PhraseDataImpl m_phraseData;

    /** agent pojo for user principle */
    private UserProfile m_userProfile;

    /*============================================================
     * adder constructor 
     *============================================================*/
    public PhraseAdder(PhraseData _phraseData, UserProfile _userProfile) {
        m_phraseData = new PhraseDataImpl(_phraseData);
        m_userProfile = _userProfile;
    }

    /*============================================================
     * addPhrase method  
     *============================================================*/
    public PhraseData addPhrase() {

        // add logging for debug
        if (log.isDebugEnabled()) {
            log.debug("addPhrase(): processing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(
            		LoggingHelper.formatHeader("PHRASE DATA")).
            		append(m_phraseData != null ? m_phraseData.toString() : null);
            log.debug(logStr);
        }

        // initialize variables
        m_rmid = null;

        // set the return data
        PhraseData phraseResult = null;

        // validate user profile
        if (m_userProfile == null) {
            // The profile, RMID and required fields are all checked before the transaction begins,
            // so these failures need no rollback.
            throw new ComponentNotFoundException("UserProfile",
                    "PhraseAdder:addPhrase(): UserProfile not found.");
        } else {
            try {
                m_rmid = m_userProfile.getId();

                // An empty id is treated the same as a missing one.
                if (m_rmid == null || "".equals(m_rmid)) {
                    throw new ComponentNotFoundException("RMID",
                            "PhraseAdder:addPhrase(): Rmid not found.");
                }
            } catch (AgentException ae) {
                // An AgentException raised while reading the id is converted and thrown, with this
                // method's name as the message prefix.
                throw AgentExceptionConversionUtil.convertAgentException(ae,
                        "PhraseAdder:addPhrase(): ");
            }
        }

        // check field validity
        checkRequiredFields();

        // begin transaction
        TransactionController.begin(m_rmid);
        // add the phrase to the dao.
        try {
            // validations succeeded
            if (log.isDebugEnabled()) {
                log.debug("addPhrase(): Phrase fields validated.");
            }

            // create dao
            PhraseDAO phraseDao = new PhraseDAOImpl(m_rmid);

            // call the dao to add the phrase
            phraseDao.addPhrase(m_phraseData);

            // The read-back runs inside the same transaction as the insert, so a failure there
            // rolls back the insert too. Any RuntimeException is rolled back and rethrown
            // unchanged; commit is reached only when both calls succeed.
            if (log.isDebugEnabled()) {
                log.debug("addPhrase(): Phrase record added.");
            }

            // get the phrase that was just added. 
            // get it back, instead of using the one just added,
            // in case the got edited/tweeked by database, or missing field on front end.
            phraseResult = phraseDao.getPhrase(m_phraseData);

        } catch (RuntimeException re) {
            // set rollback
            TransactionController.rollback();
            // throw exception
            throw re;
        }
        // if we've got to this point without exception, commit the 
        // transaction, also for select.
        TransactionController.commit();

        // return the Phrase
        return phraseResult;
    }

    /*============================================================
     * checkRequiredFields 
     *============================================================*/
    private void checkRequiredFields() {

        // Only the phrase is required; null or empty is rejected. Sizes and column height may be
        // absent.
        if (m_phraseData.getPhrase() == null
        		|| m_phraseData.getPhrase().equals("")) {
            throw new RequiredParameterMissingException(
                    StdLocalizationParm.Phrase.id,
                    "PhraseAdder:checkRequiredFields(): Phrase is required.");
        }
        // if successful return
    }
}
