/*
 * Fixed set of rule types, each pairing a display name returned by toString with a short parameter
 * code. getRuleType maps a code back to its shared instance. Because the constructor is private,
 * the constants are the only instances and can be compared by identity.
 */
package com.lorrovia.ios.drill.rule;

/**
 Constants defining how the rule is to be interpreted.
**/
public class RuleType
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/RuleType.java,v 1.3.2.1 2006/12/19 18:30:07 devone Exp $";

    public static final RuleType SELECT = new RuleType ("select", "SL");
    public static final RuleType FIELD_EXIT = new RuleType ("field-exit", "RL");
    public static final RuleType FUNCTION = new RuleType ("function", "FN");
    public static final RuleType KNVIEW = new RuleType ("kn-view", "KV");
    public static final RuleType DETAIL = new RuleType ("detail", "DT");
    public static final RuleType NUMERIC = new RuleType ("numeric", "N");
    public static final RuleType OBJSELECT = new RuleType ("objselect", "OS");
    public static final RuleType OBJVIEW = new RuleType ("objview", "OV");
    public static final RuleType OBJWIN = new RuleType ("objwin", "OW");
	public static final RuleType COMMENT = new RuleType ("comment", "CMT");
	public static final RuleType URL = new RuleType ("url", "URL");

    
  private final String name;
  private final String sType;

  /**
   * Private, so the static constants above are the only instances that can exist.
   */
  private RuleType (String name, String parmValue) {
    this.name = name;
    this.sType = parmValue;
  }

  public String toString ()  {
    return name;
  }
    
  public String getParmValue(){
    return this.sType;
  }

  /**
   * Matches the exact, case-sensitive code, so "SL" gives SELECT and "sl" gives null. Any
   * unmatched code returns null, and a null argument throws NullPointerException on the first
   * equals call.
   */
  public static RuleType getRuleType(String ruleTypeParm){
    RuleType type = null;
    if(ruleTypeParm.equals(SELECT.sType)){
      type = SELECT;
    }
    else if(ruleTypeParm.equals(FIELD_EXIT.sType)){
      type = FIELD_EXIT;
    }
    else if(ruleTypeParm.equals(DETAIL.sType)){
      type = DETAIL;
    }
    else if(ruleTypeParm.equals(KNVIEW.sType)){
      type = KNVIEW;
    }
    else if(ruleTypeParm.equals(OBJSELECT.sType)){
      type = OBJSELECT;
    }
    else if(ruleTypeParm.equals(OBJWIN.sType)){
      type = OBJWIN;
    }
    else if(ruleTypeParm.equals(OBJVIEW.sType)){
      type = OBJVIEW;
    }   
	else if(ruleTypeParm.equals(URL.sType) || ruleTypeParm.equals("URL/URL")){
	  type = URL;
	}
	else if(ruleTypeParm.equals(COMMENT.sType) || ruleTypeParm.equals("CMT/URL")){
	  type = COMMENT;
	}
    else if(ruleTypeParm.equals(FUNCTION.sType)){
      type = FUNCTION;
    }
    else if(ruleTypeParm.equals(NUMERIC.sType)){
      type = NUMERIC;
    }
    return type;
  }
}
