package com.lorrovia.ios.dig.db;

import java.util.HashMap;
import java.util.Map;

public class ValueRecord {
    
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/ValueRecord.java,v 1.1.4.1.2.2 2007/01/11 18:01:55 devuser3 Exp $";
	
    
    private Object[][] values;
    private Object[] keyValues;
    private Map<String, RelatedRecordList> relRecSets;
    

    /**
     * Returns the held array itself, so changes made by callers affect this record.
     */
    Object[][] getValues() {
    // get returned value records    
		return this.values;
    }
    
    Object[] getKeyValues() {
    // get returned key values    
		return this.keyValues;
    }
    
    void setValues(Object[][] values) {
    // set returned value records
    	this.values = values;
    }

	void setKeyValues(Object[] keyValues) {
		this.keyValues = keyValues;
	}
	
    /**
     * The map is created on first use. Adding the same relation name again replaces the earlier
     * set.
     */
    void addRelRecSet(String relationName, RelatedRecordList relRecSet) {
    // add RelatedRecordSet object
    	if (this.relRecSets == null) {
            this.relRecSets = new HashMap<String, RelatedRecordList>();
    	}
    	this.relRecSets.put(relationName, relRecSet);
    	
    }
    
    
    
    /**
     * Reports whether the name is present, even if the stored set is null.
     */
    boolean hasRelatedRecordSet(String relationName) {
    // determine if this ValueRecord has a RelatedRecordSet object for
    // the named relationship
    	if(this.relRecSets == null) {
    		return false;
    	}
    	return this.relRecSets.containsKey(relationName);
    }

    
    RelatedRecordList getRelatedRecordSet(String relationName) {
    // return RelatedRecordSet object for the named relationship
    	if(this.relRecSets == null) {
    		return null;
    	}
    	return relRecSets.get(relationName);
    }    
    
    
    /**
     * May return null when no related record set was ever added.
     */
    Map getRelatedRecords() {
    	return this.relRecSets;
    }
    
    
}
