package com.lorrovia.ios.dig.db;

// This class represents the related information (does not include primary) as a
// two-dimensional array of values.  It is the responsibility of the
// caller to associate the related information with the record that owns it.

public class RelatedRecord {
    public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/RelatedRecord.java,v 1.1.6.1.2.1 2007/01/10 23:07:39 devuser4 Exp $";

    private String[][] values;

    /**
     * The array is kept as given and getValues returns the same reference, so callers share it.
     */
    RelatedRecord(String[][] values) {
       this.values = values;
    }

    public String[][] getValues() {
       return values;
    }
}
