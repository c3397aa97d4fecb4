/*
 * Signals a failed language request as an ActionException subtype; both constructors only pass the
 * message, and the second also passes the cause, to ActionException.
 */
package com.lorrovia.ios.localization.language;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

 /**
 * LanguageServiceException is throw when an Language request fails.
 */

public class
LanguageServiceException 
    extends ActionException
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/LanguageServiceException.java,v 1.1.2.2 2007/01/05 21:37:12 asmith Exp $";
 
    // Error Constants.
    // ===============
    public static final String MISSING_PARAMETER = "MISSING_PARAMETER";
    /**
     * Neither constructor reads these codes, so a caller that wants one in the exception must put
     * it into the message itself.
     */
    public static final String INVALID_PARAMETER_VALUE = "INVALID_PARAMETER_VALUE";

    public
    LanguageServiceException
        ( String _message )
    {
        super(_message);
    }

    public
    LanguageServiceException
        ( String _message, Throwable _cause )
    {
        super(_message, _cause);
    }
}
