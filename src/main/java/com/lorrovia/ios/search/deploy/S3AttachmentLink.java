/*
 * A navigation link of type S3Attachment that carries display text and starts with an empty
 * property map that keeps insertion order.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.NavigationLinkImpl;

import java.util.LinkedHashMap;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;

/**
 * This {@link NavigationLinkImpl} is used to contain an S3 Attachment Link.
 * 
 */
public class S3AttachmentLink
    extends NavigationLinkImpl
{

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 2L;

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/S3AttachmentLink.java,v 1.1.2.1 2009/01/11 19:34:10 jdoe Exp $";

    public static final String LINK_TYPE = "S3Attachment";
    
    public S3AttachmentLink(String displayText)
    {
        super(LINK_TYPE, displayText);
        // Runs after the superclass constructor, so it replaces whatever map that constructor left
        // in the field; LinkedHashMap keeps properties in the order they are added.
        super.m_properties = new LinkedHashMap<String, String>();
    }
    
    @Override
    public String toString()
    {
        return ReflectionToStringBuilder.toString(this, StandardToStringStyle.MULTI_LINE_STYLE);
    }

}
