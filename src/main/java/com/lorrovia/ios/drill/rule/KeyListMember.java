/*
 * Methodless marker type for entries accepted by KnRule.addKey, such as FunctionRef and
 * LiteralKey.
 */
package com.lorrovia.ios.drill.rule;

public interface KeyListMember {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KeyListMember.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
}
