/*
 * Reports a processing failure through four constructors: a message alone, a message with a cause,
 * and each of those with one key and value added through the inherited addProperty.
 */
package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

public class DataServiceProcessingException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public DataServiceProcessingException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public DataServiceProcessingException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public DataServiceProcessingException(String _key, String _value, String _message)
    {
        super(_message);
        // Runs after super because a constructor call must lead, so each keyed overload attaches
        // exactly one pair of its own.
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public DataServiceProcessingException(String _key, String _value, String _message, Throwable _cause)
    {
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
