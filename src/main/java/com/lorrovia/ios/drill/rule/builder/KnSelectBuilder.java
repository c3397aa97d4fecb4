package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.drill.rule.KnSelect;

import org.xml.sax.Attributes;

/**
 * Builder used to construct a data bean of class KnSelect (select rule)
 */
public class KnSelectBuilder extends KnRuleBuilder {

    private KnSelect m_select;
    /**
     * Constructor for KnSelectBuilder
     * @param knSelect 
     */
    public KnSelectBuilder(KnSelect knSelect, Attributes attributes, DrillDictionaryUtility dictUtil){
        super(knSelect, dictUtil);
        m_select = knSelect;
        setAttributes(attributes);
    }

    /**
     * Returns the typed KnSelect, so callers need no cast.
     */
    public KnSelect getRule(){
        return m_select;
    }

}
