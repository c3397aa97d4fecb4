/*
 * Drill rule reporting OBJVIEW. It keeps ordered display and find field lists, a list of filter
 * condition strings, and a public relation name and related file name. Unlike KnViewAbstract it
 * extends DrillRule directly, so it has no triggers, keys or index name. copy() uses a private
 * constructor that gives the copy its own three lists but shares the DrillField objects, so edits
 * to a field's public members show in both.
 */
package com.lorrovia.ios.drill.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class ObjView extends DrillRule implements DrillFieldHolder {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/ObjView.java,v 1.3.2.1.2.2 2007/01/11 18:01:57 userC Exp $";
	
	private List<DrillField> displayFields;
	private List<DrillField> findFields;
	private List<String> filterConditions;
	public String relationName;
	public String relatedFileName;
	
	public ObjView() {
		super();
		this.displayFields = new ArrayList<DrillField>();
		this.findFields = new ArrayList<DrillField>();
		this.filterConditions = new ArrayList<String>();
	}

	private ObjView(ObjView original) {
		super(original);
		this.displayFields = new ArrayList<DrillField>(original.displayFields);
		this.findFields = new ArrayList<DrillField>(original.findFields);
		this.filterConditions = new ArrayList<String>(original.filterConditions);
		this.relationName = original.relationName;
		this.relatedFileName = original.relatedFileName;
	}

	public ObjView copy() {
		return new ObjView(this);
	}

	public RuleType getType() {
		return RuleType.OBJVIEW;
	}
	
	/**
	 * Left empty, because this rule keeps its display fields as one flat list rather than lines.
	 */
	public void addDisplayLine() {
		// NOT Implemented in an OBJVIEW
	}
	
	public ListIterator getDisplayFieldIterator() {
		return this.displayFields.listIterator();
	}
	
	public DrillField[] getDisplayFields() {
		return displayFields.toArray(new DrillField[displayFields.size()]);
	}
	
	public void addFindField(DrillField fld) {
		this.findFields.add(fld);
	}
	
	public DrillField[] getFindFields() {
		return this.findFields.toArray(new DrillField[findFields.size()]);
	}
	
	public ListIterator getFindFieldIterator() {
		return findFields.listIterator();
	}
	
	public boolean hasFindFields() {
		return (this.findFields.size() > 0); 
	}
	
	/**
	 * Live iterator over the filter conditions; changes made through it alter this rule.
	 */
	public ListIterator getFilterIterator() {
		return filterConditions.listIterator();
    }
	public String[] getFilterConditions() {
		return filterConditions.toArray(new String[filterConditions.size()]);
	}
		
	public boolean hasFilterConditions() {
		return (filterConditions.size() > 0);
	}
	
	void addDisplayFields(Collection<DrillField> flds) {
		displayFields.addAll(flds);
	}

	public void addDisplayField(DrillField fld) {
            displayFields.add(fld);
	}
	
	void addFilterConditions(Collection<String> filters) {
		filterConditions.addAll(filters);
	}
	public void addFilterCondition(String condition) {
		filterConditions.add(condition);
	}
	
	/**
	 * Add the "findFields" from a Collection of <code>DrillFields</code>.
	 * @param findFields
	 */
	public void addFindFields(Collection<DrillField> findFields) {
		// Public, unlike the package-private bulk adders for display fields and filter conditions;
		// appends in the collection's order.
		this.findFields.addAll(findFields);

	}
	
	/**
	 * Set the display fields object from a List.
	 * @param list
	 */
	public void setDisplayFieldsFromList(List<DrillField> list) {
		// Stores the given list itself, so later additions through this rule change the caller's
		// list and the reverse. The same holds for setFindFieldsFromList.
		this.displayFields = list;
	}

	/**
	 * Set the find fields object from a List.
	 * @param list
	 */
	public void setFindFieldsFromList(List<DrillField> list) {
		this.findFields = list;
	}

}
