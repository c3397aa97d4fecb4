package com.lorrovia.ios.common;

import org.xml.sax.Attributes;

/**
 * An AttributeValidator is an interface that is applied to parsed attributes (e.g., from a SAX reader)
 * and returns the validated attributes.
 */
public interface AttributeValidator
{
    /**
     * Receives the element name and its parsed attributes; returns the validated attributes.
     */
    Attributes getValidatedAttributes(String qName, Attributes _attrs);
}
