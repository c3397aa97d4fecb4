package com.lorrovia.ios.drill.rule.builder;

import org.xml.sax.Attributes;

/**
 * KnViewXmlHandler is a subclass of KnRuleXmlHandler that defines the handler
 * methods in order to parse Drill XML definitions using SAX, as defined for the
 * XML <b>VIEW</b> element.
 *
 */

public class KnViewXmlHandler extends KnRuleXmlHandler {
    KnViewBuilder m_builder;

    public KnViewXmlHandler(KnViewBuilder builder) {
        super();
        m_builder = builder;
    }

    /*
     * Receive notification of the start of an element.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {

        // Same dispatch as for SELECT, but without RETURN-FIELD: that element is ignored under a
        // VIEW, as are all unknown names.
        if ("DISPLAY-FIELD".equals(qName)) {
            m_builder.addDisplayField(m_builder.getRule(), atts);

        } else if ("FIND-FIELD".equals(qName)) {
            m_builder.addFindField(m_builder.getRule(), atts);

        } else if ("SEARCH-REPOSITORY".equals(qName)) {
            KnRuleBuilder.setSearchRepository(m_builder.getRule(), atts);
        }
    }

}
