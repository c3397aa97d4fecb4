package com.lorrovia.ios.drill.rule;

import java.util.List;
import java.util.ListIterator;

/**
 * Interface DrillFieldHolder contains methods required for adding
 * and retrieving "displayField's and find fields.  This interface
 * is implemented by ObjWin, ObjView and KnViewAbstract.
 * 
 */
public interface DrillFieldHolder {
	/**
	 * Implementations differ. ObjWin keeps display fields in lines, returns empty arrays, ignores
	 * find fields and returns a null find-field iterator.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/DrillFieldHolder.java,v 1.3.2.1.2.1 2007/01/10 23:18:13 userC Exp $";
	/**
	 * Add a <code>DrillField</code> object to the "displayFields" object.
	 * @param fld
	 */
	public void addDisplayField(DrillField fld);
	/**
	 * Add a <code>DrillField</code> object to the "findfields" object.
	 * @param fld
	 */
	public void addFindField(DrillField fld);
	/**
	 * Retrieve a <code>ListIterator</code> object for the "displayFields"
	 * object.
	 * @return
	 */
	public ListIterator getDisplayFieldIterator();
	/**
	 * Retrieve a <code>ListIterator</code> object for the "findFields"
	 * object.
	 * @return
	 */
	public ListIterator getFindFieldIterator();

	/**
	 * Retrieve a array of <code>DrillField</code> objects that represent
	 * the find fields for the drill rule.
	 * @return the find fields
	 */
	public DrillField[] getFindFields();
	/**
	 * Retrieve a array of <code>DrillField</code> objects that represent
	 * the display fields for the drill rule.
	 * @return the display fields
	 */
	public DrillField[] getDisplayFields();
	/**
	 * Set the display fields object.
	 * @param list contains <code>DrillField</code>s
	 */
	public void setDisplayFieldsFromList(List<DrillField> list);
	/**
	 * Set the find fields object.
	 * @param list contains <code>DrillField</code>s
	 */
	public void setFindFieldsFromList(List<DrillField> list);
	/**
	 * Determine whether the rule contains find fields.
	 * @return whether the rule contains find fields
	 */
	public boolean hasFindFields();
	
	/**
	 * Starts a new display line. In ObjWin later addDisplayField calls go onto it; ObjView and
	 * KnViewAbstract do nothing.
	 */
	public void addDisplayLine();
}
