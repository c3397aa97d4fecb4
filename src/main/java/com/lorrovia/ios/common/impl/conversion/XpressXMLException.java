package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a user requests Xpress search results from the search
 * engine but encounters a problem.
 */
public class XpressXMLException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public XpressXMLException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public XpressXMLException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public XpressXMLException(String _key, String _value, String _message)
    {
        // The key/value pair is attached as a property alongside the message. It is added after
        // super because the super call must come first.
        super(_message);
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public XpressXMLException(String _key, String _value, String _message, Throwable _cause)
    {
        // As with the three-argument form, the cause is retained too. The key/value pair is added
        // after the super call.
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
