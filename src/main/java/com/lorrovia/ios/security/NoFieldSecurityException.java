package com.lorrovia.ios.security;

/**
 * If a search array element should be dropped because the access level is
 * security_none, throw this exception and catch in the calling code.
 */
public class NoFieldSecurityException extends IosSecurityException
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/Attic/NoFieldSecurityException.java,v 1.3.2.1.2.1 2007/01/11 03:39:17 devtwo Exp $;";

    /**
     * This always uses the SECURITY_ERROR key, so callers must tell it apart by its type, not its
     * key.
     */
    public NoFieldSecurityException()
    {
        super(SECURITY_ERROR);
    }
}
