/*
 * Holds a navigation link's id, name and ordered list of DefinitionField entries, filled one at a
 * time through addLinkField. The list is created lazily on the first add or read, and readers get
 * an unmodifiable view of it.
 */
package com.lorrovia.ios.search.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.xml.sax.Attributes;

public class NavigationLinkDefinition implements Serializable {
    private static final long serialVersionUID = 2L;

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/NavigationLinkDefinition.java,v 1.1.2.2 2009/07/04 18:30:41 rmoss Exp $";

    private List<DefinitionField> m_fields;
    private String m_id;
    private String m_name;
    
    public NavigationLinkDefinition(String id, String name) {
        m_id = id;
        m_name = name;
    }
    
    /**
     * Reads the id and name attributes of a SAX element; an absent attribute gives null.
     */
    NavigationLinkDefinition(Attributes attributes) {
        this(attributes.getValue("id"), attributes.getValue("name"));
    }
    
    /**
     * Duplicates are kept; the result is that of ArrayList.add, which is true.
     */
    public boolean addLinkField(DefinitionField field) {
        if (m_fields == null) {
            m_fields = new ArrayList<DefinitionField>();
        }
        
        return m_fields.add(field);
    }
    
    /**
     * The view reflects later adds, since it wraps the live list rather than a copy.
     */
    public List<DefinitionField> getFields() {
        if (m_fields == null) {
            m_fields = new ArrayList<DefinitionField>();
        }
        
        return Collections.unmodifiableList(m_fields);
    }
    
    public String getId() {
        return m_id;
    }
    
    public String getName() {
        return m_name;
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
