package com.lorrovia.ios.drill.rule.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.drill.driller.FormRuleSourceKey;

import org.junit.Test;

/** The XML drill rules of a system, checked against the dictionary and the key numbers. */
public class RuleValidatorTest {

    @Test
    public void validatesTheRulesOfASystem() throws Exception {
        RuleValidator validator = new RuleValidator("PROD");
        assertTrue(validator.validate(new FormRuleSourceKey("PROD", "AP", null)));
        // a system without XML rules
        assertFalse(validator.validate(new FormRuleSourceKey("PROD", "HR", null)));
    }
}
