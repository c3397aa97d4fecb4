/*
 * Provides four constructors for an AttributableRuntimeException subtype that take a message,
 * optionally a cause, and optionally one key and value, so a thrown instance can name the item
 * involved.
 */
package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a problem occurred processing a transaction
 * request.
 * 
 */
public class TransactionParameterException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public TransactionParameterException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public TransactionParameterException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public TransactionParameterException(String _key, String _value, String _message)
    {
        super(_message);
        // The value is stored under the caller's key without any checking here, so a null or
        // repeated key is passed on to addProperty unchanged.
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public TransactionParameterException(String _key, String _value, String _message, Throwable _cause)
    {
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
