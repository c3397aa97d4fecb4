package com.lorrovia.ios.dig.db;

import com.lorrovia.rdtech.type.SizedString;
import com.lorrovia.rdtech.util.Translate;

import java.util.Comparator;

// This is the comparator that is used for sorting Record objects.  This class is
// given a list of 2-element integer arrays.  Each integer array contains
// the following information:
// 1)  index of sort field in the record's values
// 2)  index into multi-valued field's array (-1 for all occurrences)
//
// Two Record objects are compared just as strings would be (lexicographically).

public class RecordComparator implements Comparator {
    public static final String WhatStr="@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/RecordComparator.java,v 1.1.4.1 2006/12/19 18:29:55 devuser1 Exp $";

    private int[][]   sortFieldIndexes;
    private boolean  ascending;

    RecordComparator(int[][] sortFieldIndexes, boolean ascending) {
       this.sortFieldIndexes = sortFieldIndexes;
       this.ascending = ascending;
    }

    /**
     * Sort fields are tried in order; a later field is only used while all earlier ones compare
     * equal. Both objects must be ValueRecord.
     */
    public int compare(Object o1, Object o2) {
       int cmp = 0;
       Object[] values1; // holds value(s) for 1st sort field
       Object[] values2; // holds value(s) for 2nd sort field

       for (int i=0; i<sortFieldIndexes.length; i++) {
          if (cmp == 0) {
	     values1 = ((ValueRecord)o1).getValues()[sortFieldIndexes[i][0]];   
	     values2 = ((ValueRecord)o2).getValues()[sortFieldIndexes[i][0]];
	     if (sortFieldIndexes[i][1] == -1) {      // sort on all occurrences
	        // Only occurrences both records have are compared; if they all match, the length check
	        // below breaks the tie, so {"A"} sorts before {"A","B"}.
	        int occCount = Math.min(values1.length, values2.length);
	        for (int j=0; j<occCount && cmp == 0; j++) {
		   Object o = values1[j];
		   // Make sure all character data is sorted in EBCDIC order on OS/400
		   if(Translate.OS400 && (o instanceof String || o instanceof SizedString))
		   {
		       // On OS/400 both values are converted to EBCDIC before compareTo, so character data
		       // sorts in EBCDIC order.
		       String v1 = Translate.toEbcdic(o.toString());
		       String v2 = Translate.toEbcdic(values2[j].toString());
		       cmp = v1.compareTo(v2);
		   } else 	        	
	              cmp = ((Comparable)o).compareTo(values2[j]);
	        }
	     } else {   // sort on one occurrence
		// Both records must hold at least sortFieldIndexes[i][1]+1 occurrences of this field.
		Object o = values1[sortFieldIndexes[i][1]];
		// Make sure all character data is sorted in EBCDIC order on OS/400
		if(Translate.OS400 && (o instanceof String || o instanceof SizedString))
		{
		   String v1 = Translate.toEbcdic(o.toString());
		   String v2 = Translate.toEbcdic(values2[sortFieldIndexes[i][1]].toString());
		   cmp = v1.compareTo(v2);
		} else	
	           cmp = ((Comparable) o).compareTo(values2[sortFieldIndexes[i][1]]);
	     }
	     if (cmp == 0) {
	        // Runs for both branches, so records whose compared occurrences are equal are still
	        // ordered by occurrence count.
	        cmp = values1.length - values2.length;
	     }
          }
       }
       if (!ascending) {
          // Descending order negates the combined result of all sort fields.
          cmp = 0 - cmp;
       }
       return cmp;
    }
}
