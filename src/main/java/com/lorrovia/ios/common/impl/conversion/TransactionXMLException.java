/*
 * Extends AttributableRuntimeException with the usual four overloads: message, message and cause,
 * and each of those plus one key and value added after the super call.
 */
package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a problem occurred processing a transaction
 * request.
 * 
 */
public class TransactionXMLException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public TransactionXMLException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public TransactionXMLException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public TransactionXMLException(String _key, String _value, String _message)
    {
        super(_message);
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public TransactionXMLException(String _key, String _value, String _message, Throwable _cause)
    {
        super(_message, _cause);
        // The cause reaches super with the message first, then the same single-property step as in
        // the three-argument overload follows.
        addProperty(_key, _value);
    }

}
