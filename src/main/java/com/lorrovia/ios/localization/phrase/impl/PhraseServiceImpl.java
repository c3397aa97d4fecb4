/*
 * Implements the phrase service by creating a new single-use worker for each call and returning
 * its result. Add, inquire, update and delete go to PhraseAdder, PhraseInquirer, PhraseUpdater and
 * PhraseDeleter, which take the request data and profile in their constructors. Listing goes to
 * PhraseListCreator, which takes them as method arguments. The service keeps no state between
 * calls.
 */
package com.lorrovia.ios.localization.phrase.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.localization.phrase.ChangePhraseData;
import com.lorrovia.ios.localization.phrase.ListPhraseData;
import com.lorrovia.ios.localization.phrase.PhraseData;
import com.lorrovia.ios.localization.phrase.PhraseService;

public class PhraseServiceImpl implements PhraseService {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/Attic/PhraseServiceImpl.java,v 1.1.2.1 2007/01/08 21:23:43 usertwo Exp $";

    public PhraseServiceImpl() {
		super();
	}

    @Override
    public PhraseData addPhrase(PhraseData _phraseData, UserProfile _userProfile) {
        PhraseAdder _adder = new PhraseAdder(_phraseData, _userProfile);
        return _adder.addPhrase();
    }

    @Override
    public PhraseData inquirePhrase(PhraseData _phraseData, UserProfile _userProfile) {
        PhraseInquirer _inquirer = new PhraseInquirer(_phraseData, _userProfile);
        return _inquirer.inquirePhrase();
    }
        
    @Override
    public PhraseData updatePhrase(ChangePhraseData _changePhraseData, UserProfile _userProfile) {
        // The updater receives both current and updated data and fills unspecified fields from the
        // current values before writing.
        PhraseUpdater _updater = new PhraseUpdater(_changePhraseData, _userProfile);
        return _updater.updatePhrase();
    }

    @Override
    public ListPhraseData listPhrase(ListPhraseData _listPhraseData, UserProfile _userProfile) {
        PhraseListCreator _creator = new PhraseListCreator();
        return _creator.getPhraseList(_listPhraseData, _userProfile);
    }
    
    @Override
    public String deletePhrase(PhraseData _phraseData, UserProfile _userProfile) {
        // Unlike the other operations, delete returns the deleter's String rather than phrase
        // data.
        PhraseDeleter _deleter = new PhraseDeleter(_phraseData, _userProfile);
        return _deleter.deletePhrase();
    }
}
