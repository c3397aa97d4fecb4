package com.lorrovia.ios.common.impl.conversion;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Exception -- is thrown when a user requests data from the search
 * engine but encounters a problem.
 * 
 */
public class DrillRuleConversionException extends AttributableRuntimeException
{

	/**
	 * Constructor.
	 */
	public DrillRuleConversionException(String _message)
	{
		super(_message);
	}

	/**
	 * Constructor.
	 */
	public DrillRuleConversionException(String _message, Throwable _cause)
	{
		super(_message, _cause);
	}

	/**
	 * Constructor.
	 */
	public DrillRuleConversionException(String _key, String _value, String _message)
	{
		// The key/value pair is recorded as a property of the exception alongside the message. It
		// is added only after the super call, which must come first.
		super(_message);
		addProperty(_key, _value);
	}

	/**
	 * Constructor.
	 */
	public DrillRuleConversionException(String _key, String _value, String _message, Throwable _cause)
	{
		// Same as the three-argument form, with the cause kept too. The property is added once
		// super has run.
		super(_message, _cause);
		addProperty(_key, _value);
	}

}
