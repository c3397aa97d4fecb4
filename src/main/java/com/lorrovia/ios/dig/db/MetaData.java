/*
 * Holds the description of one query result: the product line, file and index it reads, the
 * requested fields, key field helpers, paging key values, sort order, relation names, language and
 * a set of x-prefixed option flags. It is built with the fields, file and index; classes in the
 * same package fill the rest through package-private setters, and other callers read it through
 * public getters. Arrays are stored and returned as given, so changes made through a returned
 * array show here.
 */
package com.lorrovia.ios.dig.db;

/**
 * Contains functions for retrieving resultset metadata (field names).
 */
public class MetaData {
	
	/** RCS identification string */
	public static final String WhatStr = 
	"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/MetaData.java,v 1.3.2.1.2.2 2009/05/29 07:42:12 jsmith Exp $";

	/**
	 * Requested fields in result order; a field's position here is the index getFieldIndex
	 * returns.
	 */
	private FieldHelper[] fields;
    private FieldHelper[] keyFieldHelpers;
    private String productLine;
    private String fileName;
    private String indexName;
    /**
     * Key values for fetching the reloaded, next and previous pages; each stays null until its
     * setter is called.
     */
    private String[] reloadKeyValues;
    private String[] nextKeyValues;
    private String[] previousKeyValues;
    private String queryString;
    private String[] relationNames;
    /**
     * The x-prefixed flags all start false and change only through their package-private setters.
     */
    private boolean xCols = false;
    private boolean xIda = false;
    private boolean xKeys = false;
    private boolean xNext = false;
    private boolean xRels = false;
    /**
     * Starts true until setUseDelimited changes it.
     */
    private boolean useDelimited = true;
    private boolean isTotalingQuery;
    private String[] sortFields;
    private boolean isSortAsc = true;
    private boolean hasObjectRules;
    private String language = null;
	/**
	 * Left at 0 when never set, which isXCount treats as a count being present.
	 */
	private int xRecordCount;

	MetaData(String productLine, String fileName, FieldHelper[] fields, String indexName) {
        this.fields = fields;
        this.fileName = fileName;
        this.indexName = indexName;
		this.productLine = productLine;
	}
	
	/**
	 * Case-insensitive linear search over requested names; the loop condition stops at the first
	 * match, so with duplicate names the earlier index wins, and -1 means no match.
	 */
	public int getFieldIndex(String fieldName) {
        int fieldIndex = -1;
        for (int i = 0; fieldIndex == -1 && i < fields.length; i++) {
            if (fields[i].getRequestedName().equalsIgnoreCase(fieldName)) {
                fieldIndex = i;
            }
        }
        return fieldIndex;
	}

    public FieldHelper[] getFields() {
        return fields;
    }

	/**
	 * Counts requested fields, not rows.
	 */
	public int getFieldsRequested() {
        return fields.length;
	}

    public String getFileName() {
        return fileName;
    }

    public String getIndexName() {
        return indexName;
    }

    public String[] getNextPageKeyValues() {
        return nextKeyValues;
    }

    void setNextKeyValues(String[] nextKeyValues) {
        this.nextKeyValues = nextKeyValues;
    }

    public String[] getPreviousPageKeyValues() {
        return previousKeyValues;
    }

    void setPreviousKeyValues(String[] previousKeyValues) {
        this.previousKeyValues = previousKeyValues;
    }

	public String getProductLine() {
		return productLine;
	}

    public String getQueryString() {
        return queryString;
    }

    void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String[] getRelationNames() {
        return relationNames;
    }

    void setRelationNames(String[] relationNames) {
        this.relationNames = relationNames;
    }

    public String[] getReloadPageKeyValues() {
        return reloadKeyValues;
    }

    void setReloadKeyValues(String[] reloadKeyValues) {
        this.reloadKeyValues = reloadKeyValues;
    }

    public String[] getSortFields() {
        return sortFields;
    }

    public boolean isSortAsc() {
        return isSortAsc;
    }

    /**
     * Stores the sort field names and direction together, so they are always set as a pair.
     */
    void setSorting(String[] sortFieldNames, boolean isSortAsc) {
        this.sortFields = sortFieldNames;
        this.isSortAsc = isSortAsc;
    }

	public int getXRecordCount() {
		return xRecordCount;
	}
	
	void setXRecordCount(int xRecordCount) {
		this.xRecordCount = xRecordCount;
	}
	
	/**
	 * Any count of zero or more counts as present; only a negative value such as -1 marks no
	 * count.
	 */
	public boolean isXCount() {
		return xRecordCount > -1;
	}
	
	public boolean isXCols() {
		return xCols;
	}

	void setXCols(boolean xCols) {
		this.xCols = xCols;
	}

	public boolean isXIda() {
		return xIda;
	}

	void setXIda(boolean xIda) {
		this.xIda = xIda;
	}

	public boolean isXKeys() {
		return xKeys;
	}

	void setXKeys(boolean xKeys) {
		this.xKeys = xKeys;
	}

	public boolean isXNext() {
		return xNext;
	}

	void setXNext(boolean xNext) {
		this.xNext = xNext;
	}

	public boolean isXRels() {
		return xRels;
	}

	void setXRels(boolean xRels) {
		this.xRels = xRels;
	}

	public boolean useDelimited() {
		return useDelimited;
	}

	void setUseDelimited(boolean useDelimited) {
		this.useDelimited = useDelimited;
	}
    
    public boolean isTotalingQuery() {
        return isTotalingQuery;
    }
    
    void setTotalingQuery( boolean totalingQuery ) {
        this.isTotalingQuery = totalingQuery;
    }

    public String getLanguage() {
        return language;
    }

    void setLanguage(String language) {
        this.language = language;
    }

    void setKeyFieldHelpers(FieldHelper[] keyFieldHelpers) {
    	this.keyFieldHelpers = keyFieldHelpers;
    }

    public FieldHelper[] getKeyFieldHelpers() {
    	return keyFieldHelpers;
    }

    void setHasObjectRules(boolean hasObjectRules) {
    	this.hasObjectRules = hasObjectRules;
    }

    public boolean hasObjectRules() {
    	return hasObjectRules;
    }

}
