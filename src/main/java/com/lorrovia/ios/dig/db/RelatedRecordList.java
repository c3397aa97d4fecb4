package com.lorrovia.ios.dig.db;

import java.util.ArrayList;
import java.util.List;

// The caller is returned the result of a related or object rule request in the form of extension
// of ArrayList<RelatedRecord> by this class.

public class RelatedRecordList extends ArrayList<RelatedRecord>  {
    public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/RelatedRecordList.java,v 1.1.4.1.2.1 2007/01/10 23:06:59 devuser4 Exp $";

    /**
     * Null until setFirstRecordValues is called.
     */
    private Object[][] firstRecordValues;

    void addRelatedRecord(RelatedRecord relatedRecord)
    {
        add(relatedRecord);
    }

    public List getRecords() {
       // Returns this list itself, so changes made through it change this list.
       return this;
    }

    /**
     * Null until setRelCallInfo is called.
     */
    private RelatedCallInformation  relCallInfo;

    public RelatedCallInformation getRelatedCallInformation()
    {
        return relCallInfo;
    }

    public void setRelCallInfo(RelatedCallInformation relCallInfo)
    {
       this.relCallInfo = relCallInfo;
    }

    public Object[][] getFirstRecordValues()
    {
       return this.firstRecordValues;
    }

    void setFirstRecordValues(Object[][] firstRecordValues)
    {
       this.firstRecordValues = firstRecordValues;
    }    

}
