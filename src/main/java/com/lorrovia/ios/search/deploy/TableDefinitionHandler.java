/*
 * Receives SAX parsing callbacks for a definition XML file and assembles an indexable definition
 * from them. startElement and endElement look up an inner handler by element name, or for FIELD
 * tags by the previous node name joined with ".FIELD", so one FIELD tag can feed a description,
 * details, element or link. The inner handlers share this object's current-item fields: a parent
 * tag's start handler creates the object its children fill, and its end handler attaches it to its
 * own parent. The finished result is read through getDefinition once parsing has ended.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.managed.IndexableDefinition;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Parses a definition file and builds the definition it describes, which is
 * then available through getDefinition().
 * 
 */
public class TableDefinitionHandler extends DefinitionHandler {
    /**
     * Version.
     */
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/TableDefinitionHandler.java,v 1.1.2.5 2009/07/04 15:16:35 userC Exp $";

    /** Definition. */
    private AbstractIndexableDefinition m_definition;

    /** Current context group. */
    private ContextGroup m_currentContextGroup;

    /** Current indexable element. */
    private TableElementDefinition m_currentElement;

    /** Current navigation link definition. */
    private NavigationLinkDefinition m_currentLink;

    /** A collection of handlers by xml element names. */
    private Map<String, ElementHandler> m_handlers;

    /** Default context group. */
    private boolean m_useDefaultContextGroup;

    /** Filter builder. */
    private FilterBuilder m_currentFilterBuilder;

    /** Filter expression builder. */
    private FilterExpression.ExpressionBuilder m_currentExpressionBuilder;

    /** String builder for the characters callback. */
    private StringBuilder m_characters;

    /**
     * Creates a new instance of this class.
     */
    public TableDefinitionHandler() {
        this(false);
    }

    /**
     * Creates a new instance of this class.
     * 
     * @param failOnError
     *            false to log error in default logger, true to throw error.
     */
    public TableDefinitionHandler(final boolean failOnError) {
        super(failOnError);
        m_handlers = new HashMap<String, ElementHandler>();
        // Stays false unless an INDEXABLE-ELEMENTS tag follows REPOSITORY directly; the repository
        // end handler reads it to decide whether the implicit group is added.
        m_useDefaultContextGroup = false;

        // Setup handlers
        m_handlers.put("REPOSITORY", new RepositoryElementHandler());
        // Map keys are matched exactly, so a tag written in another letter case finds no handler
        // and is ignored.
        m_handlers.put("CONTEXT-GROUP", new ContextGroupElementHandler());
        m_handlers.put("ELEMENT", new IndexableElementHandler());
        m_handlers.put("FORM", new NavigationFormElementHandler());
        m_handlers.put("DESCRIPTION", new DescriptionElementHandler());
        m_handlers.put("SECONDARY-DESCRIPTION", new DetailsElementHandler());

        // These four build one filter: FILTER creates the builder, PAREN, EXPRESSION and
        // CONJUNCTION append to it in document order, and the FILTER end hands it to the
        // definition.
        m_handlers.put("FILTER", new FilterHandler());
        m_handlers.put("PAREN", new ParenHandler());
        m_handlers.put("EXPRESSION", new ExpressionHandler());
        m_handlers.put("CONJUNCTION", new ConjunctionHandler());

        // field parsers
        m_handlers.put("ELEMENT.FIELD", new IndexableElementFieldElementHandler());    
        // Composite keys route a FIELD tag by its predecessor; for example, when getPreviousNode
        // returns DESCRIPTION the key is DESCRIPTION.FIELD and the field joins the current group's
        // description fields.
        m_handlers.put("DESCRIPTION.FIELD", new DescriptionFieldElementHandler());
        m_handlers.put("SECONDARY-DESCRIPTION.FIELD", new DetailsFieldElementHandler());
        m_handlers.put("FORM.FIELD", new LinkFieldElementHandler());
    }

    // @see com.lorrovia.ios.search.deploy.DefinitionHandler#getDefinition()
    @Override
    public IndexableDefinition getDefinition() {
        // Null until a REPOSITORY element has started; after that it is the table or
        // comment-attachment definition created there.
        return m_definition;
    }

