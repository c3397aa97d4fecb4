/*
 * Abstract ObjWin-based rule that carries a free-form user-defined type string and a one-only
 * flag, which starts false.
 */
package com.lorrovia.ios.drill.rule;

public abstract class Attachment extends ObjWin {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/Attachment.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";

	public String userDefinedType;
	public boolean oneOnly;
        
	public Attachment() {
		this.oneOnly = false;
	}
}
