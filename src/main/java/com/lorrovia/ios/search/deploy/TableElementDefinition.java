package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.managed.DefaultIndexableElementDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.math.NumberUtils;
import org.xml.sax.Attributes;

/**
 * Simple POJO.
 * 
 */
public class TableElementDefinition extends DefaultIndexableElementDefinition
        implements Comparable<TableElementDefinition> {

    /**
     * Serial.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Version.
     */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/TableElementDefinition.java,v 1.1.2.4 2009/07/04 18:30:41 userC Exp $";

    /**
     * List of fields.
     */
    private List<DefinitionField> m_fields;

    /**
     * Table definition element constructor.
     * 
     * @param name
     *            the name
     * @param contentType
     *            the content type
     */
    public TableElementDefinition(final String name, final String contentType) {
        // Weight and indexing option come from the one-argument superclass constructor.
        super(name);
        setContentType(contentType);
        m_fields = new ArrayList<DefinitionField>();
    }

    /**
     * Constructs a TableElementDefinition.
     * 
     * @param name
     *            the string name of the element.
     * @param contentType
     *            the string content type of the element.
     * @param weight
     *            the float weight of the element.
     * @param option
     *            the IndexingOption of the element.
     */
    public TableElementDefinition(final String name, final String contentType,
            final float weight, final IndexableElementDefinition.IndexingOption option) {
        super(name, weight, option);
        setContentType(contentType);
        m_fields = new ArrayList<DefinitionField>();
    }

    /**
     * Constructs a TableElementDefinition from an Attributes object read from a
     * Definition XML file.
     * 
     * @param attributes
     *            the Attributes
     */
    TableElementDefinition(final Attributes attributes) {
        // Elements read from XML are always text/plain. A missing or unparsable weight becomes
        // 1.0, so weight "2.5" gives 2.5 and weight "abc" gives 1.0. DEFAULT_INDEXING_OPTION is
        // passed as the fallback for indexingOption.
        this(attributes.getValue("name"), "text/plain", NumberUtils
                .toFloat(attributes.getValue("weight"), 1.0f),
                IndexableElementDefinition.IndexingOption.fromString(attributes.getValue("indexingOption"),
                        DEFAULT_INDEXING_OPTION));
    }

    /**
     * Sense the whole point of this class is collections of fields, we need to
     * to be able to add to them. This is similar to List.add except that we do
     * not want users to be able to do this like(manual modification):
     * definition
     * .getfields().add(field).
     * 
     * @param simple
     *            the simple
     * 
     * @return true, if successful
     */
    public boolean addField(final DefinitionField simple) {
        // Fields keep insertion order. Duplicates and null are accepted.
        return m_fields.add(simple);
    }

    /**
     * Gets the fields.
     * 
     * @return unmodifiable list of fields
     */
    public List<DefinitionField> getFields() {
        // A read-only view, not a copy, so later addField calls show through it.
        return Collections.unmodifiableList(m_fields);
    }

    /**
     * Replace all fields with the fields in a new collection.
     * 
     * @param newCollection
     *            new field collection
     */
    public void replaceAllFieldsWithNewCollection(
            final List<DefinitionField> newCollection) {
        // The list is stored as given, not copied, so later changes to it change this element. If
        // the list is unmodifiable, addField then throws UnsupportedOperationException.
        m_fields = newCollection;
    }

    /**
     * This is called as part of the stringify and displays
     * all of the values of this object.
     * Useful for debugging.
     * @return the string representation of this object
     */
    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this,
                StandardToStringStyle.MULTI_LINE_STYLE);
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final TableElementDefinition anotherDef) {
        // Orders by weight, lowest first, so 0.5 against 2.0 gives -1. Equal weights give 0
        // whatever the names, and a NaN weight compares equal to every weight, so sorting uses
        // weight alone.
        if (this.getWeight() < anotherDef.getWeight()) {
            return -1;
        }
        if (this.getWeight() > anotherDef.getWeight()) {
            return 1;
        }
        return 0;
    }
}
