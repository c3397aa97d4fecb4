/*
 * Attachment whose only addition is reporting RuleType.COMMENT; its display lines come unchanged
 * from ObjWin.
 */
package com.lorrovia.ios.drill.rule;

public class CommentAttachment extends Attachment {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/CommentAttachment.java,v 1.3.2.1 2006/12/19 18:30:06 userB Exp $";
	public CommentAttachment() {
		super();
	}

	public RuleType getType() {
		return RuleType.COMMENT;
	}
}
