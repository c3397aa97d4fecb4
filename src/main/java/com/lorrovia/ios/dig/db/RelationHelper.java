/*
 * Groups the requested FieldHelpers that belong to one relation, and finds that relation's key
 * field names from the index its file uses. The three-argument constructor also stamps each helper
 * with positions and splits off count and total fields into their own arrays. It rejects
 * non-numeric total fields and collects the field names. The two-argument constructor only does
 * the key lookup. Three security flags, set after construction, combine into isSecured.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.dig.dict.Relation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// 
//  This class groups the requested fields of one relation and holds the relation's
// key field names, its count and total fields and its security flags.
//
public class RelationHelper {    
    public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/RelationHelper.java,v 1.1.4.1.2.4 2009/06/19 00:07:48 devuser3 Exp $";

	private String relationName;
	private FieldHelper[] fieldHelpers;
	private FieldHelper[] cntHelpers;
	private FieldHelper[] totHelpers;
	private List<FieldHelper> fieldHelperList;
	private Set<String> fieldNameSet = new HashSet<String>();
	private boolean isRelatedFileSecured;
	private boolean isAccessKeySecured;
	private boolean isAccessKeyValueSecured;
	private Relation relation;
	private String[] relKeyFieldNames;
    private Log log = LogFactory.getLog(RelationHelper.class);
    private Set<String> relKeyFieldNameSet;
	
	/**
	 * This constructor builds no count or total arrays, so getCntHelpers and getTotHelpers return
	 * null and getFieldNameSet stays empty for helpers built here.
	 */
	RelationHelper(String relationName, List<FieldHelper> fieldList) {
		this.relationName = relationName;
		
		fieldHelperList = fieldList;
		fieldHelpers = fieldHelperList.toArray(new FieldHelper[fieldHelperList.size()]);
        // Takes the relation from the first helper, so fieldList must hold at least one element or
        // this line throws.
        relation = fieldHelpers[0].getRelation();
        final int indexNbr = relation.getIndexNumber();
        relKeyFieldNames = relation.getFileInfo().getIndex(indexNbr).getFieldNames();
	}
	
	RelationHelper(String relationName, List<FieldHelper> fieldList, int relationIndex) throws DmeException {
		this.relationName = relationName;
		
		fieldHelperList = fieldList;
		fieldHelpers = fieldHelperList.toArray(new FieldHelper[fieldHelperList.size()]);
		relation = fieldHelpers[0].getRelation();
		
		List<FieldHelper> valueList = new ArrayList<FieldHelper>(fieldHelperList);
		List<FieldHelper> cntList = null;
		List<FieldHelper> totList = null;
		
		for (int i = 0; i < fieldHelpers.length; i++) {
			// allRelIndex is the relation's position among all relations and thisRelIndex is the
			// field's position within this one; e.g. the third field of the second relation gets 1
			// and 2.
			fieldHelpers[i].allRelIndex = relationIndex;
			fieldHelpers[i].thisRelIndex = i;
			// Count is tested first, so a field flagged as both count and total goes only to the
			// count list.
			if (fieldHelpers[i].isCnt()) {
				if (cntList == null)
					cntList = new ArrayList<FieldHelper>();
				cntList.add(fieldHelpers[i]);
				// remove cnt fields from value list array
				valueList.remove(fieldHelpers[i]);
			} else if (fieldHelpers[i].isTot()) { 
				if (totList == null)
					totList = new ArrayList<FieldHelper>();
				// A total over a non-numeric field fails the whole construction with
				// INVALID_FIELD_OPTION, naming TOT and the field.
				if (!fieldHelpers[i].isNumeric()) {
					throw new DmeException("INVALID_FIELD_OPTION", new String[] { "TOT", fieldHelpers[i].getFieldName()});
				}
				totList.add(fieldHelpers[i]);
				
			}
			fieldNameSet.add(fieldHelpers[i].getFieldName());
		}
		
		// When no field of a kind is found, the array is empty rather than null, so callers can
		// loop without a null check.
		cntHelpers = cntList != null ?
							cntList.toArray(new FieldHelper[cntList.size()]) :
							new FieldHelper[0];
		totHelpers = totList != null ?
				totList.toArray(new FieldHelper[totList.size()]) :
				new FieldHelper[0];
		
        final int indexNbr = relation.getIndexNumber();
        relKeyFieldNames = relation.getFileInfo().getIndex(indexNbr).getFieldNames();

        if (log.isDebugEnabled()) {
        	for (int i = 0; i < relKeyFieldNames.length; i++)
        		log.debug("relKeyFieldNames[" + i + "] = " + relKeyFieldNames[i]);
        }
    }
	
    Relation getRelation() {
    	return relation;
    }

    String[] getRelKeyFieldNames() {
        return relKeyFieldNames;
    }
    
    /**
     * Builds the set from relKeyFieldNames on the first call and caches it, so later calls return
     * the same set.
     */
    Set<String> getRelKeyFieldNameSet() {
        if (relKeyFieldNameSet == null)
            relKeyFieldNameSet = new HashSet<String>(Arrays.asList(relKeyFieldNames));
        return relKeyFieldNameSet;
    }
    
    String[] getRelFieldNames() {
    	String[] relFldNames = new String[fieldHelpers.length];
    	for (int i = 0; i < fieldHelpers.length; i++) 
    		relFldNames[i] = fieldHelpers[i].getFieldName(); 
    	return relFldNames;
    }
	
	/**
	 * True if any of the three flags set through the setters below is true; all of them start
	 * false.
	 */
	boolean isSecured() {
		return isRelatedFileSecured || isAccessKeySecured || isAccessKeyValueSecured;
	}
    
    void setIsRelatedFileSecured(boolean isRelatedFileSecured) {
    	this.isRelatedFileSecured = isRelatedFileSecured;
    }
    
    void setIsAccessKeySecured(boolean isAccessKeySecured) {
    	this.isAccessKeySecured = isAccessKeySecured;
    }
    
    void setIsAccessKeyValueSecured(boolean isAccessKeyValueSecured) {
    	this.isAccessKeyValueSecured = isAccessKeyValueSecured;
    }
    
    FieldHelper[] getFieldHelpers() {
    	return fieldHelpers;
    }
    
    FieldHelper[] getCntHelpers() {
    	return cntHelpers;
    }
    
    FieldHelper[] getTotHelpers() {
    	return totHelpers;
    } 
    
    Set<String> getFieldNameSet() {
    	return fieldNameSet;
    }
    
    boolean isOneToMany() {
    	return relation.isOneToMany();
    }
}
