/*
 * Closed set of symbolic constant keys for a rule's key list. The private constructor limits
 * instances to the three constants, and getSymbolicConstantKey looks them up by name.
 */
package com.lorrovia.ios.drill.rule;

public class SymbolicConstantKey
implements KeyListMember
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/SymbolicConstantKey.java,v 1.3.2.1.2.1 2007/10/22 15:46:21 devthree Exp $";

    public static final SymbolicConstantKey CURSCRFLD = new SymbolicConstantKey("CURSCRFLD");
    public static final SymbolicConstantKey SPACES = new SymbolicConstantKey("SPACES");
    public static final SymbolicConstantKey ZEROES = new SymbolicConstantKey("ZEROES");


    private String value;


    private SymbolicConstantKey(String aValue)
    {
	value = aValue;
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
     * Case-insensitive lookup, so "spaces" returns SPACES. An unknown or null name returns null,
     * which KnRuleBuilder.addSymbolicConstant passes on to the rule unchanged.
     */
    public static SymbolicConstantKey getSymbolicConstantKey (String aName)
    { 

        if (CURSCRFLD.value.equalsIgnoreCase(aName))
        {
            return CURSCRFLD;
        }
        else if (SPACES.value.equalsIgnoreCase(aName))
        {
            return SPACES;
        }
        else if (ZEROES.value.equalsIgnoreCase(aName))
        {
            return ZEROES;
        }
        else 
          return null;
        
    }
  

}
