/*
 * Drill-rule error type. Each constructor passes its arguments unchanged to the matching
 * AgentException constructor: either a plain message or a key with parameters, optionally with a
 * cause.
 */
package com.lorrovia.ios.drill.rule;

import com.lorrovia.ios.agent.AgentException;

public class DrillRuleException extends AgentException {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/DrillRuleException.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	public DrillRuleException(String message) {
		super(message);
	}
	public DrillRuleException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DrillRuleException(String key, String[] params) {
		super(key, params);
	}
	public DrillRuleException(String key, String[] params, Throwable cause) {
		super(key, params, cause);
	}
}
