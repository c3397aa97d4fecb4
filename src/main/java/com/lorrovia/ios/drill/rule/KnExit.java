/*
 * KnRule reporting FIELD_EXIT that also keeps an ordered list of return fields and a required
 * flag, which stays false until setIsRequired is called.
 */
package com.lorrovia.ios.drill.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class KnExit extends KnRule implements ReturnFieldHolder {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnExit.java,v 1.3.2.1.2.2 2009/06/01 04:53:47 userD Exp $";
	
	private boolean isRequired = false;
	
	private List<ReturnField> returnFields;

	public KnExit() {
		super();
		this.returnFields = new ArrayList<ReturnField>();
	}

	public RuleType getType() {
		return RuleType.FIELD_EXIT;
	}
	
	public void addReturnField(ReturnField fld) {
		returnFields.add(fld);
	}
	
	/**
	 * Iterates the live list, so changes made through the iterator alter this rule's return
	 * fields.
	 */
	public ListIterator getReturnFieldIterator() {
		return this.returnFields.listIterator();
	}
	
	/**
	 * Appends in the collection's order. Each element is cast to ReturnField, so any other type
	 * throws ClassCastException.
	 */
	void addReturnFields(Collection flds) {
		Iterator i = flds.iterator();
		while (i.hasNext()) {
			this.addReturnField((ReturnField)i.next());
		}
		
	}
	public void setIsRequired(boolean isRequired){
		this.isRequired = isRequired;
	}

	public boolean isRequired(){
		return this.isRequired;
	}

}
