package com.lorrovia.ios.attachments.impl.dto;

import com.lorrovia.ios.util.StdConst;

/**
 * AttachSpec defines the specifics of the attachment (e.g. the name and type) and the key fields to link it to
 * an attachment parent (file/index/key). 
 *
 */
public interface AttachSpec
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dto/Attic/AttachSpec.java,v 1.1.4.2 2007/10/31 18:50:04 dev2 Exp $";

    /**
     * @return data area qualifier e.g. "9" for .iosint.9.lidoc
     */
    String getDataArea();

    /**
     * @return table name to be used to access this attachment
     */
    String getFileName();

    /**
     * 
     * @return index used to lookup the attachment
     */
    String getFileIndex();

    /**
     * @return two char LIndex used for user determined defined logic
     */
    String getLIndex();

    /**
     * 
     * @return name of the attachment
     */
    String getName();

    /**
     * 
     * @return type of the attachment
     */
    String getType();

    /**
     * @return attachment number
     */
    String getAtchNbr();

    /**
     * 
     * @return category of the attachment
     */
    StdConst.AttachmentCategory getAtchCategory();
    
    /**
     * 
     * @return String[] list of keys corresponding to the index
     */
    String[] getKeys();
}
