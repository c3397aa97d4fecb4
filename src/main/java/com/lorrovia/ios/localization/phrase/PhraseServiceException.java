package com.lorrovia.ios.localization.phrase;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

/**  
 * This exception provides for detection of conditions that are not
 * covered by any other exceptions.
 * 
 * @see     PhraseService#addPhrase
 * @see     PhraseService#deletePhrase
 * @see     PhraseService#inquirePhrase
 * @see     PhraseService#updatePhrase
 *
 */
 

public class PhraseServiceException 
    extends
        ActionException
{
    public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/PhraseServiceException.java,v 1.1.2.1 2007/01/08 21:23:43 devuser Exp $";

    //
    //  Error messages that can be returned by an action.
    //
    public static final String MISSING_PARAMETER     = "MISSING_PARAMETER";
    /**
     * Each code's value equals its own name, so callers can match the string directly.
     * MISSING_PARAMETER above follows the same rule.
     */
    public static final String INVALID_PARAMETER_VALUE = "INVALID_PARAMETER_VALUE";

    /**
     * Pass-through constructor that hands the message to ActionException unchanged.
     */
    public PhraseServiceException(String _message)
    {
        super(_message);

    } // end Exception constructor


    public PhraseServiceException(String _message, Throwable _cause)
    {
        super(_message, _cause);

    } // end Exception constructor

} // end PhraseServiceException