    // @see
    // com.lorrovia.ios.search.deploy.DefinitionHandler#startElement(java.lang.String,
    // java.lang.String, java.lang.String,
    // org.xml.sax.Attributes)
    @Override
    public void startElement(final String namespace, final String localName,
            final String qualifiedName, final Attributes attributes) {
        // Called before any handler runs; endElement makes the matching endCurrentNode call for
        // every element, handled or not, so the two stay paired.
        super.startNode(qualifiedName);

        ElementHandler handler = null;

        if ("FIELD".equalsIgnoreCase(qualifiedName)) {
            // For example, when getPreviousNode returns ELEMENT the key becomes ELEMENT.FIELD and
            // the field goes to the current element definition.
            String previousNode = super.getPreviousNode();
            handler =
                    m_handlers.get(previousNode + "." + "FIELD");
        } else if ("INDEXABLE-ELEMENTS".equalsIgnoreCase(qualifiedName)) {
            String previousNode = super.getPreviousNode();
            // Under any other node this tag leaves handler null and changes no state.
            if ("REPOSITORY".equalsIgnoreCase(previousNode)) {
                // if we just found the indexable elements node and the
                // previous node is the root indexable definition then
                // instantiate our default context group
                m_currentContextGroup = new ContextGroup();
                // A group is created here because no CONTEXT-GROUP tag wraps these elements; the
                // flag makes the REPOSITORY end handler attach it.
                m_useDefaultContextGroup = true;
                handler = m_handlers.get(qualifiedName);
            }
        } else {
            handler = m_handlers.get(qualifiedName);
        }

        // Unregistered names, and FIELD tags whose composite key has no entry, are skipped
        // silently.
        if (handler != null) {
            handler.startElement(qualifiedName, attributes);
        }
    }

    // @see
    // com.lorrovia.ios.search.deploy.DefinitionHandler#endElement(java.lang.String,
    // java.lang.String, java.lang.String)
    @Override
    public void endElement(final String namespace, final String localName,
            final String qualifiedName) {
        ElementHandler handler = null;

        // Same lookup as startElement, so a FIELD's end reaches the handler its start reached as
        // long as getPreviousNode returns the same value at both points.
        if ("FIELD".equalsIgnoreCase(qualifiedName)) {
            String previousNode = super.getPreviousNode();
            handler = m_handlers.get(previousNode + "." + "FIELD");
        } else {
            handler = m_handlers.get(qualifiedName);
        }

        if (handler != null) {
            handler.endElement(qualifiedName);
        }

        super.endCurrentNode();

    }

    // @see
    // com.lorrovia.ios.search.deploy.DefinitionHandler#characters(char[], int,
    // int)
    @Override
    public void characters(final char[] ch, final int start, final int length) {
        // Text is kept only once an EXPRESSION start has created the buffer; earlier text is
        // dropped. The buffer is never cleared afterwards, so text after an expression keeps
        // accumulating until the next EXPRESSION start replaces it.
        if (m_characters != null) {
            m_characters.append(ch, start, length);
        }
    }

    /**
     * An ElementHandler is invoked when the DefinitionHandler finds an
     * interesting element while parsing the table definition file.
     * 
     * 
     */
    private class ElementHandler {

        /**
         * Method called when the interesting element is encountered.
         * 
         * @param qualifiedName
         *            the xml element name
         * @param attributes
         *            the attributes on the xml element
         */
        public void startElement(final String qualifiedName,
                final Attributes attributes) {
            // Default behavior is to do nothing
        }

        /**
         * Method called when the interesting element is ending encountered.
         * 
         * @param qualifiedName
         *            the xml element name
         */
        public void endElement(final String qualifiedName) {
            // Default behavior is to do nothing
        }

    }

    /**
     * <code>DescriptionElementHandler.</code>
     */
    private class DescriptionElementHandler extends ElementHandler {

        /** Constructor. */
        private DescriptionElementHandler() { 
            super();
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName, 
                                 final Attributes attributes) {
            // Without a pattern attribute the group's existing pattern is left as it was; a
            // current group must already exist.
            String description = attributes.getValue("pattern");
            if (description != null) {
                m_currentContextGroup.setDescriptionPattern(description);
            }
        }
    }

