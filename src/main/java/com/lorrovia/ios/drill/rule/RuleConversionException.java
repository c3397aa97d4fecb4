/*
 * Exception for failures while converting rule files; its string constants serve as message keys
 * for the constructors that take a key and parameters.
 */
package com.lorrovia.ios.drill.rule;

/**
 * The RuleConversionException can be thrown by classes that convert rule files.
 */

public class RuleConversionException extends DrillRuleException {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/RuleConversionException.java,v 1.3.2.1 2006/12/19 18:30:07 devone Exp $";
	
	/**
	 * Message keys, each passed as the key argument with a params array; the value of each
	 * constant equals its own name.
	 */
	public static final String TIMESTAMP_MISMATCH = "TIMESTAMP_MISMATCH";
	public static final String ERROR_READING_RULE_FILE = "ERROR_READING_RULE_FILE";
	public static final String RULE_FILE_NOT_FOUND = "RULE_FILE_NOT_FOUND";
	public static final String INVALID_PRODLINE = "INVALID_PRODLINE";
	public static final String XLATE_RULE_FILE_FAILED = "XLATE_RULE_FILE_FAILED";
	
    /**
     * Constructor RuleConversionException
     *
     * @param message 
     */
    public RuleConversionException(String message) {
        super(message);
    }
    
    /**
     * Constructor RuleConversionException
     *
     * @param msg 
     * @param cause 
     */
    public RuleConversionException(String msg, Throwable cause) {
        super(msg, cause);
    }
    /**
     * Key-based form: key is one of the constants above and params supply the message values; both
     * go unchanged to DrillRuleException.
     */
    public RuleConversionException(String key, String[] params) {
        super(key, params);
    }

    /**
     * Same as the key form, but also keeps the underlying cause.
     */
    public RuleConversionException(String key, String[] params, Throwable cause) {
        super(key, params, cause);
    }

    
}
