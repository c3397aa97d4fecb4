/*
 * SAX sub-handler to which KnRuleXmlHandler delegates the elements of a function rule that it does
 * not handle itself.
 */
package com.lorrovia.ios.drill.rule.builder;

import org.xml.sax.Attributes;

/**
 * Handles XML processing for the functions element
 */
public class KnFunctionXmlHandler extends KnRuleXmlHandler {

    KnFunctionBuilder m_builder;

    public KnFunctionXmlHandler(KnFunctionBuilder builder) {
        m_builder = builder;
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {

        // Only RETURN-FIELD is handled and other elements are ignored; only its source attribute
        // is read, and any target is dropped.
        if (RETURN_FIELD.equals(qName)) {
            m_builder.addReturnField(attributes.getValue("source"));
        }
    }

}
