package com.lorrovia.ios.localization.phrase;

import com.lorrovia.ios.agent.UserProfile;

/**
  The PhraseStore Subsystem API. These methods are used to store and modify
  multilingual Phrases and the expansion sizes that correspond to them.

  @see         PhraseData
  @see         ListPhraseData
*/


public interface PhraseService
{
    /**
     * Fields in an interface are implicitly public, static and final. This one is only an
     * identification string, and none of the service methods below read it.
     */
    public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/PhraseService.java,v 1.1.2.1 2007/01/08 21:23:43 devuser Exp $";

    
    /**
      Add a Phrase

      @param _phrase the new Phrase data.
      @param _userProfile information about the requesting user.
      @return the Phrase after successful creation.
    */

    public PhraseData addPhrase(PhraseData _phrase,
                                UserProfile _userProfile);


    /**
      Perform an inquiry to get the Phrase data.

      @param _phraseData indicates the Phrase(s) to be retrieved.
      @param _userProfile information about the requesting user.
      @return the Phrase expansion sizes.
    */

    public PhraseData inquirePhrase(PhraseData _phraseData,
                                    UserProfile _userProfile);


    /**
      Perform an inquiry to list the Phrase data based on the Filter data.

      @param _listData indicates the Phrase(s) to be retrieved.
      @param _userProfile information about the requesting user.
      @return the listed Phrases.
    */
    

    public ListPhraseData listPhrase(ListPhraseData _listData,
                                     UserProfile _userProfile);


    /**
      Change the Phrase expansion sizes.

      @param _changesData expansion sizes to be applied to an existing Phrase.
      @param _userProfile the user initiating this request.
      @return returns the Phrase changes after having been saved.
     */

    public PhraseData updatePhrase(ChangePhraseData _changesData,
                                   			UserProfile _userProfile);


    /**
      Delete a single Phrase from the store.  Selection is by
      the Primary Key of Phrase.

      @param _phraseData identifies the primary key of a Phrase.
      @param _userProfile information about the requesting user.
      @return the result of the deletion.
     */
    
    public String deletePhrase(PhraseData _phraseData,
                               UserProfile _userProfile);

} // end PhraseService interface
