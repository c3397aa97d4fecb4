/*
 * A navigation link of type S3Drill, titled DrillAround in every instance, whose one property is
 * the supplied query string under the key URL.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.NavigationLinkImpl;

import java.util.HashMap;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;

/**
 * This {@link NavigationLinkImpl} is used to contain an S3 Drill Link. The query string is stored under the
 * URL property.
 * 
 */
public class S3DrillLink
    extends NavigationLinkImpl
{

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 2L;

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/S3DrillLink.java,v 1.1.2.2 2010/01/11 22:33:05 rmoss Exp $";

    /**
     * Fixed type and title passed to the superclass for every drill link.
     */
    private final static String LINK_TYPE = "S3Drill";
    private final static String TITLE = "DrillAround";
    
    /**
     * Property key under which the constructor stores the query string.
     */
    private final static String URL = "URL";
    
    public S3DrillLink(String queryString)
    {
        super(LINK_TYPE, TITLE);
        // Replaces any map the superclass constructor set with an unordered HashMap, which then
        // holds the single URL entry.
        super.m_properties = new HashMap<String, String>();
        super.addProperty(URL, queryString);
    }
    
    @Override
    public String toString()
    {
        return ReflectionToStringBuilder.toString(this, StandardToStringStyle.MULTI_LINE_STYLE);
    }

}
