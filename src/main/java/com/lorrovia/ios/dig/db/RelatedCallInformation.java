/*
 * Holds the parameters for a follow-up call that fetches related information. The constructor
 * fixes the data area, file, field names, index name and primary begin keys. Package-level setters
 * later fill in the begin keys, key values, max count and two flags. Callers outside the package
 * can only read these values back through the public getters.
 */
package com.lorrovia.ios.dig.db;

// An instance of this class holds the parameters needed for the next
// call for related information.

public class RelatedCallInformation {
    public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/RelatedCallInformation.java,v 1.1.4.1.2.1 2009/05/29 07:42:12 devuser3 Exp $";

    private boolean    hasRelatedNext;
    private boolean	hasObjectRules;
    private String[]  beginKeyValues;
    private String[]  fieldNames;
    private String     fileName;
    private String     indexName;
    private String[]  keyValues;
    private String[]  primaryBeginKeyValues;
    private String     productLine;
    /**
     * Stays -1 until setMax is called.
     */
    private int        max = -1;

    RelatedCallInformation(String dataArea, String fileName, String[] fieldNames, 
       String indexName, String[] primaryBeginKeyValues) {

       // The dataArea argument is stored as the product line, so getProductLine returns whatever
       // was passed as dataArea.
       this.productLine = dataArea;
       this.fieldNames = fieldNames;
       this.fileName = fileName;
       this.indexName = indexName;
       this.primaryBeginKeyValues = primaryBeginKeyValues;
    } 

    public String[] getBeginKeyValues() {
       return beginKeyValues;
    }

    /**
     * These setters are package-private, so only code in this package can change the values after
     * construction; the arrays are stored by reference.
     */
    void setBeginKeyValues(String[] beginKeyValues) {
       this.beginKeyValues = beginKeyValues;
    }
    void setKeyValues(String[] keyValues) {
       this.keyValues = keyValues;
    }
    void setMax(int max) {
       this.max = max;
    }

    public String[] getFieldNames() {
       return fieldNames;
    }

    public String getFileName() {
       return fileName;
    }

    public String getIndexName() {
       return indexName;
    }

    public String[] getKeyValues() {
       return keyValues;
    }

    public int getMax() {
       return max;
    }

    public String getProductLine() {
       return productLine;
    }
    
    void setHasObjectRules(boolean hasObjectRules) {
    	this.hasObjectRules = hasObjectRules;
    }
    
    public boolean hasObjectRules() {
    	return hasObjectRules;
    }
    
    void setHasRelatedNext(boolean hasRelatedNext) {
    	this.hasRelatedNext = hasRelatedNext;
    }
    
    public boolean hasRelatedNext() {
    	return hasRelatedNext;
    }

    public String[] getPrimaryBeginKeyValues()
    {
        return primaryBeginKeyValues;
    }

}
