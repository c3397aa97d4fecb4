package com.lorrovia.ios.drill;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

/**
 * Drill failure. The key constructors take one of the constants below together with arguments for
 * its message.
 */
public class DrillException extends ActionException
{

    //  CVS revision tracking string.
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/DrillException.java,v 1.3.2.1 2006/12/19 18:29:57 bjones Exp $";

    /**
     * Keys for the key-and-arguments constructors.
     */
    public static final String DATABASE_ERROR        = "DATABASE_ERROR";
    public static final String INVALID_PARAMETER_VALUE  = "INVALID_PARAMETER_VALUE";
    public static final String NO_RULE               = "NO_RULE";
    public static final String MISSING_PARAMETER     = "MISSING_PARAMETER";
    public static final String RULES_SECURED         = "RULES_SECURED";
    public static final String PROCESSING_ERROR      = "PROCESSING_ERROR";
    public static final String VALUE_NOT_VALID_FOR         = "VALUE_NOT_VALID_FOR";


    public DrillException(final String message)
    {
        super(message);
    }


    public DrillException(final String message, final Throwable cause)
    {
        super(message, cause);
    }


    /**
     * Creates a new <code>DrillException</code> instance.
     *
     * @param key exception key
     * @param messageArgs arguments passed to the message key
     */
     public DrillException(final String key, final String[] messageArgs)
    {
        this(key, messageArgs, null);
    }


    /**
     * Creates a new <code>DrillException</code> instance.
     *
     * @param key exception key
     * @param messageArgs arguments passed to the message key
     */
     public DrillException(final String key, final String[] messageArgs, Throwable cause)
    {
        // The key is passed as the message; the arguments are stored separately. cause may be
        // null.
        super(key, cause);
        setMessageArguments(messageArgs);
    }

}
