package com.lorrovia.ios.drill.rule.builder;

/**
 * Handles XML processing for the detail rules element 
 *
 */
public class KnDetailXmlHandler extends KnRuleXmlHandler {

    KnDetailBuilder m_builder;
    /**
     * Constructor for KnDetailXmlHandler
     *
     * @param builder 
     */
    public KnDetailXmlHandler(KnDetailBuilder builder) {
        // Adds no element handling of its own and inherits KnRuleXmlHandler.startElement.
        m_builder = builder;
    }
        
}
