package com.lorrovia.ios.localization.language.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.localization.language.ChangeLanguageData;
import com.lorrovia.ios.localization.language.LanguageData;
import com.lorrovia.ios.localization.language.LanguageService;
import com.lorrovia.ios.localization.language.ListLanguageData;

/**
 * The implementation of the LanguageService for the addLanguage,
 * updateLanguage, deleteLanguage, listLanguage and inquireLanguage services.
 * Each method instantiates a command pattern class that is responsible
 * for actually carrying out the specific action.
 * 
 */
public class LanguageServiceImpl implements LanguageService {

    /**
     * Version-control header keyword. The service holds no fields, and each call builds a new
     * command object, so no state is shared between requests.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/Attic/LanguageServiceImpl.java,v 1.1.2.2 2007/01/05 21:37:12 asmith Exp $";
    
    /**
     * Default constructor.
     */
    public LanguageServiceImpl() {
    }

    /**
     * Creates the Add Language object and calls addLanguage() to retrieve
     * the resulting LanguageData.
     *
     * @param  _languageData a LanguageData that contains the language.
     * @param  _userProfile  a UserProfile that contains authenticated user information.
     * @return LanguageData that represents the resulting language after it has been added.
     */
    @Override
    public LanguageData addLanguage(LanguageData _languageData, UserProfile _userProfile) {

        // create an instance of LanguageAdder
        LanguageAdder _adder = new LanguageAdder(_languageData, _userProfile);
        // add the language
        return _adder.addLanguage();

    }

    /**
     * Creates the Inquire Language object and calls inquireLanguage() to retrieve
     * the resulting LanguageData.
     *
     * @param  _languageData a LanguageData that contains the language.
     * @param  _userProfile  a UserProfile that contains authenticated user information.
     * @return LanguageData that represents the resulting language data.
     */
    @Override
    public LanguageData inquireLanguage(LanguageData _languageData, UserProfile _userProfile) {

        // create an instance of LanguageInquirer
        LanguageInquirer _inquirer = new LanguageInquirer(_languageData, _userProfile);
        // inquire the language
        return _inquirer.inquireLanguage();

    }



    /**
     * Creates the Update Language object and calls updateLanguage() to retrieve
     * the resulting LanguageData.
     *
     * @param  _changeLanguageData a ChangeLanguageData that contains the current and updated language.
     * @param  _userProfile  a UserProfile that contains authenticated user information.
     * @return LanguageData that represents the resulting language data.
     */
     @Override
     public LanguageData updateLanguage(ChangeLanguageData _changeLanguageData, UserProfile _userProfile) {

        // create an instance of LanguageUpdater
        LanguageUpdater _updater = new LanguageUpdater(_changeLanguageData, _userProfile);
        // update the language
        return _updater.updateLanguage();

    }

    /**
     * This method creates a language list object and delegates
     * to it the actual work of constructing the list of languages.
     * 
     * @param _listLanguageData the list request data
     * @param _userProfile a UserProfile that contains authenticated user information.
     * @return the resulting list of languages
     */
    @Override
    public ListLanguageData listLanguage(ListLanguageData _listLanguageData, UserProfile _userProfile) {
        // create an instance of LanguageListCreator
        LanguageListCreator _creator = new LanguageListCreator();
        // create the language list
        return _creator.getLanguageList(_listLanguageData, _userProfile);	
    }

    /**
     * Creates a deleteLanguage object that carries out the actual
     * deletion.
     * 
     * @param _languageData the language to delete
     * @param _userProfile a UserProfile that contains authenticated user information.
     * @return the result of the deletion
     */
    @Override
    public String deleteLanguage(LanguageData _languageData, UserProfile _userProfile) {
        // create an instance of LanguageDeleter
        LanguageDeleter _deleter = new LanguageDeleter(_languageData, _userProfile);
        // return result
        return _deleter.deleteLanguage();
    }

}
