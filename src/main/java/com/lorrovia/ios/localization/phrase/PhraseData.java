package com.lorrovia.ios.localization.phrase;

/**  
 * Class:   PhraseData
 * 
 * @see     PhraseDataImpl
 *
 */
 

public interface PhraseData
{

    /**
     Used to retrieve the Phrase.

     @return the Phrase.
     */

    public abstract String getPhrase();

    /**
     Used to retrieve the ActualSize.

     @return the ActualSize.
     */
    
    public abstract Integer getActualSize();

    /**
     Used to retrieve the ShortSize.

     @return the ShortSize.
     */
    
    public abstract Integer getShortSize();

    /**
     Used to retrieve the LongSize.

     @return the LongSize.
     */

    public abstract Integer getLongSize();

    /**
     Used to retrieve the ColmHeight.

     @return the ColmHeight.
     */

    public abstract Integer getColmHeight();

    /**
     * Determines if this PhraseData is considered to be
     * equal to another.
     *
     * @param _aPhraseData
     * @return true if equals, false if not.
     */

    public abstract boolean equals(PhraseData _aPhraseData);

} // end interface PhraseData
