package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.drill.rule.KnExit;

import org.xml.sax.Attributes;

/**
 * Builder used to construct a data bean of class KnExit (field exit rule)
 */
public class KnExitBuilder extends KnRuleBuilder {

    private KnExit m_knExit;
    /**
     * Constructor for KnExitBuilder
     * @param knExit 
     */
    public KnExitBuilder(KnExit knExit, Attributes attributes, DrillDictionaryUtility dictUtil){
        super(knExit, dictUtil);
        m_knExit = knExit;
        setAttributes(attributes);
    }

    /**
     * Returns the typed KnExit. KnExitXmlHandler passes it as the ReturnFieldHolder for return
     * fields.
     */
    public KnExit getRule(){
        return m_knExit;
    }

}
