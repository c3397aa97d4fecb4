package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a user requests Xpress search results from the search
 * engine but encounters a problem.
 */
public class XpressFormException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public XpressFormException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public XpressFormException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public XpressFormException(String _key, String _value, String _message)
    {
        // The key/value pair is stored as a property alongside the message. The super call must
        // come first in a constructor, so the pair is added after it.
        super(_message);
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public XpressFormException(String _key, String _value, String _message, Throwable _cause)
    {
        // As with the three-argument form, but the cause is kept too. The property is added after
        // the super call.
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
