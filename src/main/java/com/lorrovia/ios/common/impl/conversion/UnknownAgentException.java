package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a request is received for an agent but no agent
 * with the given name or id is found.
 * 
 */
public class UnknownAgentException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public UnknownAgentException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public UnknownAgentException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public UnknownAgentException(String _key, String _value, String _message)
    {
        // The key/value pair is recorded as a property alongside the message. The super call has
        // to come first, so the pair is added after it.
        super(_message);
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public UnknownAgentException(String _key, String _value, String _message, Throwable _cause)
    {
        // As with the three-argument form, the cause is kept as well. The key/value pair is added
        // after the super call.
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
