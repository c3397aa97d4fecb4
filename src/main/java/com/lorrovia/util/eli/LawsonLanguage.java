package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.RecordSet;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is to derive the languages for the language input:
 * the base language of a dialect, if it has one, followed by the language itself.
 */

public class LawsonLanguage {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/LawsonLanguage.java,v 1.1.6.1.2.2 2007/10/22 15:46:29 devuser2 Exp $";

    /**
     * Program Name
     */
    public static final String PROGRAM_NAME = "LawsonLanguage";


    //  Supported Languages

    private Vector <String> languages = new Vector<String>();

    // whether the loaded language is a dialect
    private boolean isDialect = false;

    private int nLanguages = 0;

    private static Log log = LogFactory.getLog(LawsonLanguage.class);
    public LawsonLanguage() {
        nLanguages = 0;
    }

    /**
     * Loads the languages for the input language
     */
    public LawsonLanguage(String language) throws AgentException {

        // A null or blank language leaves the list empty with no lookup. An unknown language
        // throws VALUE_NOT_FOUND.
        nLanguages = 0;

        if(language == null) {
            return;
        } else if(language.trim().length() == 0) {
            return;
        } else {
            if(!loadLanguage(language)){
                if(log.isErrorEnabled())
                {
                    log.error("Language not supported: '" +  language + "'");
                }
                throw new AgentException ("VALUE_NOT_FOUND", new String[]{"Language",language});
            }
        }
    }


    /**
     * To get supported languages
     */
    public Vector getLanguages() {

        // This is the field itself, so changes made by the caller show up in this object.
        return languages;
    }


    private boolean loadLanguage( String language ) throws AgentException {

        // The field indexes used below follow this order: 0 Language, 1 BaseLanguage, 3 IsDialect.
        final String [] fieldNames = new String[] { "Language","BaseLanguage","IsInstalled",
                "IsDialect"};

        DmeRequest dmeRequest = new DmeRequest("LawsonLanguage", "GEN", "LANGUAGE");

        dmeRequest.setFieldNames(fieldNames);
        dmeRequest.setKeyValues(new String[] {
                language});

        Dme dme = new Dme();
        RecordSet recordSet = dme.executeRequest(dmeRequest);

        // bail out if there aren't any records
        nLanguages = 0;

        if (recordSet.size() == 0) {
            return false;
        }

        if (recordSet.size() > 0) {

            // a dialect's base language goes first

            isDialect = getBoolean(recordSet.get(0).getFieldValue(3).trim());

            if( isDialect && (recordSet.get(0).getFieldValue(1).trim().length() > 0 ) ) {

                // The base language goes first, so a dialect with a base gives [base, language].
                languages.add(recordSet.get(0).getFieldValue(1).trim());
                nLanguages++;
            }

            //  language <--- language
            languages.add(recordSet.get(0).getFieldValue(0).trim());
            nLanguages++;
            if(log.isDebugEnabled()) {
                log.debug("language = \"" + recordSet.get(0).getFieldValue(0).trim() + "\"");
                // A count of 2 means a base language was added.
                if( nLanguages == 2) {
                    log.debug("baseLanguage = \"" + recordSet.get(0).getFieldValue(1).trim() + "\"");
                }
            }
            return true;
        }
        return false;
    }

    //checks for boolean attribute -- a nonzero integer => true
    private boolean getBoolean(String value) {

        // For example, "0" gives false and "2" gives true. A blank or non-numeric value throws
        // NumberFormatException.
        if (Integer.parseInt(value.trim()) == 0) {
            return false;
        } else {
            return true;
        }
    }

}
