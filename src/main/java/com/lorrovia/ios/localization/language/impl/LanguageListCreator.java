/*
 * Builds one page of a language list for a user's request. It takes the rmid from the user profile
 * and fetches the rows through a language DAO inside a transaction, which is rolled back if a
 * runtime exception occurs. It then wraps the rows in a new ListLanguageData that echoes the
 * request's key language data and max record count and flags whether more records remain.
 */
package com.lorrovia.ios.localization.language.impl;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.AgentExceptionConversionUtil;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.ListLanguageData;
import com.lorrovia.ios.localization.language.ListLanguageDataImpl;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAO;
import com.lorrovia.ios.localization.language.impl.dao.LanguageDAOImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.TransactionController;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implementation of the LanguageList construction service.
 * 
 */
public class LanguageListCreator {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/Attic/LanguageListCreator.java,v 1.1.2.3 2007/04/04 17:57:26 jdoe Exp $";
    
    private static final Log log = LogFactory.getLog(LanguageListCreator.class);
    
    /**
     * Constructor.
     */
    public LanguageListCreator() {
        super();
    }
    
    /**
     * The request supplies both the DAO query and the page size that later decides whether more
     * records remain.
     */
    public ListLanguageData getLanguageList(
        ListLanguageData listLanguageData,
        UserProfile userProfile) {

        // dump debug info
        if (log.isDebugEnabled()) {
        	log.debug("getLanguageList(): processing request");
            StringBuffer logStr = new StringBuffer();
            logStr.append(LoggingHelper.formatHeader("LANGUAGE LIST DATA"))
            	.append(listLanguageData != null ? listLanguageData.toString() : null);
        	log.debug(logStr);
        }
        
        // Read before the query so the result carries the same key language the caller searched
        // with.
        LanguageData keyLanguageData = listLanguageData.getLanguageData();

        String rmid = null;

        try {
            // The rmid both builds the DAO and opens the transaction, so it is read first; an
            // AgentException here is converted before any transaction exists, so nothing needs
            // rolling back.
            rmid = userProfile.getId();
        } catch (AgentException ae) {
            throw AgentExceptionConversionUtil.convertAgentException(ae, "LanguageListCreator:getLanguageList: ");
        }

        LanguageDAO languageDAO = new LanguageDAOImpl(rmid);
        List<LanguageData> languageList = null;

        TransactionController.begin(rmid);

        try {
            // get the list of languages based on the listLanguageData
        	if (log.isDebugEnabled()) {
            	log.debug("getLanguageList(): retrieving list");        		
        	}
            languageList = languageDAO.getLanguages(listLanguageData);

        } catch (RuntimeException re) {
            // rollback the transaction
            TransactionController.rollback();
            // Rethrowing after the rollback means the commit below runs only when the DAO call
            // succeeded.
            throw re;
        }

        TransactionController.commit();

        // build and return the ListLanguageData result
        ListLanguageDataImpl result = new ListLanguageDataImpl();
        result.setLanguageData(keyLanguageData);
        result.setLanguageList(languageList);
        result.setMaxRecordCount(listLanguageData.getMaxRecordCount());

        // determine values for hasMoreRecords and numRecords
        if (languageList != null) {

            // if the number of entries returned is the same as the max limit,
            // then there are more records to be retrieved.
			if (languageList.size() == listLanguageData.getMaxRecordCount()
					.intValue()) {
				// A full page is taken to mean more rows may remain: with a max of 50, exactly 50
				// rows sets this true, while 49 rows sets it false.
				result.setHasMoreRecords(true);
			} else {
				result.setHasMoreRecords(false);
			}

            result.setNumRecords(languageList.size());

        } else {

            // A null list from the DAO is reported as an empty page with no more records.
            result.setNumRecords(0);
            result.setHasMoreRecords(false);

        }
        
        return result;
    }

}