    /**
     * <code>DescriptionFieldElementHandler.</code>
     */
    private class DescriptionFieldElementHandler extends ElementHandler {
        /** Constructor. */
        private DescriptionFieldElementHandler() { 
            super(); 
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName, 
                                 final Attributes attributes) {
            // The factory builds the field from this tag's attributes, and it is appended to the
            // description fields of whichever group is current.
            DefinitionField field = 
                TableMetaFieldFactory.createTableMetaField(attributes);
            m_currentContextGroup.addDescriptionField(field);
        }
    }

    /**
     * <code>DetailsElementHandler.</code>
     */
    private class DetailsElementHandler extends ElementHandler {
        /** Constructor. */
        private DetailsElementHandler() {
            super(); 
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName, 
                                 final Attributes attributes) {
            String detailsPattern = attributes.getValue("pattern");
            if (detailsPattern != null) {
                // Same rule as the description pattern: a missing attribute changes nothing.
                m_currentContextGroup.setDetailsPattern(detailsPattern);
            }
        }
    }

    /**
     * <code>DetailsFieldElementHandler.</code>
     */
    private class DetailsFieldElementHandler extends ElementHandler {
        /** Constructor. */
        private DetailsFieldElementHandler() { 
            super(); 
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName, 
                                 final Attributes attributes) {
            DefinitionField field = 
                TableMetaFieldFactory.createTableMetaField(attributes);
            // Appends to the current group's detail fields, so these fields must appear where a
            // group is current.
            m_currentContextGroup.addDetailField(field);
        }
    }

    /**
     * <code>IndexableElementHandler.</code>
     */
    private class IndexableElementHandler extends ElementHandler {

        /**
         * Constructor.
         */
        private IndexableElementHandler() { 
            super(); 
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName,
                final Attributes attributes) {
            // Each ELEMENT start replaces the current element; its FIELD children are added to it
            // before endElement hands it to the group.
            m_currentElement = new TableElementDefinition(attributes);
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(final String qualifiedName) {
            // Added only when the tag closes, so the element already holds all of its fields.
            m_currentContextGroup.addElementDefinition(m_currentElement);
        }

    }

    /**
     * <code>IndexableElementFieldElementHandler.</code>
     */
    private class IndexableElementFieldElementHandler extends ElementHandler {
        /** Constructor. */
        private IndexableElementFieldElementHandler() { 
            super(); 
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName, 
                                 final Attributes attributes) {
            DefinitionField field = 
                TableMetaFieldFactory.createTableMetaField(attributes);
            // Requires an open ELEMENT; if none has started, m_currentElement is null and this
            // call fails.
            m_currentElement.addField(field);
        }
    }

    /**
     * <code>LinkFieldElementHandler.</code>
     */
    private class LinkFieldElementHandler extends ElementHandler {

        /**
         * Constructor.
         */
        private LinkFieldElementHandler() { 
            super(); 
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName, 
                                 final Attributes attributes) {
            DefinitionField simple = 
                TableMetaFieldFactory.createTableMetaField(attributes);
            // Adds to the link created by the enclosing FORM tag's start handler.
            m_currentLink.addLinkField(simple);
        }
    }

    /**
     * <code>NavigationFormElementHandler.</code>
     */
    private class NavigationFormElementHandler extends ElementHandler {

        /**
         * Constructor.
         */
        private NavigationFormElementHandler() { 
            super(); 
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName, 
                                 final Attributes attributes) {
            // Each FORM becomes one navigation link definition, attached to the current group when
            // the tag closes.
            m_currentLink = new NavigationLinkDefinition(attributes);
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(final String qualifiedName) {
            m_currentContextGroup.addNavigationLink(m_currentLink);
        }
    }

