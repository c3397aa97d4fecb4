package com.lorrovia.ios.authen;

import com.lorrovia.ios.agent.AgentException;

/**
 * @.group servers
 * <hr>
 * Indicates <code>AuthenManager</code> failure during user
 * authentication.
 *
 */
public class AuthenException extends AgentException {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/authen/Attic/AuthenException.java,v 1.1.4.1 2006/12/19 18:29:44 jdoe Exp $;";

    /**
     * Creates <code>AuthenException</code> with no details message
     * or exception.
     */
    public AuthenException() {
        super("AUTHEN_ERROR");
    }

    /**
     * Creates <code>AuthenException</code> with the given cause.
     */
    public AuthenException(Throwable cause) {
        super("AUTHEN_ERROR", cause);
    }
}
