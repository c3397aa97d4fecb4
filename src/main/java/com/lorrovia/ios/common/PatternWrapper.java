/*
 * Builds a regular expression that matches any string containing at least one of the characters in
 * a given string. It escapes each regex-special character and places the result inside a character
 * class. The original character string is kept alongside the compiled pattern.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IllegalValueException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class is responsible for creating the Regex pattern 
 * from character sequence string.
 * 
 */
public class PatternWrapper
{
    public static final String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/PatternWrapper.java,v 1.1.4.1 2007/10/22 15:46:07 devuser Exp $";

	public PatternWrapper(String patternString)
	{
        setPattern(patternString);
	}

	public String getPatternString()
	{
		return m_charSequenceString;
	}

	public Pattern getPattern()
	{
		return p;
	}

	/**
	 * Can be called again to replace both the stored string and the compiled pattern.
	 */
	public void setPattern(String patternString)
	{
		m_charSequenceString = patternString;

		//escape the regular expression characters 
        //within the character sequence list
		patternString = patternString.replaceAll("\\\\","\\\\\\\\");
		// Backslashes are doubled before the other characters, so the backslashes these lines add
		// are not escaped a second time.
		patternString = patternString.replaceAll("\\$","\\\\\\$");
		patternString = patternString.replaceAll("\\.","\\\\.");
		patternString = patternString.replaceAll("\\-","\\\\-");
		patternString = patternString.replaceAll("\\(","\\\\(");
		patternString = patternString.replaceAll("\\)","\\\\)");
		patternString = patternString.replaceAll("\\?","\\\\?");
		patternString = patternString.replaceAll("\\+","\\\\+");
		patternString = patternString.replaceAll("\\[","\\\\[");
		patternString = patternString.replaceAll("\\]","\\\\]");
		patternString = patternString.replaceAll("\\*","\\\\*");
		patternString = patternString.replaceAll("\\{","\\\\{");
		patternString = patternString.replaceAll("\\}","\\\\}");
		patternString = patternString.replaceAll("\\^","\\\\^");
		patternString = patternString.replaceAll("\\ ","\\\\ ");
		patternString = patternString.replaceAll("\\;","\\\\;");
		patternString = patternString.replaceAll("\\:","\\\\:");
		patternString = patternString.replaceAll("\\,","\\\\,");
	    
		// Example: "a-b" is escaped to "a\-b", giving ".*[a\-b].*". With matches(), this accepts
		// any string containing 'a', '-' or 'b'.
		m_regExString = ".*[" + patternString + "].*";		
		
        try {
            // A compile failure is rethrown as IllegalValueException carrying both the regex and
            // the original character string.
            p = Pattern.compile(m_regExString);
        } catch (PatternSyntaxException pse) {
            IllegalValueException ive =  new IllegalValueException(
                "RegExString", m_regExString,
                "PatternWrapper:setPatternString(): Char sequence evaluated " +
                "to an invalid RegEx pattern", pse);
            ive.addProperty("CharSequenceString", m_charSequenceString);
            throw ive;
        }
	}

    private String m_charSequenceString;
    private String m_regExString;
    private Pattern p;
}
