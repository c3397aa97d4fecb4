package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a user requests Xpress search results from the search
 * engine but encounters a problem.
 */
public class XpressFileException extends AttributableRuntimeException
{

    /**
     * Constructor.
     */
    public XpressFileException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor.
     */
    public XpressFileException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Constructor.
     */
    public XpressFileException(String _key, String _value, String _message)
    {
        // The key/value pair is attached as a property in addition to the message. It is added
        // after super because the super call must come first.
        super(_message);
        addProperty(_key, _value);
    }

    /**
     * Constructor.
     */
    public XpressFileException(String _key, String _value, String _message, Throwable _cause)
    {
        // Same as the three-argument form, with the cause retained. The key/value pair is added
        // once super has run.
        super(_message, _cause);
        addProperty(_key, _value);
    }

}
