package com.lorrovia.ios.search;

import java.io.Serializable;
import java.util.Map;

/**
 * Additional properties of a hit or other data that a particular search technology will add to the search hit.
 */
public interface SearchHitDescription extends Serializable
{
    /** Revision info. */
    String   WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/SearchHitDescription.java,v 1.1.2.1 2008/10/21 15:13:16 devuser2 Exp $";

    /**
     * Get the description of the hit.
     *
     * @return the description.
     */
    String getDescription();

    /**
     * Get all of the properties available on a hit.
     *
     * @return the properties.
     */
    Map<String, String> getProperties();
    
}
