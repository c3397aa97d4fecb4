package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.drill.rule.KnDetail;

import org.xml.sax.Attributes;

/**
 * Builder used to construct a data bean of class KnDetail (detail rule)
 */
public class KnDetailBuilder extends KnRuleBuilder {

    KnDetail m_detail;

    /**
     * Constructor for KnDetailBuilder
     *
     * @param knDetail 
     */
    public KnDetailBuilder(KnDetail knDetail, Attributes attributes, DrillDictionaryUtility dictUtil){
        // super must run first because setAttributes writes into that rule. setAttributes also
        // checks the file and index against the dictionary.
        super(knDetail, dictUtil);
        m_detail = knDetail;
        setAttributes(attributes);
    }   

}
