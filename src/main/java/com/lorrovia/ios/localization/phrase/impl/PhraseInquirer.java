/*
 * Reads one phrase record for a user. The constructor wraps the request data and keeps the
 * profile. inquirePhrase checks that a profile, a non-empty user id and a phrase are present, then
 * asks a PhraseDAOImpl for the record. The user id both builds the DAO and opens the transaction,
 * which commits after a successful read and rolls back when the read throws a RuntimeException.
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

public class PhraseInquirer {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/Attic/PhraseInquirer.java,v 1.1.2.2 2007/04/04 17:47:29 userone Exp $";

    private static final Log log = LogFactory.getLog(PhraseInquirer.class);

    private PhraseDataImpl m_phraseData;
    private UserProfile m_userProfile;

	/**
	 * Constructs an instance
	 *
	 * @param _phraseData the phrase data for which to inquire.
	 * @param _userProfile the user profile for the inquirement.
	 */
	public PhraseInquirer(PhraseData _phraseData, UserProfile _userProfile) {
		// Holds a new PhraseDataImpl built from the request data; the profile is kept as given.
		m_phraseData = new PhraseDataImpl(_phraseData);
		m_userProfile = _userProfile;
	}

	/**
	 * Inquires the requested phrase record.
	 *
	 * @returns the Phrase Data obtained from the inquirement.
	 */
	public PhraseData inquirePhrase() {
        if (log.isDebugEnabled()) {
			log.debug("inquirePhrase(): processing request");
			StringBuffer logStr = new StringBuffer();
			logStr.append(LoggingHelper.formatHeader("PHRASE DATA")).append((m_phraseData != null ? m_phraseData.toString() : null));
			log.debug(logStr);
		}

        String rmid = null;
        // A null profile fails here, before getId could be called on it.
        if( m_userProfile == null ) {
            throw new ComponentNotFoundException
            ("UserProfile", "PhraseInquirer:inquirePhrase(): UserProfile not found.");
        }
        try {
        	rmid = m_userProfile.getId();
        	if ( (rmid == null) || "".equals(rmid)) {
				throw new ComponentNotFoundException
				("RMID", "PhraseInquirer:inquirePhrase(): Rmid not found.");
        	}
        }
        catch ( AgentException ae ) {
        	// getId may throw the checked AgentException, which is replaced by the exception the
        	// conversion utility returns, with this method's name as the message prefix.
        	throw AgentExceptionConversionUtil.convertAgentException(
				ae,
				"PhraseInquirer:inquirePhrase(): ");
        }

		// Only the phrase key is required; no transaction has begun yet, so these checks leave
		// nothing to roll back.
		if (m_phraseData.getPhrase() == null) {
			throw new RequiredParameterMissingException(StdLocalizationParm.Phrase.id, "PhraseInquirer:inquirePhrase(): Phrase is required.");
		}

		PhraseDAO phraseDao = new PhraseDAOImpl(rmid);
		PhraseData phraseResult = null;
        TransactionController.begin(rmid);
		try {
			if (log.isDebugEnabled()) {
				log.debug("inquirePhrase(): retrieving phrase record");
			}
			phraseResult = phraseDao.getPhrase(m_phraseData);
		}
		catch (RuntimeException re) {
			TransactionController.rollback();
			throw re;
		}
		TransactionController.commit();

		return phraseResult;
	}

}
