package com.lorrovia.ios.drill.rule.builder;

import org.xml.sax.Attributes;

/**
 * KnSelectXmlHandler is a subclass of KnRuleXmlHandler that defines the
 * handler methods in order to parse Drill XML definitions using SAX, as defined
 * for the XML <b>SELECT </b> element.
 *
 */

public class KnSelectXmlHandler extends KnRuleXmlHandler {
    private KnSelectBuilder m_builder;

    public KnSelectXmlHandler(KnSelectBuilder builder) {
        super();
        m_builder = builder;
    }

    /*
     * Receive notification of the start of an element.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {

        // Element names are matched on qName exactly and case-sensitively. Any other element,
        // including SELECT itself, is ignored here.
        if ("DISPLAY-FIELD".equals(qName)) {
            m_builder.addDisplayField(m_builder.getRule(), atts);

        } else if ("FIND-FIELD".equals(qName)) {
            m_builder.addFindField(m_builder.getRule(), atts);

        } else if ("RETURN-FIELD".equals(qName)) {
            m_builder.addReturnField(m_builder.getRule(), atts);

        } else if ("SEARCH-REPOSITORY".equals(qName)) {
            // Not a builder method but a static helper on KnRuleBuilder, applied to the rule
            // returned by getRule().
            KnRuleBuilder.setSearchRepository(m_builder.getRule(), atts);

        }
    }

}
