/*
 * Carries one result row as per-field value arrays, its key values and its related-record lists by
 * relation name, or, through the second constructor, the end dates, counters and tracker of a
 * totaling query; fields of the other kind stay null.
 */
package com.lorrovia.ios.dig.db;

import java.util.Map;

/**
 * Container for a record (row): its field values, key values and related
 * records, or the totaling data of a totaling query.
 */
public class Record {
	
	/** RCS identification string */
	public static final String WhatStr = 
	"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/Record.java,v 1.3.2.1.2.1 2007/10/22 15:46:23 mjones Exp $";

	/**
	 * One array per field, since a field can hold several values; getFieldValue reads only the
	 * first.
	 */
	private String[][] values;
    private Map relatedRecords;
    private int[] totalingEndDates;
    private Object[][] totalTracker;
    private int[] recordCounter;
    private String[] keyValues;

    Record(String[][] vals, String[] keyVals, Map relatedRecords) {
        values = vals;
        keyValues = keyVals;
        this.relatedRecords = relatedRecords;

    }

    Record( int[] totalingEndDates, int[] recordCounter, Object[][] totalTracker ) {
        this.totalingEndDates = totalingEndDates;
        this.totalTracker = totalTracker;
        this.recordCounter = recordCounter;
    }

    /**
     * Returns the first value of the field, or null when fieldNum is at or beyond the field count.
     */
    public String getFieldValue(int fieldNum) {
        
        if (fieldNum >= values.length)
            return null;
        else
            return values[fieldNum][0].toString();
        
    }

    public String[][] getValues() {
        return values;
    }

    public String[] getFieldValues(int fieldIndex) {
        return values[fieldIndex];
    }
    
    public String[] getKeyValues() {
        return keyValues;
    }

    /**
     * Null when no map was given or the relation name has no entry.
     */
    public RelatedRecordList getRelatedRecords(String relationName) {
        if (relatedRecords == null) {
            return null;
        } else {
            return (RelatedRecordList) relatedRecords.get(relationName);
        }
    }
    
    public int[] getTotalingEndDates() {
        return totalingEndDates;
    }
    
    public Object[][] getTotalTracker() {
        return totalTracker;
    }
    
    public int[] getRecordCounter() {
        return recordCounter;
    }
}
