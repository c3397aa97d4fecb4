package com.lorrovia.ios.drill.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * Window rule whose display fields are grouped into lines. Find fields are ignored, and the flat
 * display array is always empty.
 */
public class ObjWin extends DrillRule implements DrillFieldHolder {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/ObjWin.java,v 1.3.2.1.2.2 2007/01/11 18:01:57 userC Exp $;";
	
	private ArrayList<ArrayList<DrillField>> displayLines = null;
	private ArrayList<DrillField> currentLine;
        
	public ObjWin() {
		super();
		displayLines = new ArrayList<ArrayList<DrillField>>();
		
	}
        
	/**
	 * Only the outer list is copied, so each line is shared with the original. currentLine starts
	 * null, so the copy needs addDisplayLine before addDisplayField.
	 */
	private ObjWin(ObjWin original) {
		super(original);
		this.displayLines = new ArrayList<ArrayList<DrillField>>(original.displayLines);
	}
        
	public ObjWin copy() {
		return new ObjWin(this);
	}
	
	public RuleType getType() {
		return RuleType.OBJWIN;
	}
		
	public void addDisplayLine() {
		currentLine = new ArrayList<DrillField>();
		displayLines.add(currentLine);
	}

        /**
         * Same effect as addDisplayLine. The line stays empty unless fields are added before the
         * next line starts.
         */
        public void addBlankLine() {
		currentLine = new ArrayList<DrillField>();
		displayLines.add(currentLine);
	}
        
	/**
	 * currentLine is null until addDisplayLine or addBlankLine runs. Calling this before then
	 * throws NullPointerException.
	 */
	public void addDisplayField(DrillField fld) {
		// fields are added to the line started by the last addDisplayLine
		currentLine.add(fld);
	}
	
	/**
	 * Iterates over the display lines, each a list of <code>DrillField</code>s.
	 * @return
	 */
	public ListIterator getDisplayFieldIterator() {
		return this.displayLines.listIterator();
	}
	
	public DrillField[] getDisplayFields() {
		return new DrillField[0];
	}
	
	public boolean hasDisplayLines() {
		return (this.displayLines.size() > 0);
	}

	/**
	 * Add the display lines from a Collection of 
	 * DrillField lists (two dimensional object).
	 * @param lines
	 */
	void addDisplayLines(Collection<ArrayList<DrillField>> lines) {
		// Null is ignored. The given lines are added as they are, not copied.
		if (lines != null) {
			displayLines.addAll(lines);
		}
	}
	
	/**
	 * Not implemented.
	 */
	public void addFindField(DrillField fld) {
	}
	
	/**
	 * Not implemented.
	 */
	public DrillField[] getFindFields(){
		return new DrillField[0];
	}	

	/**
	 * Not implemented.
	 */
	public ListIterator getFindFieldIterator() {
		// Returns null rather than an empty iterator.
		return null;
	}
	/**
	 * always return FALSE.
	 */
	public boolean hasFindFields() {
		return false;
	}
	/**
	 * Not implemented in this class.  
	 */
	public void setDisplayFieldsFromList(List list) {
	}
	public void setFindFieldsFromList(List list) {
	}
	
}
