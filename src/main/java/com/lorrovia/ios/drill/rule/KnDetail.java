/*
 * KnRule subclass that adds nothing but reporting RuleType.DETAIL, and inherits triggers, keys and
 * index name.
 */
package com.lorrovia.ios.drill.rule;

public class KnDetail extends KnRule {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnDetail.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	public KnDetail() {
		super();
	}

	public RuleType getType() {
		return RuleType.DETAIL;
	}
}
