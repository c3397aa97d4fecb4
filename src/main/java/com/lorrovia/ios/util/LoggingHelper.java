/*
 * Builds aligned text for log output: each map entry becomes one line whose "key = " prefix is
 * left-padded with spaces to 30 characters so the values line up, and a header is right-aligned
 * the same way between two line separators.
 */
package com.lorrovia.ios.util;

import java.util.Map;

public class LoggingHelper {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/LoggingHelper.java,v 1.1.2.2 2007/10/31 21:13:54 devone Exp $";

	public static final String NEWLINE = System.getProperty("line.separator");
	public static final int FIXED_KEY_LEN = 30;

	public static String formatParameterMap(Map<String, String> parameters) {
		if (parameters == null) {
			return null;
		}

		StringBuffer strBuff = new StringBuffer();
		// Entries come out in the map's own iteration order, and a null value is written as the
		// text "null".
		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			String formattedStr = getPaddedString(key + " = ", FIXED_KEY_LEN, ' ', true) + value;
			strBuff.append(formattedStr + NEWLINE);
		}
		return strBuff.toString();
	}

	public static String formatHeader(String header) {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(NEWLINE);
		strBuff.append(getPaddedString(header, FIXED_KEY_LEN, ' ', true));
		strBuff.append(NEWLINE);
		return strBuff.toString();
	}

	public static String getPaddedString(String origStr, int len, char padChar, boolean padLeft) {
		if (origStr == null) {
			return null;
		}

		// A negative length, or one shorter than the text, returns the text untouched, so long
		// keys are never cut; for example, "ab" padded left to length 5 gives "   ab".
		if (len < 0 || len < origStr.length()) {
			return origStr;
		}

		StringBuffer buff = new StringBuffer(origStr);
		if (padLeft) {
			for (int i = len - origStr.length(); i > 0; i--) {
				buff.insert(0, padChar);
			}
		} else {
			for (int i = len - origStr.length(); i > 0; i--) {
				buff.append(padChar);
			}
		}

		return buff.toString();
	}
}
