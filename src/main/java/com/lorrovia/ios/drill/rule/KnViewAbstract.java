/*
 * Shared base for view-type KnRules. It holds ordered display and find field lists and an optional
 * search repository id whose presence is tracked by a flag. Fields are appended one at a time or
 * in bulk, read back as array snapshots or live iterators, or replaced wholesale by the
 * set...FromList methods. The copy constructor gives the copy its own lists, so later additions
 * stay separate.
 */
package com.lorrovia.ios.drill.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public abstract class KnViewAbstract extends KnRule implements DrillFieldHolder {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnViewAbstract.java,v 1.3.2.1.2.3 2007/10/30 19:51:33 userE Exp $";

	private List<DrillField> displayFields;
	private List<DrillField> findFields;
	private String m_searchRepositoryId;
	private boolean m_useSearchRepository = false;
	
	public KnViewAbstract() {
		super();
		displayFields = new ArrayList<DrillField>();
		findFields = new ArrayList<DrillField>();
	}
	
	/**
	 * The repository id is copied only when the original's flag is set; copying it through the
	 * setter also turns the copy's flag on.
	 */
	protected KnViewAbstract(KnViewAbstract original) {
		super(original);
		this.displayFields = new ArrayList<DrillField>(original.displayFields);
		this.findFields = new ArrayList<DrillField>(original.findFields);
		if(original.useSearchRepository()){
			this.setSearchRepositoryId(original.getSearchRepositoryId());
		}
	}
	
    public void addDisplayField(DrillField fld) {
    	displayFields.add(fld);
    }
    
    /**
     * Left empty, so calling it has no effect on a view rule.
     */
    public void addDisplayLine() {
		// This is not implemented in this class.
    }
    
    public DrillField[] getDisplayFields() {
		return displayFields.toArray(new DrillField[displayFields.size()]);
	}
    
    public ListIterator getDisplayFieldIterator() {
    	return this.displayFields.listIterator();
    }
    
    public void addFindField(DrillField fld) {
    	findFields.add(fld);
    }
    
	public DrillField[] getFindFields() {
		return findFields.toArray(new DrillField[findFields.size()]);
	}

	public ListIterator getFindFieldIterator() {
		return this.findFields.listIterator();
	}
	
	public boolean hasFindFields() {
		return (findFields.size() > 0);
	}
	
	void addDisplayFields(Collection<DrillField> flds) {
		displayFields.addAll(flds);
	}

	void addFindFields(Collection<DrillField> flds) {
		findFields.addAll(flds);
	}

	/**
	 * Set the display fields object.
	 * @param list
	 */
	public void setDisplayFieldsFromList(List<DrillField> list) {
		// Keeps the caller's list itself, not a copy. Later addDisplayField calls add into that
		// list, and the caller's own changes show here.
		this.displayFields = list;
	}
	
	/**
	 * Set the find fields object.
	 * @param list
	 */
	public void setFindFieldsFromList(List<DrillField> list) {
		this.findFields = list;
	}
	
	/**
	 * Any call, even with null, marks the repository as in use.
	 */
	public void setSearchRepositoryId(String id) {
		m_searchRepositoryId = id;
		m_useSearchRepository = true;
	}
	
	public boolean useSearchRepository() {
		return m_useSearchRepository;
	}
	
	public String getSearchRepositoryId() {
		return m_searchRepositoryId;
	}
	
	
	
}