    /**
     * Handles a repository element.
     */
    private class RepositoryElementHandler extends ElementHandler {
        /**
         * Constructor.
         */
        private RepositoryElementHandler() {
            super();
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName,
                                 final Attributes attributes) {
            // type is required because it chooses the definition class; the comparison ignores
            // case.
            String type = attributes.getValue("type");
            if (type == null) {
                throw new IllegalArgumentException(
                        "missing required attribute: type");
            }
            // Only these two types are accepted; any other value stops parsing with an exception.
            if (type.equalsIgnoreCase(IndexableTypeEnum.S3TABLE.toString())) {
                m_definition = new TableDefinition(attributes);
            } else if(type.equalsIgnoreCase(IndexableTypeEnum.S3CMNTATTACHMENT.toString())){
                m_definition = new CmntAttachmentDefinition(attributes);
            } else {
                throw new IllegalArgumentException(
                        "unhandled repository type: " + type);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(final String qualifiedName) {
            if (m_useDefaultContextGroup) {
                // The implicit group is added when the repository closes, after any explicit
                // groups, each of which was added as its own tag closed.
                m_definition.addContextGroup(m_currentContextGroup);
            }
        }
    }

    /**
     * Handles a context-group element.
     */
    private class ContextGroupElementHandler extends ElementHandler {
        /**
         * Constructor.
         */
        private ContextGroupElementHandler() {
            super();
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName,
                final Attributes attributes) {
            // Starts a fresh group that the following DESCRIPTION, ELEMENT and FORM handlers fill.
            m_currentContextGroup = new ContextGroup();
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(final String qualifiedName) {
            // Requires an earlier REPOSITORY start, since m_definition is null until then.
            m_definition.addContextGroup(m_currentContextGroup);
        }
    }

    /**
     * Handles the filter element.
     */
    private class FilterHandler extends ElementHandler {
        /**
         * Constructor.
         */
        private FilterHandler() {
            super();
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName,
                final Attributes attributes) {
            // One builder per FILTER tag; it stays current until the next FILTER start.
            m_currentFilterBuilder = new FilterBuilder();
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(final String qualifiedName) {
            // At this point, the filter should be complete.
            m_definition.setFilterBuilder(m_currentFilterBuilder);
        }
    }

    /**
     * Handles the paren element.
     */
    private class ParenHandler extends ElementHandler {
        /**
         * Constructor.
         */
        private ParenHandler() {
            super();
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName,
                final Attributes attributes) {
            // Paren tags become open and close markers, so XML nesting turns into bracketing; for
            // example, PAREN holding two expressions joined by OR yields open, expression, OR,
            // expression, close.
            m_currentFilterBuilder.addElement(FilterBuilder.SimpleElement.OPENPAREN);
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(final String qualifiedName) {
            m_currentFilterBuilder.addElement(FilterBuilder.SimpleElement.CLOSEPAREN);
        }
    }

    /**
     * Handles the expression element.
     */
    private class ExpressionHandler extends ElementHandler {
        /**
         * Constructor.
         */
        private ExpressionHandler() {
            super();
        }

        /** date calculated attribute, stored but not otherwise read. */
        private String m_dateCalcAttribute;

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName,
                final Attributes attributes) {
            // Left value, operator and date-calculation flag come from attributes; the right value
            // is the element's text, read at the end.
            m_currentExpressionBuilder = FilterExpression.getBuilder();
            m_currentExpressionBuilder.setLeftValue(attributes
                    .getValue("name"));
            m_currentExpressionBuilder.setOperator(attributes
                    .getValue("operand"));
            m_currentExpressionBuilder.setDateCalculation(attributes
                    .getValue("isDateCalculation"));
            m_dateCalcAttribute = attributes.getValue("isDateCalculation");

            // A fresh buffer discards text gathered earlier, so only this expression's own text is
            // used.
            m_characters = new StringBuilder();
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(final String qualifiedName) {
            // Surrounding whitespace is trimmed; for example "  42 " becomes "42".
            String characters = m_characters.toString().trim();

            m_currentExpressionBuilder.setRightValue(characters);

            FilterExpression expression =
                    m_currentExpressionBuilder.createExpression();

            // Appended after any paren and conjunction markers already added, keeping document
            // order.
            m_currentFilterBuilder.addElement(expression);
        }
    }

    /**
     * Handles the conjunction element.
     */
    private class ConjunctionHandler extends ElementHandler {
        /**
         * Constructor.
         */
        private ConjunctionHandler() {
            super();
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(final String qualifiedName,
                final Attributes attributes) {
            // Matched ignoring case; any other value, or none, adds nothing to the filter.
            String value = attributes.getValue("value");
            if ("AND".equalsIgnoreCase(value)) {
                m_currentFilterBuilder.addElement(FilterBuilder.SimpleElement.AND_NODE);
            } else if ("OR".equalsIgnoreCase(value)) {
                m_currentFilterBuilder.addElement(FilterBuilder.SimpleElement.OR_NODE);
            }
        }
    }
}
