package com.lorrovia.ios.security;

/**
 * Allow the caller to detect security enforcement since some of the methods
 * need to notify the caller when they cannot perform an operation due to 
 * security restrictions.
 */
public class RecordSecuredException extends IosSecurityException
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/Attic/RecordSecuredException.java,v 1.3.2.1.2.1 2007/01/11 03:39:17 devtwo Exp $;";

    /**
     * This always carries SECURITY_ERROR, so callers catch this type to tell a secured record from
     * other security failures.
     */
    public RecordSecuredException()
    {
        super(SECURITY_ERROR);
    }
}
