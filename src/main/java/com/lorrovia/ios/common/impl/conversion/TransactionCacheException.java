/*
 * Wraps a message and an optional cause in an AttributableRuntimeException subtype; the two longer
 * overloads also pass one key and value to addProperty, so that pair travels with the thrown
 * exception.
 */
package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a problem occurred processing a transaction
 * request.
 * 
 */
public class TransactionCacheException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public TransactionCacheException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public TransactionCacheException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public TransactionCacheException(String _key, String _value, String _message)
    {
        super(_message);
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public TransactionCacheException(String _key, String _value, String _message, Throwable _cause)
    {
        // This mirrors the three-argument form, with the cause handed to super alongside the
        // message before the single property is added.
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
