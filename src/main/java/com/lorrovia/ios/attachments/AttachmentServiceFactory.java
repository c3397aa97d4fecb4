/*
 * Hands out the attachment service; each call to getAttachmentService builds a new
 * AttachmentServiceImpl, so callers never share an instance through this factory.
 */
package com.lorrovia.ios.attachments;

import com.lorrovia.ios.attachments.impl.AttachmentServiceImpl;

public class AttachmentServiceFactory
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/Attic/AttachmentServiceFactory.java,v 1.1.4.2 2009/06/24 21:08:56 devuser1 Exp $";

    /**
     * @return AttachmentService
     */
    public static AttachmentService getAttachmentService()
    {
        return new AttachmentServiceImpl();
    }
}
