/*
 * KnRule subclass whose only addition is reporting RuleType.NUMERIC; it inherits triggers, keys
 * and index name.
 */
package com.lorrovia.ios.drill.rule;

public class KnNumeric extends KnRule {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnNumeric.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	public KnNumeric() {
		super();
	}

	public RuleType getType() {
		return RuleType.NUMERIC;
	}
}
