package com.lorrovia.ios.localization.phrase;

/**  
 * Class:   ChangePhraseData
 * 
 * @see     ChangePhraseDataImpl
 * @see     PhraseService#updatePhrase
 *
 */
 

public interface ChangePhraseData
{

    /**
     Used to retrieve the current instance of a PhraseData.
     
     @return the current Phrase.
     */

    public PhraseData getCurrentData();

    /**
     Used to retrieve the updated instance of a PhraseData.
     
     @return the updated data.
     */

    public PhraseData getUpdatedData();
}
