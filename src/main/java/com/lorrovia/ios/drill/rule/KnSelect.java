/*
 * View rule reporting SELECT. It adds an ordered list of return fields and a key find field name
 * to the display and find fields of KnViewAbstract.
 */
package com.lorrovia.ios.drill.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class KnSelect extends KnViewAbstract implements ReturnFieldHolder {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnSelect.java,v 1.3.2.1.2.3 2007/05/01 20:15:48 userE Exp $";
	
	private String keyFindField;
	
	private List<ReturnField> returnFields;
	
	public KnSelect() {
		super();
		this.returnFields = new ArrayList<ReturnField>();
	}
	
	/**
	 * Builds a new return field list, so appending to the copy leaves the original alone. The
	 * ReturnField objects themselves are shared, so changes to their public fields show in both.
	 */
	private KnSelect(KnSelect original) {
		super(original);
		returnFields = new ArrayList<ReturnField>(original.returnFields);
		this.setKeyFindField(original.getKeyFindField());
	}
	
	public KnSelect copy() {
		return new KnSelect(this);
	}
	
	public void setKeyFindField(String keyFindField) {
		this.keyFindField = keyFindField;
	}
	
	public String getKeyFindField() {
		return this.keyFindField;
	}
	
	public RuleType getType() {
		return RuleType.SELECT;
	}
	
	public void addReturnField(ReturnField fld) {
		returnFields.add(fld);
	}
	
	public ListIterator getReturnFieldIterator() {
		return returnFields.listIterator();
	}

	/**
	 * Returns a fresh array snapshot of the return fields.
	 */
	public ReturnField[] getReturnFields() {
		return returnFields.toArray(new ReturnField[returnFields.size()]);
	}

	/**
	 * Appends in the collection's order.
	 */
	void addReturnFields(Collection<ReturnField> flds) {
            returnFields.addAll(flds);
		
	}
	
}
