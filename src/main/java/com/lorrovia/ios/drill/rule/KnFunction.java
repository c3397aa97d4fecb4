/*
 * KnRule reporting RuleType.FUNCTION, with a public returnSourceField string that stays null until
 * assigned.
 */
package com.lorrovia.ios.drill.rule;

public class KnFunction extends KnRule {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnFunction.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	public String returnSourceField;

	public KnFunction() {
		super();
	}

	public RuleType getType() {
		return RuleType.FUNCTION;
	}	
}
