package com.lorrovia.ios.localization.phrase;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

/**  
 * An exception related to the deletion of a Phrase.
 * 
 * @see     PhraseService#deletePhrase
 *
 */
 

public class PhraseDeleteException 
    extends
        ActionException
{
    public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/PhraseDeleteException.java,v 1.1.2.1 2007/01/08 21:23:43 devuser Exp $";


    /**
     * Both constructors pass straight to ActionException. The second also keeps the underlying
     * cause for chaining.
     */
    public PhraseDeleteException(String _message)
    {
        super(_message);

    } // end Exception constructor


    public PhraseDeleteException(String _message, Throwable _cause)
    {
        super(_message, _cause);

    } // end Exception constructor

} // end PhraseDeleteException
