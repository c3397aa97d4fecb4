/*
 * Signals a failed language request at the store level as an ActionException subtype; both
 * constructors pass their arguments straight to ActionException, and the second also keeps the
 * cause.
 */
package com.lorrovia.ios.localization.language;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

 /**
 * LanguageStoreException is throw when an Language request fails.
 */

public class
LanguageStoreException 
    extends ActionException
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/LanguageStoreException.java,v 1.1.2.2 2007/01/05 21:37:12 asmith Exp $";
 
    public
    LanguageStoreException
        ( String _message )
    {
        super(_message);
    }

    public
    LanguageStoreException
        ( String _message, Throwable _cause )
    {
        super(_message, _cause);
    }
}
