package com.lorrovia.ios.dig.db;

import com.lorrovia.ios.dig.XmlDmeFormat;

import java.util.ArrayList;
import java.util.List;

// The returned records are held directly in this subclass of ArrayList<Record>

public class RecordSet extends ArrayList<Record> {
    public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/RecordSet.java,v 1.3.2.1.2.5 2008/01/04 19:15:36 devuser2 Exp $";
    
    /**
     * Must be non-null for getFieldIndex and the page-key getters.
     */
    private MetaData metaData;
    
    /**
     * A null list gives an empty set. The elements are added to this list, so later changes to the
     * passed list do not affect it.
     */
    RecordSet(List records, MetaData metaData) {
    	this.metaData = metaData;
    	
    	if (records != null)
    		this.addAll(records);
    }
    
    /**
     * Return the index of the specified field name
     * 
     * @return Integer, the index of the specified field
     */
    public int getFieldIndex(String fieldName) {
    	return metaData.getFieldIndex(fieldName);
    }
    
    /**
     * Returns the key values needed to back up one page
     * 
     * @return String[], the key values used to backup one page
     */
    public String[] getPrevPageKeys() {
        // Page keys come from the metadata, not from the records held in this list.
        return metaData.getPreviousPageKeyValues();
    }

    /**
     * Returns the key values needed to move forward one page
     * 
     * @return String[], the key values used to move forward one page
     */
    public String[] getNextPageKeys() {
        return metaData.getNextPageKeyValues();
    }
    
    /**
     * Returns the meta data about this request
     * 
     * @return MetaData, data about this record set
     */
    public MetaData getMetaData() {
    	return metaData;
    }
    
    /**
     * Returns the RecordSet in XML format
     * 
     * @return String, the XML formatted RecordSet
     */
    public String toXmlString() {
		// Builds the full XML each call.
		return XmlDmeFormat.indent(new XmlDmeFormat().format(this));
	}
    
    /*
     * This returns the RecordSet in XML format 
     * 
     * @return String, the XML formatted RecordSet
     * @see java.lang.Object#toString()
     */
    public String toString() {
    	// toString formats the whole set as XML, so logging a large set is as costly as
    	// toXmlString.
    	return this.toXmlString();
    }
    
}
