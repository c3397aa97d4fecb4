/*
 * Deletes one phrase for a user. The constructor stores the phrase data and the user profile.
 * deletePhrase first checks that the profile gives a non-empty id and that the phrase text is
 * present. It then begins a transaction keyed by that id and asks a DAO bound to the same id to
 * delete the phrase. On a runtime exception it rolls back and rethrows, otherwise it commits and
 * returns a fixed message; because every check runs before begin, a failed check never opens a
 * transaction.
 */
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
 * Each instance holds one phrase and one profile, set once in the constructor, and deletePhrase
 * reads both.
 */
public class PhraseDeleter {

    /** Constant string that WhatStr uses. */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/Attic/PhraseDeleter.java,v 1.1.2.2 2007/04/04 17:47:20 devone Exp $";

    /** log object used for logging exceptions */
    private static final Log log = LogFactory.getLog(PhraseDeleter.class);

    /** container for the phrase data */
    private PhraseData m_phraseData;

    /** agent pojo for user principle */
    private UserProfile m_userProfile;

    /*============================================================
     * PhraseDeleter constructor 
     *============================================================*/
    public PhraseDeleter(PhraseData _phraseData, UserProfile _userProfile) {
        // Because new always yields an object, checkRequiredFields can call getPhrase on this
        // field without a null check.
        m_phraseData = new PhraseDataImpl(_phraseData);
        m_userProfile = _userProfile;
    }

    /*============================================================
     * deletePhrase method  
     *============================================================*/
    public String deletePhrase() {

        // add logging for debug
        if (log.isDebugEnabled()) {
            // The guard means the header and the phrase's toString are built only when debug
            // logging is on.
            log.debug("deletePhrase(): processing request");
            StringBuffer logStr = new StringBuffer();
            logStr
                    .append(
                            LoggingHelper.formatHeader("PHRASE DATA"))
                    .append(m_phraseData != null ? m_phraseData.toString(): null);
            log.debug(logStr);
        }

        // initialize variables
        String rmid = null;

        // validate user profile
        if (m_userProfile == null) {
            // A null profile fails here, before begin, so no transaction is left open and nothing
            // needs a rollback.
            throw new ComponentNotFoundException(
                    "UserProfile",
                    "PhraseDeleter:deletePhrase(): UserProfile not found.");
        } else {
            try {
                rmid = m_userProfile.getId();

                // Both null and "" are rejected, since this id keys the transaction and the DAO
                // further down.
                if (rmid == null || "".equals(rmid)) {
                    throw new ComponentNotFoundException("RMID",
                            "PhraseDeleter:deletePhrase(): Rmid not found.");
                }
            } catch (AgentException ae) {
                // Failures while reading the id from the agent are converted into this layer's
                // exception type, with the method name as a message prefix.
                throw AgentExceptionConversionUtil.convertAgentException(ae,
                        "PhraseDeleter:deletePhrase(): ");
            }
        }

        // check field validity
        checkRequiredFields();
        // validations succeeded
        if (log.isDebugEnabled()) {
            log.debug("deletePhrase(): Phrase fields validated.");
        }

        // begin transaction
        TransactionController.begin(rmid);

        // delete the phrase from the dao.
        try {
            // create dao
            PhraseDAO phraseDao = new PhraseDAOImpl(rmid);

            // call the dao to delete the phrase
            phraseDao.deletePhrase(m_phraseData);

        } catch (RuntimeException re) {
            // set rollback
            TransactionController.rollback();
            // throw exception
            throw re;
        }
        // if we've got to this point without exception, commit the 
        // transaction, also for select.
        TransactionController.commit();

        // This runs only after commit returns normally, so the log line and the returned message
        // follow a committed delete.
        if (log.isDebugEnabled()) {
            log.debug("deletePhrase(): Phrase deleted.");
        }

        // return only a message 
        return "Phrase Deleted.";
    }

    /*============================================================
     * checkRequiredFields 
     *============================================================*/
    private void checkRequiredFields() {

        // An empty phrase counts as missing: "" fails here just as null does, and the exception
        // names the Phrase parameter id.
        if (m_phraseData.getPhrase() == null
                || m_phraseData.getPhrase().equals("")) {
            throw new RequiredParameterMissingException(
                    StdLocalizationParm.Phrase.id,
                    "PhraseDeleter:checkRequiredFields(): Phrase is required.");
        }
        // if successful return
    }
}
