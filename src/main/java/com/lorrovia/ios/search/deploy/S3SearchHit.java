package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.LocalizableSearchHit;
import com.lorrovia.search.client.LocalizableString;
import com.lorrovia.search.client.NavigationLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;

/**
 * A search hit that contains a description, details and navigation links.
 * 
 */
public class S3SearchHit implements LocalizableSearchHit, Serializable {

    /**
	 * Serial version UID.
	 */
    private static final long serialVersionUID = 2L;

    /**
     * Version.
     */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/S3SearchHit.java,v 1.1.2.3 2010/02/02 16:25:50 userB Exp $";

    /**
     * Details.
     */
    private LocalizableString m_details;

    /**
     * Description.
     */
    private LocalizableString m_description;
    
    /**
     * A collection of navigation links.
     */
    private List<NavigationLink> m_links = new ArrayList<NavigationLink>();
    
    /**
     * Score.
     */
    private Float m_score;
    
    /**
     * Source.
     */
    private String m_source;

    /**
     * Constructor.
     * 
     * @param source
     *            the source
     */
    public S3SearchHit(final String source) {
        // set default searchHit source
        m_source = source;
    }

    /**
     * Gets m_description.
     * 
     * @return the description string
     */
    public String getDescription() {
        // There is no null guard here, unlike getDetails. A description must be set before this is
        // called, or it throws NullPointerException.
        return m_description.getPatternString();
    }
    
    /**
     * Gets m_description.
     * 
     * @return the localizable description
     */
    public LocalizableString getLocalizableDescription() {
        return m_description;
    }
    
    /**
     * Gets m_details.
     * 
     * @return the details string
     */
    public String getDetails() {
        // Details are optional and are null when never set.
        return m_details != null ? m_details.getPatternString() : null;
    }
    
    /**
     * Gets m_details.
     * 
     * @return the localizable details
     */
    public LocalizableString getLocalizableDetails() {
        return m_details;
    }

    /**
     * Gets the m_links.
     * 
     * @return the array of navigation links
     */
    public NavigationLink[] getLinks() {
        // A new array is made on each call, in insertion order, so callers cannot change the hit's
        // links through it.
        return m_links.toArray(new NavigationLink[m_links.size()]);
    }

    /**
     * Gets the m_score field.
     * 
     * @return the score
     */
    public float getScore() {
        // This unboxes the Float, so setScore must have been given a non-null value first, or this
        // throws NullPointerException.
        return m_score;
    }

    /**
     * Gets the m_source field.
     * 
     * @return the search hit source
     */
    public String getSource() {
        return m_source;
    }

    /**
     * Sets the m_description field.
     * 
     * @param description
     *            the description
     */
    public void setDescription(final LocalizableString description) {
        m_description = description;
    }
    
    /**
     * Sets the m_description field.
     * 
     * @param descriptionString
     *            the description string
     */
    public void setDescription(final String descriptionString) {
        // Replaces any earlier description, including one set as a LocalizableString.
        this.m_description = new LocalizableString(descriptionString);
    }

    /**
     * Add to the m_links field. Note that individual links will be added,
     * rather than setting an array of links.
     * 
     * @param link
     *            the link
     */
    public void addLink(final NavigationLink link) {
        // Nulls are refused so the array from getLinks never holds a null link.
        if (link == null) {
            throw new IllegalArgumentException("addLink: link is null.");
        }
        m_links.add(link);
    }

    /**
     * Sets the m_score field.
     * 
     * @param score
     *            the score
     */
    public void setScore(final Float score) {
        this.m_score = score;
    }

    /**
     * Sets the m_details field.
     * 
     * @param details
     *            the details
     */
    public void setDetails(final LocalizableString details) {
        m_details = details;
    }
    
    /**
     * Sets the m_details field.
     * 
     * @param details
     *            the details
     */
    public void setDetails(final String details) {
        this.m_details = new LocalizableString(details);
    }

    /**
     * This is called as part of the stringify and displays all of the values of
     * this object. Useful for debugging.
     * 
     * @return the string representation of this object
     */
    @Override
    public String toString() {
        // Reflection prints every field, the link list included, one per line.
        return ReflectionToStringBuilder.toString(this,
                StandardToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * Gets the properties of this hit.
     * 
     * @return an empty map
     */
    public Map<String, String> getProperties() {
        // A new empty map is made on each call, so entries a caller adds are not kept by the hit.
        return new HashMap<String, String>(0);
    }

}
