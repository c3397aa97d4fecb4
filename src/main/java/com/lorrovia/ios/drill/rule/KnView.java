/*
 * Concrete view rule reporting KNVIEW. copy() goes through the public copy constructor, whose
 * superclass chain copies display and find fields, triggers, keys, validity conditions and index
 * name.
 */
package com.lorrovia.ios.drill.rule;

public class KnView extends KnViewAbstract {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnView.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	
	public KnView() {
		super();
	}
	
	public KnView(KnView original) {
		super(original);
	}
	
	public KnView copy() {
		return new KnView(this);
	}
	
        @Override
	public RuleType getType() {
		return RuleType.KNVIEW;
	}
	
}
