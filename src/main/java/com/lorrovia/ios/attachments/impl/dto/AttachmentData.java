package com.lorrovia.ios.attachments.impl.dto;

public interface AttachmentData
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dto/Attic/AttachmentData.java,v 1.1.4.5 2008/09/04 21:55:35 dev3 Exp $";

	/**
	 * @return size of the attachment
	 */
	Integer getSize();

	/**
	 * @return date when the attachment was created
	 */
	String getCrtDate();

    /**
     * @return time when the attachment was created
     */
    String getCrtTime();

    /** 
     * @return date when the attachment was last Modified
     */
    String getModDate();

    /** 
     * @return time when the attachment was last Modified
     */
    String getModTime();

    /**
     * @return the atchheadSize
     */
    Integer getHeadSize();

    /**
     * @return the atchcrtuser
     */
    String getCreateUser();

    /** 
     * @return the atchuser (last modified user)
     */
    String getModifiedUser();
    
    /**
     * Get's the scheme value used to request the attachment id
     */
    String getScheme();

    /**
     * @return the attachment text
     */
    String getText();
    
    public AttachSpec getSpec();
    
    public String getField(String fieldName);
    
}
