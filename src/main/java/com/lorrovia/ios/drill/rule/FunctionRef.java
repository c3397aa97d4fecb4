/*
 * Key list member that holds a function reference as a string; toString returns it unchanged, null
 * included.
 */
package com.lorrovia.ios.drill.rule;

public class FunctionRef implements KeyListMember {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/FunctionRef.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	private String value;
	
	public FunctionRef(String value) {
		this.value = value;
	}
	
   	public String toString() {
		return value;
   	}

}
