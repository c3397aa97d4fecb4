package com.lorrovia.ios.localization.phrase;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

/**  
 * This exception provides for detection of conditions that are not
 * covered by any other exceptions.
 *
 */
 

public class PhraseStoreException 
    extends
        ActionException
{
    public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/Attic/PhraseStoreException.java,v 1.1.2.1 2007/01/08 21:23:43 devuser Exp $";


    /**
     * Same shape as the other exceptions in this package: the message, and an optional cause, go
     * straight to ActionException.
     */
    public PhraseStoreException(String _message)
    {
        super(_message);

    } // end Exception constructor


    public PhraseStoreException(String _message, Throwable _cause)
    {
        super(_message, _cause);

    } // end Exception constructor

} // end PhraseStoreException
