package com.lorrovia.ios.localization.language.impl.dao;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

/**
 * Provides the custom message arguments support specific to Language composite.
 * 
 */
public class LanguageDAException extends ActionException {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/impl/dao/Attic/LanguageDAException.java,v 1.1.2.2 2007/01/05 21:37:13 devuser Exp $";
	
	/**
	 * Holds the localized message arguments. It stays null until one of the setMessageArguments
	 * overloads is called.
	 */
	private Object[] arguments;

	/**
	 * Constructor.
	 * 
	 * @param _message
	 *            The exception message.
	 */
	public LanguageDAException(String _message) {
		super(_message);
	}

	/**
	 * Constructor - Creates a new exception with the specified Throwable root cause.
	 * 
	 * @param _message
	 *            an arbitrary description of the condition
	 * @param _cause
	 *            the Throwable representing the underlying cause
	 */
	public LanguageDAException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

	/**
	 * @see com.lorrovia.rdtech.shared.action.exception.ActionException#getMessageArguments()
	 */
	public Object[] getMessageArguments() {
		// Returns the stored array itself, not a copy, so a caller's changes show through. It is
		// null when no arguments were set.
		return this.arguments;
	}

	/**
	 * @see com.lorrovia.rdtech.shared.action.exception.ActionException#setMessageArguments(java.lang.Object[])
	 */
	public void setMessageArguments(Object[] _arguments) {
		// Replaces any earlier arguments. The array is kept as given.
		this.arguments = _arguments;
	}

	/**
	 * Set the localized message format arguments
	 * 
	 * @param _arg1
	 *            the first parameter
	 */
	public void setMessageArguments(Object _arg1) {
		// Each fixed-count overload packs its values in order into a new array and hands it to the
		// array setter, so position 0 always holds _arg1.
		Object[] args = new Object[1];
		args[0] = _arg1;
		setMessageArguments(args);
	}

	/**
	 * Set the localized message format arguments
	 * 
	 * @param _arg1
	 *            the first parameter
	 * @param _arg2
	 *            the second parameter
	 */
	public void setMessageArguments(Object _arg1, Object _arg2) {
		Object[] args = new Object[2];
		args[0] = _arg1;
		args[1] = _arg2;
		setMessageArguments(args);
	}

	/**
	 * Set the localized message format arguments
	 * 
	 * @param _arg1
	 *            the first parameter
	 * @param _arg2
	 *            the second parameter
	 * @param _arg3
	 *            the third parameter
	 */
	public void setMessageArguments(Object _arg1, Object _arg2, Object _arg3) {
		Object args[] = new Object[3];
		args[0] = _arg1;
		args[1] = _arg2;
		args[2] = _arg3;
		setMessageArguments(args);
	}

	/**
	 * Set the localized message format arguments
	 * 
	 * @param _arg1
	 *            the first parameter
	 * @param _arg2
	 *            the second parameter
	 * @param _arg3
	 *            the third parameter
	 * @param _arg4
	 *            the fourth parameter
	 */
	public void setMessageArguments(Object _arg1, Object _arg2, Object _arg3, Object _arg4) {
		Object args[] = new Object[4];
		args[0] = _arg1;
		args[1] = _arg2;
		args[2] = _arg3;
		args[3] = _arg4;
		setMessageArguments(args);
	}
}
