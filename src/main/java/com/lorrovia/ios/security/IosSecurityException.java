/*
 * Security failure identified by a message key, with optional string parameters and an optional
 * cause, all passed unchanged to AgentException.
 */
package com.lorrovia.ios.security;

import com.lorrovia.ios.agent.AgentException;

public class IosSecurityException extends AgentException
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/security/Attic/IosSecurityException.java,v 1.3.2.1.2.1 2007/01/11 03:39:17 devtwo Exp $;";

    /**
     * Key passed by NoFieldSecurityException and RecordSecuredException, which report a blocked
     * operation without parameters or cause.
     */
    public static final String SECURITY_ERROR = "SECURITY_ERROR";

    public IosSecurityException(String key)
    {
        super(key);
    }
    public IosSecurityException(String key, String[] params)
    {
        super(key, params);
    }
    public IosSecurityException(String key, Throwable cause){
        super(key, cause);
    }
    public IosSecurityException(String key, String[] params, Throwable cause){
        super(key, params, cause);
    }
}
