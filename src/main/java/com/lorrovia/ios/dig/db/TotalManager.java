/*
 * Splits records into consecutive date periods that end at a given date, and sums or averages each
 * requested field per period. The constructor reads the total type and period from the request,
 * uppercases them and falls back to SUM and DAILY. getPeriodStart then derives the range start,
 * the period count and the period end dates that getTotalFilter and getTotalingRecords both rely
 * on. getTotalingRecords buckets the date-ordered records, adds their values, averages if asked,
 * formats each total and wraps everything in one Record.
 */
package com.lorrovia.ios.dig.db;

import com.lorrovia.rdtech.db.api.DBUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TotalManager {

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/db/Attic/TotalManager.java,v 1.1.4.1.2.2 2008/11/04 02:02:44 devuser2 Exp $";
	
    String totalType = "SUM";        // SUM, AVERAGE
    String totalPeriod = "DAILY";     // DAILY,WEEKLY,MONTHLY,QUARTERLY,YEARLY
    /**
     * Given as yyyyMM or yyyyMMdd; getPeriodStart reads the first four characters as the year and
     * the next two as the month.
     */
    String totalPeriodEnd; 
    String totalPeriodStart;         // derived from totalPeriod and totalPeriodEnd
    String totalDateFieldName;
    /**
     * Stays -1 when the period name matches none of the five known periods; otherwise
     * getPeriodStart sets it from the PERIODS_FOR constants.
     */
    int totalingPeriods = -1;
    /**
     * Ascending yyyyMMdd ints, one per period; the last lands back on the range end date.
     */
    int totalingEndDates[];
    
    /**
     * The range reaches that many units back from the end, e.g. five years for YEARLY and twelve
     * quarters, or 36 months, for QUARTERLY.
     */
    private static final int PERIODS_FOR_YEARLY    = 5;  
    private static final int PERIODS_FOR_QUARTERLY = 12;
    private static final int PERIODS_FOR_MONTHLY   = 13;
    private static final int PERIODS_FOR_WEEKLY    = 13;
    private static final int PERIODS_FOR_DAILY     = 7;
    
    private Log log = LogFactory.getLog(TotalManager.class);


	/**
	 * Reads the totaling type and period from the request and computes
	 *  the start of the totaling period and the period end dates
	 */
    TotalManager(DmeRequest dmeRequest, String totalPeriodEnd, String totalDateFieldName) throws DmeException {
	
    	this.totalPeriodEnd = totalPeriodEnd;
    	this.totalDateFieldName = totalDateFieldName;
    	
    	String temp = dmeRequest.getTotalType();
        // A missing type keeps SUM; uppercasing lets the AVERAGE check in getTotalingRecords match
        // any case.
        this.totalType = temp!=null ? temp.toUpperCase() : totalType;
    	
        temp = dmeRequest.getTotalPeriod();
        this.totalPeriod = temp!=null ? temp.toUpperCase():totalPeriod;
 
        // Runs after both the end and the period are set because it reads them, and it fills
        // totalingPeriods and totalingEndDates as a side effect.
        this.totalPeriodStart = getPeriodStart();
    	
    	if(log.isDebugEnabled()) {
    		log.debug("totalPeriodEnd = "+totalPeriodEnd);
    		log.debug("totalDateFieldName = "+totalDateFieldName);
    		log.debug("totalType = "+totalType);
    		log.debug("totalPeriod = "+totalPeriod);
    		log.debug("totalPeriodStart = "+totalPeriodStart);
    		
    		log.debug("totalingPeriods = "+totalingPeriods);
    	}
    }

    /**
     * generates the period end date filter
     * 
     * @return filter for date criteria
     */
    String getTotalFilter() {
    	// Yields "F<=E&F>S" for date field F, end E and start S, so the end is included and the
    	// start excluded, matching the first period's lower bound.
    	return this.totalDateFieldName+"<="+this.totalPeriodEnd+"&"+this.totalDateFieldName+">"+this.totalPeriodStart;
    }

    /**
     * Returns a month string that is correct for comparison purposes
     * 
     * @param month zero-based Calendar month
     * @return two-digit one-based month
     */
    private String getMonthString(int month){
    	// Converts a zero-based Calendar month to two digits: 8 becomes "09" and 9 becomes "10".
    	if(month<9){
    		return "0"+(month+1);
    	}
    	return ""+(month+1);
    }

    /**
     * Uses the totalingPeriodEnd String and period values
     *  to come up with start of total period yyyyMMdd
     *  
     * @return yyyyMMdd of start of totaling period
     */
    private String getPeriodStart() {
	
	    // The day is set to 1 first so that a lenient Calendar, holding today's day, cannot roll
	    // into the next month once year and month are set, as February with a day of 31 would.
	    Calendar c = Calendar.getInstance();
	    c.set(Calendar.DAY_OF_MONTH, 1);
	    c.set(Calendar.YEAR, Integer.parseInt(this.totalPeriodEnd.substring(0,4)));
	    c.set(Calendar.MONTH, Integer.parseInt(this.totalPeriodEnd.substring(4,6))-1);
	    
	    // this is need if the period ends on end of month
	    if(this.totalPeriodEnd.length() > 6){
	    	// An eight-character end supplies its own day; a six-character end uses the month's
	    	// last day instead, such as 30 for a 30-day month.
	    	c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(this.totalPeriodEnd.substring(6,8)));
	    }else{
	    	c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
	    }
    	// Kept because Calendar.add clamps the day to a shorter month's length; the yearly,
    	// quarterly and monthly branches use it to restore the day.
    	int dayOfMonth = c.get(Calendar.DATE);
	    
	    int startDate = 0;
	    
	    // Each branch steps back periods times its unit to reach the start, then steps forward one
	    // unit per period, recording each end date.
	    if(this.totalPeriod.equals("YEARLY")) {
	
            this.totalingPeriods = PERIODS_FOR_YEARLY;
	        this.totalingEndDates = new int[this.totalingPeriods]; 
		    c.add(Calendar.YEAR,(this.totalingPeriods*-1));
		    // Restores the remembered day when the month can hold it. Example: with day 31, a step
		    // into a 30-day month clamps to 30, and the next step into a 31-day month would keep
		    // 30, so 30 < 31 and 31 <= 31 sets 31 again.
		    if(c.get(Calendar.DATE)<dayOfMonth&&dayOfMonth<=c.getActualMaximum(Calendar.DAY_OF_MONTH)){
		    	c.set(Calendar.DATE,dayOfMonth);
		    }
		    String monthString = getMonthString(c.get(Calendar.MONTH));
			int dayInt = c.get(Calendar.DAY_OF_MONTH);
			String dayString = dayInt<10?"0"+dayInt:""+dayInt;
		    // Built as a string and parsed, which needs a four-digit year so the int keeps eight
		    // digits and compares in date order.
		    startDate = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    for(int i=0;i<this.totalingPeriods;i++) {
			    c.add(Calendar.YEAR,1);
			    if(c.get(Calendar.DATE)<dayOfMonth&&dayOfMonth<=c.getActualMaximum(Calendar.DAY_OF_MONTH)){
			    	c.set(Calendar.DATE,dayOfMonth);
			    }
			    monthString = getMonthString(c.get(Calendar.MONTH));
				dayInt = c.get(Calendar.DAY_OF_MONTH);
				dayString = dayInt<10?"0"+dayInt:""+dayInt;
			    totalingEndDates[i] = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    }
	
	    } else if(this.totalPeriod.equals("QUARTERLY")) {
	
            this.totalingPeriods = PERIODS_FOR_QUARTERLY;
	        this.totalingEndDates = new int[this.totalingPeriods]; 
		    c.add(Calendar.MONTH,(this.totalingPeriods*-3));
		    if(c.get(Calendar.DATE)<dayOfMonth&&dayOfMonth<=c.getActualMaximum(Calendar.DAY_OF_MONTH)){
		    	c.set(Calendar.DATE,dayOfMonth);
		    }
		    String monthString = getMonthString(c.get(Calendar.MONTH));
			int dayInt = c.get(Calendar.DAY_OF_MONTH);
			String dayString = dayInt<10?"0"+dayInt:""+dayInt;
		    startDate = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    for(int i=0;i<this.totalingPeriods;i++) {
			    c.add(Calendar.MONTH,3);
			    if(c.get(Calendar.DATE)<dayOfMonth&&dayOfMonth<=c.getActualMaximum(Calendar.DAY_OF_MONTH)){
			    	c.set(Calendar.DATE,dayOfMonth);
			    }
			    monthString = getMonthString(c.get(Calendar.MONTH));
				dayInt = c.get(Calendar.DAY_OF_MONTH);
				dayString = dayInt<10?"0"+dayInt:""+dayInt;
			    totalingEndDates[i] = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    }
	
	    } else if(this.totalPeriod.equalsIgnoreCase("MONTHLY")) {
	
            this.totalingPeriods = PERIODS_FOR_MONTHLY; 
	        this.totalingEndDates = new int[this.totalingPeriods]; 
		    c.add(Calendar.MONTH,(this.totalingPeriods*-1));
		    if(c.get(Calendar.DATE)<dayOfMonth&&dayOfMonth<=c.getActualMaximum(Calendar.DAY_OF_MONTH)){
		    	c.set(Calendar.DATE,dayOfMonth);
		    }
		    String monthString = getMonthString(c.get(Calendar.MONTH));
			int dayInt = c.get(Calendar.DAY_OF_MONTH);
			String dayString = dayInt<10?"0"+dayInt:""+dayInt;
		    startDate = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    for(int i=0;i<this.totalingPeriods;i++) {
			    c.add(Calendar.MONTH,1);
			    if(c.get(Calendar.DATE)<dayOfMonth&&dayOfMonth<=c.getActualMaximum(Calendar.DAY_OF_MONTH)){
			    	c.set(Calendar.DATE,dayOfMonth);
			    }
			    monthString = getMonthString(c.get(Calendar.MONTH));
				dayInt = c.get(Calendar.DAY_OF_MONTH);
				dayString = dayInt<10?"0"+dayInt:""+dayInt;
			    totalingEndDates[i] = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    }
	
	    } else if(this.totalPeriod.equalsIgnoreCase("WEEKLY")) {
	
            this.totalingPeriods = PERIODS_FOR_WEEKLY; 
	        this.totalingEndDates = new int[this.totalingPeriods]; 
		    // Adding weeks or days never clamps the day of month, so the weekly and daily branches
		    // skip the day restore.
		    c.add(Calendar.WEEK_OF_YEAR,(this.totalingPeriods*-1));
		    String monthString = getMonthString(c.get(Calendar.MONTH));
			int dayInt = c.get(Calendar.DAY_OF_MONTH);
			String dayString = dayInt<10?"0"+dayInt:""+dayInt;
		    startDate = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    for(int i=0;i<this.totalingPeriods;i++) {
			    c.add(Calendar.WEEK_OF_YEAR,1);
			    monthString = getMonthString(c.get(Calendar.MONTH));
				dayInt = c.get(Calendar.DAY_OF_MONTH);
				dayString = dayInt<10?"0"+dayInt:""+dayInt;
			    totalingEndDates[i] = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    }
	
	    } else if(this.totalPeriod.equalsIgnoreCase("DAILY")) {
	
            this.totalingPeriods = PERIODS_FOR_DAILY; 
	        this.totalingEndDates = new int[this.totalingPeriods]; 
	        c.add(Calendar.DAY_OF_YEAR,(this.totalingPeriods*-1));
	        String monthString = getMonthString(c.get(Calendar.MONTH));
			int dayInt = c.get(Calendar.DAY_OF_MONTH);
			String dayString = dayInt<10?"0"+dayInt:""+dayInt;
		    startDate = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    for(int i=0;i<this.totalingPeriods;i++) {
			    c.add(Calendar.DAY_OF_YEAR,1);
			    monthString = getMonthString(c.get(Calendar.MONTH));
				dayInt = c.get(Calendar.DAY_OF_MONTH);
				dayString = dayInt<10?"0"+dayInt:""+dayInt;
			    totalingEndDates[i] = Integer.parseInt(""+(c.get(Calendar.YEAR))+monthString+dayString);
		    }
	
	    }  

	    // When the period matches no branch, the start is "0" and totalingPeriods stays -1.
	    return startDate+"";

    } 

    /**
     * Returns the averages or Sums depending on the the client passed in params 
     * 
     * @param valueRecords values we want to average or Sum
     * @param fieldMgr field helpers that contain field info 
     * @param formatter for the proper fomart of the value methods return
     * @param isXml boolean for proper quoting
     * @return List containing the single totals record
     * @throws DmeException if formatting fails
     */
    List getTotalingRecords(List valueRecords, FieldManager fieldMgr, LawsonFormatter formatter, boolean isXml)
    	throws DmeException{
	
	// periodIndex is shared by all records and only moves forward, so valueRecords must be sorted
	// by ascending date; a record dated before the current period's start is still added to the
	// current period.
	int periodIndex = 0;
	int[] recordCounter = new int[totalingPeriods];
	Arrays.fill(recordCounter, 0);
	
	FieldHelper reqFldHelpers[] = fieldMgr.getFieldHelpers();
	FieldHelper dateFieldHelper = fieldMgr.getFieldHelper(this.totalDateFieldName);
	// Totals are indexed by field helper, then by period.
	Object totalTracker[][] = new Object[reqFldHelpers.length][totalingPeriods];
	
	if(log.isDebugEnabled()) {
		log.debug("date field helper is "+dateFieldHelper.getFieldName());
		log.debug("# of value records is "+valueRecords.size());
	}
	
	// Every helper except the last is totalled; each loop below uses the same bound.
	for (int i = 0; i < reqFldHelpers.length-1; i++) {
	    Arrays.fill(totalTracker[i], BigInteger.ZERO);
	}

	for (int i = 0; i < valueRecords.size(); i++) {
	    ValueRecord valRec = (ValueRecord) valueRecords.get(i);
	    // The date field's first value is parsed as a yyyyMMdd int so it compares directly with
	    // the period end dates.
	    String dateString = DBUtil.getLawString(valRec.getValues()[dateFieldHelper.requestIndex][0]);
	    int date = Integer.parseInt(dateString);
	    // Stops at the first period whose end is on or after the record's date; a date past the
	    // last end leaves periodIndex at totalingPeriods, so that record and every later one are
	    // skipped.
	    for (; periodIndex < totalingPeriods;periodIndex++){;
	        if(date<=totalingEndDates[periodIndex])break;
	    }
	    
	    if(periodIndex<totalingPeriods) {
		recordCounter[periodIndex]++;
		
		for (int j = 0; j < reqFldHelpers.length-1; j++) {
		    Object[][] values = valRec.getValues();
			
		    String nextVal;
		    
	        // Alphanumeric fields, the SECURED_FIELD marker, NO_DATA and blank values all add
	        // zero, yet the record still counts toward the period.
	        if (reqFldHelpers[j].isAlphaNumeric()) {
                nextVal = "0";
	        }else{
            if (values[reqFldHelpers[j].requestIndex] == SecurityManager.SECURED_FIELD) {
                    nextVal = "0";
                }
                else if (values[reqFldHelpers[j].requestIndex][0] == DigObject.NO_DATA) {
		            nextVal = "0";
		        }
		        // it's a numeric totaling
	        	else {
		            // The trimmed text must parse as a BigInteger, so the stored value is taken as
		            // a whole number.
		            nextVal = DBUtil.getLawString(values[reqFldHelpers[j].requestIndex][0]).trim();
		            if(nextVal.equals("")){
		            	nextVal = "0";
		            }
		        }
			}
		    BigInteger sum = (BigInteger) totalTracker[j][periodIndex];
		    BigInteger next = new BigInteger(nextVal);
		    totalTracker[j][periodIndex] = sum.add(next);
		} // end for j    
	    }
	}
		
	// Each period's sum is divided by its record count, rounded half-even to no decimals: 7 over 2
	// gives 4, 5 over 2 gives 2, and a period with no records averages to zero.
	if (totalType.equals("AVERAGE")) {
	    for (int i = 0; i < reqFldHelpers.length-1; i++) {
		for (int j = 0; j < totalingPeriods; j++) {
		    if(recordCounter[j]==0){
		    	totalTracker[i][j] = BigInteger.ZERO;
		    }else{
		    	BigDecimal sum = new BigDecimal(totalTracker[i][j].toString());
			    BigDecimal divisor = new BigDecimal(new BigInteger(""+recordCounter[j]),0);
			    BigDecimal decResult = sum.divide(divisor,0,BigDecimal.ROUND_HALF_EVEN);
			    BigInteger result = new BigInteger(decResult.toString());
				totalTracker[i][j] = result;
		    }
		}
	    }
    	}
	for (int i = 0; i < reqFldHelpers.length-1; i++) {
	    int elmType = reqFldHelpers[i].getFieldInfo().getElementType();
	    int size = reqFldHelpers[i].getFieldInfo().getFormatSize();
	    int decSize = reqFldHelpers[i].getFieldInfo().getDecimalSize();
	    for (int j = 0; j < totalingPeriods; j++) {
		String tot = totalTracker[i][j].toString();
		// The width passed is never below the total's length: format size 5 with total "1234567"
		// uses width 7.
		int longest = Math.max(size, tot.length());
		totalTracker[i][j] = formatter.format(elmType, longest, decSize, tot, isXml);
	    }
	}
	
	List<Record> totalRecord = new ArrayList<Record>(1);
	// The single Record carries the period end dates, the per-period record counts and the
	// formatted totals together.
	totalRecord.add(new Record(totalingEndDates, recordCounter, totalTracker));
	
	return totalRecord;
    }
    
    
}
