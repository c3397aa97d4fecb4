/*
 * RuleKey whose toString prefixes "pa_" to the value; getRawAttribute returns RuleKey's own
 * toString instead.
 */
package com.lorrovia.ios.drill.rule;

public class ProfileAttribute extends RuleKey {
	public ProfileAttribute(String value) {
		super(value);
	}

	public String toString() {
		return "pa_" + this.value;
	}
	
	public String getRawAttribute() {
		return super.toString();
	}
}
