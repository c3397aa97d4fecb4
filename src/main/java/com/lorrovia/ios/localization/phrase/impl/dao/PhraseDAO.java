package com.lorrovia.ios.localization.phrase.impl.dao;

import com.lorrovia.ios.localization.phrase.ListPhraseData;
import com.lorrovia.ios.localization.phrase.PhraseData;

import java.util.List;

/**
 * Phrase data access object interface. These methods access
 * the phrase data store directly.
 * 
 */
public interface PhraseDAO
{
    /**
     * WhatStr, for identification in dump.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/dao/Attic/PhraseDAO.java,v 1.1.2.1 2007/01/08 21:23:44 devuser1 Exp $";

    /**
     * Adds a phrase.
     * 
     * @param _phrase The phrase.
     * @throws DBAccessException Thrown when a database error occurs.
     * @throws DBWriteException Thrown when a database error occurs (ie, duplicate phrase).
     * @return true
     */
    boolean addPhrase(PhraseData _phrase);

    /**
     * Get a phrase.
     * Get by key.
     * 
     * @param _keyData Holds phrase data.
     * @return PhraseData
     * @throws RecordNotFoundException
     */
    PhraseData getPhrase(PhraseData _keyData);

    /**
     * Gets a phrase.
     * 
     * @param _phrase The phrase.
     * @throws RecordNotFoundException Thrown when the phrase is not found.
     * @return PhraseData
     */
    PhraseData getPhrase(String _phrase);

    /**
     * Checks for phrase existence.
     * 
     * @param _phrase The phrase to check for.
     * @return true or false.
     */
    boolean phraseExists(String _phrase);

    /**
     * Deletes a phrase.
     * 
     * @param _phrase The phrase to delete.
     * @throws RecordNotFoundException Thrown when the phrase being deleted doesn't exist.
     * @throws StaleDataException Thrown when the phrase does not match the database.
     */
    void deletePhrase(PhraseData _phrase);

    /**
     * Gets a phrase list given a filter.
     * 
     * @param _keyData Holds the filter and the maximum number of records to retrieve.
     * @return List of phrases.
     */
    List<PhraseData> getPhrases(ListPhraseData _keyData);

    /**
     * Updates a phrase.
     * 
     * @param _currentPhrase Phrase with original data.
     * @param _updatedPhrase Phrase with updated data.
     * @throws RecordNotFoundException Thrown when the phrase doesn't exist.
     * @throws StaleDataException Thrown when the phrase does not match the database.
     * @throws DBWriteException Thrown when a database error occurs (ie, duplicate phrase).
     */
    void updatePhrase(PhraseData _currentPhrase, PhraseData _updatedPhrase);

}
