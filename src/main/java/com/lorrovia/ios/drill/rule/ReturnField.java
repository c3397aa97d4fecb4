/*
 * Pairs a source field name with a target rule key name, both public; the one-argument constructor
 * leaves the target null.
 */
package com.lorrovia.ios.drill.rule;

public class ReturnField {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/ReturnField.java,v 1.3.2.1.2.1 2007/10/22 15:46:21 userF Exp $";
	
	public String sourceField;
	public String targetRuleKey;
	
	public ReturnField(String source, String target) {
		this.sourceField = source;
		this.targetRuleKey = target;
	}
	
	public ReturnField(String source) {
		this.sourceField = source;
		this.targetRuleKey = null;
	}
}
