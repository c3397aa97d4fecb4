package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a user requests data from the search
 * engine but encounters a problem.
 */
public class DataServiceFilterException extends AttributableRuntimeException
{
    /**
     * Every instance records its value under this one fixed key. Callers pass only the value,
     * unlike the sibling exceptions, which take their own key.
     */
    private static final String key = "Filter";
    public static final String WhatStr = "@#$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/impl/conversion/Attic/DataServiceFilterException.java,v 1.1.4.1 2006/12/19 18:29:53 dev1 Exp $";

    /**
     * Constructor.
     */
    public DataServiceFilterException(String _value, String _message)
    {
        super(_message);
        // The caller's value is stored under the fixed "Filter" key. The message stays exactly as
        // given.
        addProperty(key, _value);
    }

    /**
     * Constructor.
     */
    public DataServiceFilterException(String _value, String _message, Throwable _cause)
    {
        super(_message, _cause);
        addProperty(key, _value);
    }

}
