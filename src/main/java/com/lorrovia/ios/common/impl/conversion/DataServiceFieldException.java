/*
 * Represents a field-related failure as an AttributableRuntimeException, with four constructors
 * that combine an optional cause with an optional single key and value.
 */
package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

public class DataServiceFieldException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public DataServiceFieldException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public DataServiceFieldException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public DataServiceFieldException(String _key, String _value, String _message)
    {
        super(_message);
        // Java requires the super call to come first, so the key and value are attached only after
        // the message is set.
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public DataServiceFieldException(String _key, String _value, String _message, Throwable _cause)
    {
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
