/*
 * Builds an AttributableRuntimeException subtype from a message, with an optional cause and an
 * optional single key and value that are attached through the inherited addProperty once super has
 * returned.
 */
package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a problem occurred processing a transaction
 * request.
 * 
 */
public class TransactionRequestException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public TransactionRequestException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public TransactionRequestException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public TransactionRequestException(String _key, String _value, String _message)
    {
        super(_message);
        // Only the key and value given here are added; a caller that needs more pairs must call
        // addProperty on the instance afterwards.
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public TransactionRequestException(String _key, String _value, String _message, Throwable _cause)
    {
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
