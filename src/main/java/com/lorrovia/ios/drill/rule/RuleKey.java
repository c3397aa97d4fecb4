/*
 * Key-list member holding a non-null rule key string; KnRuleXmlHandler maps each key to a short
 * name before a builder wraps it here.
 */
package com.lorrovia.ios.drill.rule;

import com.lorrovia.ios.common.impl.RequiredParameterMissingException;

public class RuleKey
implements KeyListMember
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/RuleKey.java,v 1.3.2.1.2.1 2008/02/01 19:54:14 devtwo Exp $";


    String value;
    

    public RuleKey(String aValue)
    {
	value = aValue;
	// Null is rejected at construction, so toString and equals never see a null value.
	if(value == null)
	{
	    throw new RequiredParameterMissingException("RuleKey", "value is null");
	}

    }

    /**
        Return a string describing this ruleKey.
        @return the string
    **/
    public String toString()
    {
      return value;
    }

    /**
     * Compares the stored text with a plain string; this overloads Object.equals rather than
     * overriding it.
     */
    public boolean equals(String val){
        return value.equals(val);     
    }
}
