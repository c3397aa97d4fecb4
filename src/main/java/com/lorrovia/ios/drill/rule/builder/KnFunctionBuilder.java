/*
 * Builder for function rules: the constructor sets and validates the shared core attributes, and
 * KnFunctionXmlHandler feeds in return fields.
 */
package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.drill.rule.KnFunction;

import org.xml.sax.Attributes;

/**
 * Builder used to construct a bean of class KnFunction
 */
public class KnFunctionBuilder extends KnRuleBuilder {

    KnFunction m_function;

    public KnFunctionBuilder(KnFunction function, Attributes attributes,
                             DrillDictionaryUtility dictUtil) {
        super(function, dictUtil);
        this.m_function = function;
        setAttributes(attributes);
    }
    
    /**
     * Overwrites rather than appends, so only the last return field's source is kept.
     */
    public void addReturnField(String returnFieldName) {
        m_function.returnSourceField = returnFieldName;
    }

}
