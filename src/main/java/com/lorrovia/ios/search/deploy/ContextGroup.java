package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ContextGroup represents the static parts of an IndexableRepository and
 * IndexableContextGroup.
 */
public class ContextGroup implements Serializable {

    /** Context groups are serializable */
    private static final long serialVersionUID = 2;

    /** element definitions to be indexed */
    private List<IndexableElementDefinition> m_elementDefs = new ArrayList<IndexableElementDefinition>();

    /** naviagtions links taken from this context group */
    private List<NavigationLinkDefinition> m_navLinks;

    /** fields displayed in the description */
    private List<DefinitionField> m_descriptionFields;

    /** fields displayed in the detail view */
    private List<DefinitionField> m_detailFields;

    /** the pattern used to generate the Description for this context group instance */
    private String m_descriptionPattern;

    /** the pattern used to generate the Details for this context group instance */
    private String m_detailsPattern;

    /**
     * Should only be created by the ImplementationFactory to enforce integrity
     * of the object.
     */
    ContextGroup() {
    }

    /**
     * @return the element definition for this context group
     */
    public List<IndexableElementDefinition> getElementDefinitions() {
        // A read-only view backed by the live list, so later additions are visible through it.
        return Collections.unmodifiableList(m_elementDefs);
    }

    /**
     * @param elementName
     *            the name of the element definition to return. Should be in
     *            Lawson standard &lt;MODULE&gt;-&lt;TYPE&gt; format.
     * @return the element definition for the specified name; null if not found
     */
    IndexableElementDefinition getElementDefinition(String elementName) {
        // Linear search that returns the first match when names repeat. A null elementName throws
        // NullPointerException once any definition exists.
        IndexableElementDefinition returnVal = null;
        for (IndexableElementDefinition def : m_elementDefs) {
            if (elementName.equals(def.getName())) {
                returnVal = def;
                break;
            }
        }
        return returnVal;
    }

    /**
     * @return the fields to be used to build the description of the context
     *         group
     */
    public List<DefinitionField> getDescriptionFields() {
        // Created lazily so the getters never return null; an empty group yields an empty list.
        if (m_descriptionFields == null) {
            m_descriptionFields = new ArrayList<DefinitionField>();
        }
        return Collections.unmodifiableList(m_descriptionFields);
    }

    /**
     * @return the fields to be used to build the details of the context group
     */
    public List<DefinitionField> getDetailFields() {
        if (m_detailFields == null) {
            m_detailFields = new ArrayList<DefinitionField>();
        }
        return Collections.unmodifiableList(m_detailFields);
    }

    /**
     * @return the navigation for this context group
     */
    public List<NavigationLinkDefinition> getNavigationLinks() {
        if (m_navLinks == null) {
            m_navLinks = new ArrayList<NavigationLinkDefinition>();
        }
        return Collections.unmodifiableList(m_navLinks);
    }

    /**
     * Used by ImplementationFactory to populate object. Note we do not add a
     * defensive copy of the String patterns.
     */

    /**
     * @param field
     *            field to be added to the description
     * @return true if successful; false otherwise
     */
    boolean addDescriptionField(DefinitionField field) {
        // Unlike addNavigationLink, null fields are not rejected and are stored.
        if (m_descriptionFields == null) {
            m_descriptionFields = new ArrayList<DefinitionField>();
        }
        return m_descriptionFields.add(field);
    }

    /**
     * @param field
     *            field to be added to the details
     * @return true if successful; false otherwise
     */
    boolean addDetailField(DefinitionField field) {
        if (m_detailFields == null) {
            m_detailFields = new ArrayList<DefinitionField>();
        }
        return m_detailFields.add(field);
    }

    /**
     * @param elementDef
     *            add another element definition to this context group
     * @return true if successful; false otherwise
     */
    public boolean addElementDefinition(IndexableElementDefinition elementDef) {
        return m_elementDefs.add(elementDef);
    }

    /**
     * @param link
     *            navigation link to add
     * @return true if successful; false otherwise
     */
    boolean addNavigationLink(NavigationLinkDefinition link) {
        // A null link is refused and reported as false without creating the list.
        boolean returnVal = true;
        if (link == null) {
            returnVal = false;
        } else {
            if (m_navLinks == null) {
                m_navLinks = new ArrayList<NavigationLinkDefinition>();
            }
            returnVal = m_navLinks.add(link);
        }
        return returnVal;
    }

    /**
     * Null until setDescriptionPattern is called.
     */
    public String getDescriptionPattern() {
        return m_descriptionPattern;
    }

    public String getDetailsPattern() {
        return m_detailsPattern;
    }

    /**
     * The pattern is stored as given; no copy or validation is made.
     */
    void setDescriptionPattern(String pattern) {
        m_descriptionPattern = pattern;
    }

    void setDetailsPattern(String pattern) {
        m_detailsPattern = pattern;
    }

}
