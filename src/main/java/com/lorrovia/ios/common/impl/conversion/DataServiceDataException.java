package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a user requests data from the search
 * engine but encounters a problem.
 */
public class DataServiceDataException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public DataServiceDataException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public DataServiceDataException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public DataServiceDataException(String _key, String _value, String _message)
    {
        // The key/value pair is stored as a property on the exception after the message is set.
        // The call to super must come first, so the pair can only be added afterwards.
        super(_message);
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public DataServiceDataException(String _key, String _value, String _message, Throwable _cause)
    {
        // As with the three-argument form, the key/value pair is added as a property once the
        // message and cause are set.
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
