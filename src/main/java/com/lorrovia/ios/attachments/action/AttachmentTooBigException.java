/*
 * Unchecked error for an oversize attachment; both constructors store the given size under the
 * property key attachmentSize alongside the message, and the second also keeps the cause.
 */
package com.lorrovia.ios.attachments.action;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

public class AttachmentTooBigException extends AttributableRuntimeException 
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/action/Attic/AttachmentTooBigException.java,v 1.1.2.1 2007/10/31 19:12:55 devuser1 Exp $";
    private static final String key = "attachmentSize";

    public AttachmentTooBigException(String _size, String _message) 
    {
        super(_message);
        addProperty(key, _size);
    }

    public AttachmentTooBigException(String _size, String _message, Throwable _cause) 
    {
        super(_message, _cause);
        addProperty(key, _size);
    }
}
