/*
 * Holds a KnView rule and returns it typed from getRule, applying the element's attributes once
 * during construction.
 */
package com.lorrovia.ios.drill.rule.builder;

import com.lorrovia.ios.drill.rule.KnView;

import org.xml.sax.Attributes;

public class KnViewBuilder extends KnRuleBuilder {

    private KnView m_knView;

    public KnViewBuilder(KnView rule, Attributes atts, DrillDictionaryUtility ddu) {
        super(rule, ddu);
        m_knView = rule;
        // Runs after m_knView is set, so an overridden getRule call during setAttributes returns
        // the view, not null.
        setAttributes(atts);
    }

    @Override
    public KnView getRule() {
        return m_knView;
    }

}
