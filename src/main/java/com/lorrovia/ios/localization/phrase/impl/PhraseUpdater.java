/*
 * Changes one phrase record for a user. The constructor keeps the current data and a new
 * PhraseDataImpl built from the updated data. updatePhrase checks the profile, user id and updated
 * phrase, fills unspecified update fields from the current data, and writes through a DAO from
 * PhraseDAOFactory only when the result differs from the current data. The fill, comparison and
 * write share one transaction keyed by the user id, which commits on success and rolls back on any
 * RuntimeException. The merged updated data is returned whether or not a write happened.
 */
package com.lorrovia.ios.localization.phrase.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.localization.StdLocalizationParm;
import com.lorrovia.ios.localization.phrase.ChangePhraseData;
import com.lorrovia.ios.localization.phrase.PhraseData;
import com.lorrovia.ios.localization.phrase.PhraseDataImpl;
import com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO;
import com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAOFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.TransactionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhraseUpdater {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/Attic/PhraseUpdater.java,v 1.1.2.3 2009/05/22 03:28:47 userthree Exp $";

    private static final Log log = LogFactory.getLog(PhraseUpdater.class);

	/**
	 * Set by updatePhrase from the profile and used for both the transaction and the DAO.
	 */
	private String m_rmid;
	private PhraseData m_currentPhraseData;
	/**
	 * Held as PhraseDataImpl because populateUpdatedPhrase calls its setters.
	 */
	private PhraseDataImpl m_updatedPhraseData;
    private UserProfile m_userProfile;

	/**
	 * Constructs an instance
	 *
	 * @param _changePhraseData the phrase change data to use.
	 * @param _userProfile the user profile for the update.
	 */
	public PhraseUpdater(ChangePhraseData _changePhraseData, UserProfile _userProfile) {
		m_currentPhraseData = _changePhraseData.getCurrentData();
		m_updatedPhraseData = new PhraseDataImpl(_changePhraseData.getUpdatedData());
	    m_userProfile = _userProfile;
	}

	/**
	 * Updates the requested phrase record.
	 *
	 * @returns the updated phrase data
	 */
	public PhraseData updatePhrase() {
        if (log.isDebugEnabled()) {
			log.debug("updatePhrase(): processing request");
			StringBuffer logStr = new StringBuffer();
			logStr.append(LoggingHelper.formatHeader("CURRENT PHRASE DATA")).append((m_currentPhraseData != null ? m_currentPhraseData.toString() : null));
			log.debug(logStr);
			logStr = new StringBuffer();
			logStr.append(LoggingHelper.formatHeader("UPDATED PHRASE DATA")).append((m_updatedPhraseData != null ? m_updatedPhraseData.toString() : null));
			log.debug(logStr);
		}

		m_rmid = null;
		if( m_userProfile == null ) {
			throw new ComponentNotFoundException
					("UserProfile", "PhraseUpdater:updatePhrase(): UserProfile not found.");
		}
		try {
			m_rmid = m_userProfile.getId();
			if ( (m_rmid == null) || "".equals(m_rmid)) {
				throw new ComponentNotFoundException
						("RMID", "PhraseUpdater:updatePhrase(): Rmid not found.");
			}
		}
		catch ( AgentException ae ) {
			throw AgentExceptionConversionUtil.convertAgentException(
					ae,
					"PhraseUpdater:updatePhrase(): ");
		}

		// Runs before the transaction begins, so a missing phrase fails without opening one.
		checkRequiredFields();
        TransactionController.begin(m_rmid);
		try	{
			populateUpdatedPhrase(m_rmid);
			if (log.isDebugEnabled()) {
				log.debug("updatePhrase(): Phrase fields validated.");
			}
			// The comparison runs after the merge, so fields left null in the request count as
			// unchanged; when equals reports a match, no DAO is created and the transaction simply
			// commits.
			if( !m_updatedPhraseData.equals(m_currentPhraseData)) {
				// update the record if anything changed
				PhraseDAO phraseDao = PhraseDAOFactory.getPhraseDAO(m_rmid);
				phraseDao.updatePhrase(m_currentPhraseData, m_updatedPhraseData);
				if (log.isDebugEnabled()) {
					log.debug("updatePhrase(): Phrase updated.");
				}
			}
		}
		catch (RuntimeException re) {
			TransactionController.rollback();
			throw re;
		}
		TransactionController.commit();
		return m_updatedPhraseData;
	}

    /**
     * Checks for required fields.
     */
    private void checkRequiredFields() {
		// Checks the phrase on the updated data, since that value is never filled from the current
		// record; null and empty both fail.
		if ((m_updatedPhraseData.getPhrase() == null) || m_updatedPhraseData.getPhrase().equals("")) {
			throw new RequiredParameterMissingException(StdLocalizationParm.Phrase.id, "PhraseUpdater:checkRequiredFields(): Current Phrase is required.");
		}
    }

	/**
	 * Populates non-specified fields of the updated phrase
     * with the data of the current phrase record.
	 */
	private void populateUpdatedPhrase(String rmid) {

		// Each size left null in the request takes the current value: with current actual size 20
		// and short size 10, an update giving only short size 12 ends as 20 and 12.
		if (m_updatedPhraseData.getActualSize() == null) {
			m_updatedPhraseData.setActualSize(m_currentPhraseData.getActualSize());
		}

		if (m_updatedPhraseData.getShortSize() == null) {
			m_updatedPhraseData.setShortSize(m_currentPhraseData.getShortSize());
		}

		if (m_updatedPhraseData.getLongSize() == null) {
			m_updatedPhraseData.setLongSize(m_currentPhraseData.getLongSize());
		}

		if (m_updatedPhraseData.getColmHeight() == null) {
			m_updatedPhraseData.setColmHeight(m_currentPhraseData.getColmHeight());
		}

	}

}
