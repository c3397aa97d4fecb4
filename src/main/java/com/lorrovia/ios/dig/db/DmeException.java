/*
 * Defines the error type for the data mapping engine, a subclass of AgentException. Its string
 * constants are error keys, and its four constructors only forward to the matching superclass
 * constructor: either a plain message or a key with parameter values, each with or without a
 * cause.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.agent.AgentException;

/**
 * This class represents an error thrown by the DME.
 *
 * <p>
 */
public class DmeException
    extends AgentException
{

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/DmeException.java,v 1.1.4.1.2.4 2009/10/19 09:38:02 jdoe Exp $";
    /**
     * Each key below has a value equal to its own name, so a caller can pass a constant where a
     * key string is expected.
     */
    public static final String FILTER_NEEDS_OPERATOR = "FILTER_NEEDS_OPERATOR";
    public static final String FILTER_PARENTHESES = "FILTER_PARENTHESES";
    public static final String FILTER_STARTS_WITH = "FILTER_STARTS_WITH";
    public static final String INVALID_CONDITION = "INVALID_CONDITION";
    public static final String INVALID_DATE_FORMAT = "INVALID_DATE_FORMAT";
    public static final String INVALID_FIELD = "INVALID_FIELD";
    public static final String INVALID_FIELD_OPTION = "INVALID_FIELD_OPTION";
    public static final String INVALID_FIELD_OPERATOR = "INVALID_FIELD_OPERATOR";
    public static final String INVALID_SORT_FIELD = "INVALID_SORT_FIELD";
    public static final String ITEM_SECURED = "ITEM_SECURED";
    public static final String NOCCURS = "NOCCURS";
    public static final String NORMALIZED_KEYS = "NORMALIZED_KEYS";
    public static final String NUMERIC_VALUE_REQUIRED = "NUMERIC_VALUE_REQUIRED";
    public static final String NUMERIC_OR_PERCENTAGE_VALUE_REQUIRED = "NUMERIC_OR_PERCENTAGE_VALUE_REQUIRED";
    public static final String TOTALLING_REQUIRED_FIELD = "TOTALLING_REQUIRED_FIELD";
    public static final String PROCESSING_ERROR = "PROCESSING_ERROR";
    public static final String PRODLINE_NOT_SET = "PRODLINE_NOT_SET";
    public static final String NEXT_REQUIRED = "NEXT_REQUIRED";
    public static final String MAX_EXCEEDED = "MAX_EXCEEDED";
    public static final String VALUE_IS_NULL = "VALUE_IS_NULL";
    public static final String VALUE_NOT_FOUND = "VALUE_NOT_FOUND";
    public static final String VALUE_NOT_VALID_FOR = "VALUE_NOT_VALID_FOR";

    /**
     * Unlike the keys above, this value differs from its name and contains spaces.
     */
    public static final String ONE_TO_MANY_ERR = "INVALID ONE TO MANY FILTERING";

    public DmeException(String message)
    {
        super( message );
    } // end DmeException(String)

    public DmeException(String message, Throwable cause)
    {
        super( message, cause );
    } // end DmeException(String, Throwable)

    /**
     * Key form used by DmeRequest: a null product line throws new DmeException(VALUE_IS_NULL, new
     * String[] { "Product line" }), passing the key and its parameter array to AgentException.
     */
    public DmeException(String key, String[] params)
    {
        super( key, params );
    } // end DmeException(String, String[])

    /**
     * Same key and parameters as above, plus the underlying cause.
     */
    public DmeException(String key, String[] params, Throwable cause)
    {
        super( key, params, cause );
    } // end DmeException(String, String[], Throwable)

} // end class DmeException
