/*
 * A navigation link of type S3Form that keeps the caller's display text and stores a form token
 * under the resource property, in a map that keeps insertion order.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.NavigationLinkImpl;

import java.util.LinkedHashMap;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;

/**
 * This {@link NavigationLinkImpl} is used to contain an S3 Form Link.
 * 
 */
public class S3FormLink
    extends NavigationLinkImpl
{

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 2L;

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/S3FormLink.java,v 1.1.2.1 2009/01/11 19:34:10 jdoe Exp $";

    public static final String LINK_TYPE = "S3Form";
    
    /*
     * Property key under which the form token is stored.
     */
    public static final String TOKEN_PROPERTY = "resource";
    
    public S3FormLink(String token, String displayText)
    {
        super(LINK_TYPE, displayText);
        // Overwrites the map the superclass constructor left, so each form link starts from an
        // empty LinkedHashMap before the token goes in.
        super.m_properties = new LinkedHashMap<String, String>();
        // Added first, so with insertion order kept the token stays the first entry of the map.
        super.addProperty(TOKEN_PROPERTY, token);
    }
    
    @Override
    public String toString()
    {
        return ReflectionToStringBuilder.toString(this, StandardToStringStyle.MULTI_LINE_STYLE);
    }

}
