package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a user requests Xpress search results from the
 * search engine but encounters a problem.
 */
public class XpressProcessingException extends AttributableRuntimeException
{

	/**
	 * Constructor.
	 */
	public XpressProcessingException(String _message)
	{
		super(_message);
	}

	/**
	 * Constructor.
	 */
	public XpressProcessingException(String _message, Throwable _cause)
	{
		super(_message, _cause);
	}

	/**
	 * Constructor.
	 */
	public XpressProcessingException(String _key, String _value, String _message)
	{
		// The key/value pair is recorded as a property in addition to the message. It is added
		// after super, which has to come first.
		super(_message);
		addProperty(_key, _value);
	}

	/**
	 * Constructor.
	 */
	public XpressProcessingException(String _key, String _value, String _message, Throwable _cause)
	{
		// Same as the three-argument form, with the cause kept as well. The key/value pair is
		// added after super runs.
		super(_message, _cause);
		addProperty(_key, _value);
	}

}
