/*
 * Base for every drill rule type. It holds a public file name, id and title plus an ordered list
 * of validity condition strings, and subclasses supply getType.
 */
package com.lorrovia.ios.drill.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public abstract class DrillRule {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/DrillRule.java,v 1.3.2.1.2.3 2009/06/24 21:08:56 userA Exp $";
	public String fileName;
	public String id;
	public String title;
	private List<String> validity;
	
	public DrillRule() {
		validity = new ArrayList<String>();
	}
	
	/**
	 * Copies the validity list into a new list, so conditions added to the copy do not reach the
	 * original.
	 */
	protected DrillRule(DrillRule original) {
		this.validity = new ArrayList<String>(original.validity);
		this.fileName = original.fileName;
		this.id = original.id;
		this.title = original.title;
	}
	
	public abstract RuleType getType();

	public void addValidityCondition(String condition) {
		validity.add(condition);
	}
	
	/**
	 * The iterator walks the live list, so an add or remove made through it changes this rule.
	 */
	public ListIterator<String> getValidityIterator() {
		return validity.listIterator();
	}
	
	public String[] getValidityConditions() {
		return validity.toArray(new String[validity.size()]);
	}
	
	public boolean hasValidityConditions() {
		return (validity.size() > 0);
	}
	
	void addValidityConditions(Collection<String> cnds) {
		// add conditions in the order of the collection
		for (String i : cnds) {
			addValidityCondition(i);
		}
    }

}
