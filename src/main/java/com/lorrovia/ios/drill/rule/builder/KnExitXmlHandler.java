package com.lorrovia.ios.drill.rule.builder;

import org.xml.sax.Attributes;

/**
 * Handles XML processing for the exit rules element 
 */
public class KnExitXmlHandler extends KnRuleXmlHandler {

    KnExitBuilder m_builder;
    /**
     * Constructor for KnExitXmlHandler
     *
     * @param builder 
     */
    public KnExitXmlHandler(KnExitBuilder builder) {
        m_builder = builder;
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        
        // Only RETURN-FIELD is handled, and other delegated elements are ignored. The source and
        // target attributes become one ReturnField on the rule.
        if (RETURN_FIELD.equals(qName)) {
            m_builder.addReturnField(m_builder.getRule(), attributes);
        }
    }
        
}
