/*
 * Lists phrase records for a user. getPhraseList takes the user id from the profile and fetches
 * records through a PhraseDAOImpl inside a transaction keyed by that id. It wraps the records in a
 * new ListPhraseDataImpl together with the request's key data and record limit. The transaction
 * commits after the read and rolls back when the read throws a RuntimeException.
 */
package com.lorrovia.ios.localization.phrase.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.localization.phrase.ListPhraseData;
import com.lorrovia.ios.localization.phrase.ListPhraseDataImpl;
import com.lorrovia.ios.localization.phrase.PhraseData;
import com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAO;
import com.lorrovia.ios.localization.phrase.impl.dao.PhraseDAOImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.TransactionController;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creator for a phrase list.
 */
public class PhraseListCreator {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/Attic/PhraseListCreator.java,v 1.1.2.2 2007/04/04 17:47:38 userone Exp $";

    private static final Log log = LogFactory.getLog(PhraseListCreator.class);

	/**
	 * Constructs an instance
	 */
	public PhraseListCreator() {
		super();
	}

	/**
	 * Get the list of Phrase Data setup as per the keys indicated in
     * the given request.
	 *
	 * @param listPhraseData the data for which to find the list.
     * @param userProfile - the user profile of the requestor of this service
	 * @returns the List Phrase Data that was requested
	 */
	public ListPhraseData getPhraseList(ListPhraseData listPhraseData, UserProfile userProfile) {
        if (log.isDebugEnabled()) {
			log.debug("getPhraseList(): processing request");
			StringBuffer logStr = new StringBuffer();
			logStr.append(LoggingHelper.formatHeader("PHRASE LIST DATA")).append((listPhraseData != null ? listPhraseData.toString() : null));
			log.debug(logStr);
		}

        // The request's key data is carried over to the result as-is.
        PhraseData keyData = listPhraseData.getPhraseData();
        String rmid = null;
        try {
            rmid = userProfile.getId();
        }
        catch ( AgentException ae ) {
            // The checked AgentException from getId is replaced by the exception the conversion
            // utility returns.
            throw AgentExceptionConversionUtil.convertAgentException(
                ae,
                "PhraseListCreator:getPhraseList: ");
        }
        PhraseDAO phraseDAO = new PhraseDAOImpl(rmid);
        List<PhraseData> phraseList = null;
        // The same user id builds the DAO and opens the transaction.
        TransactionController.begin(rmid);
		try {
			if (log.isDebugEnabled()) {
				log.debug("getPhraseList(): retrieving list");
			}
			phraseList = phraseDAO.getPhrases(listPhraseData);
		}
		catch (RuntimeException re) {
			TransactionController.rollback();
			throw re;
		}
		TransactionController.commit();

        ListPhraseDataImpl result = new ListPhraseDataImpl();

        result.setPhraseData(keyData);
        result.setPhraseList(phraseList);
        result.setMaxRecordCount(listPhraseData.getMaxRecordCount());

        if (phraseList != null) {
            // A full page is taken to mean more rows may follow: with a limit of 50, exactly 50
            // rows sets hasMoreRecords true and 49 sets it false. The request must carry a max
            // record count, since intValue is called on it whenever a list comes back.
            if (phraseList.size() == listPhraseData.getMaxRecordCount().intValue()) {
                result.setHasMoreRecords(true);
            } else {
                result.setHasMoreRecords(false);
            }
	    result.setNumRecords(phraseList.size());
	}

	else {
	    // A null list from the DAO is reported as zero records with no more to fetch.
	    result.setNumRecords(0);
	    result.setHasMoreRecords(false);
	}
        
		return result;
	}
}
