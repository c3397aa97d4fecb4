/*
 * Splits a filter string at its first '=' into a field name and a value. A trailing asterisk on
 * the value is stripped and recorded as a prefix-match flag. The operator is never set by parsing.
 */
package com.lorrovia.ios.drill.rmdriller;

import com.lorrovia.ios.common.impl.IllegalFilterException;

public class SimpleDrillFilter {
	
	private String m_fldname = null;
	private String m_op      = null;
	private String m_value   = null;
	private boolean m_startsWith = false;
	
	public SimpleDrillFilter(String filterExpression) {
		// This is a simple filter with just an '=' sign between 1 field and one value.
		int opPtr = filterExpression.indexOf("=");
		// "a=b=c" yields field "a" and value "b=c", with no trimming; a string with no '=' throws
		// IllegalFilterException.
		if (opPtr != -1) {
			m_fldname   = filterExpression.substring(0, opPtr);
			m_value     = filterExpression.substring(opPtr+1);
			// "code=AB*" gives value "AB" with the flag set, and a bare "*" gives an empty value.
			if (m_value.endsWith("*")) {
				m_startsWith = true;
				m_value = m_value.substring(0, m_value.length()-1);
			}
		} else {
			throw new IllegalFilterException(filterExpression, "SimpleDrillFilter:SimpleDrillFilter: invalid or missing operator in filter");
		}
	}
	public void setFldname(String fldname) {
		m_fldname = fldname;
	}
	public void setOp(String op) {
		m_op = op;
	}
	public void setValue(String value) {
		m_value = value;
	}
	public String getFldname() {
		return m_fldname;
	}
	public String getOp() {
		return m_op;
	}
	public String getValue() {
		return m_value;
	}
	public boolean getStartsWith() {
		return m_startsWith;
	}

}
