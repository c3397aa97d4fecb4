package com.lorrovia.ios.attachments.impl;

import com.lorrovia.ios.attachments.impl.dto.AttachmentData;

/**
 * Determines whether an attachment is secured for a requested action.
 */
public interface AttachSecurityProvider {
	
	/**
	 * The @(#) prefix marks this as a what string, so the what utility can find it inside the
	 * compiled class.
	 */
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/AttachSecurityProvider.java,v 1.1.2.1 2008/09/04 21:56:31 devuser Exp $";

	/**
	 * Determines if the attachment is secure or not.
	 *
	 * @param attachment the attachment to determine security on
	 * @param actionCode action code.
	 *
	 * @return true if the attachment is secure, otherwise false
	 */
	public boolean isSecure(AttachmentData attachment, String actionCode);
}
