package com.lorrovia.ios.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The DateWrapper class allows a java.util.Date object to be processed as
 * a String and a Date in different contexts. It makes implicit assumptions
 * about how table dates are stored and should not be used for other dates.
 */
public class DateWrapper{

	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/DateWrapper.java,v 1.2.2.1.2.1 2008/03/07 20:59:21 devuser Exp $";

	private Date dateDate;
	private String dateString;

	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Constructs a new object given a String of the format yyyyMMdd.
	 * @param date the date string
	 * @throws ParseException if the date cannot be parsed
	 */
	public DateWrapper(String date) throws ParseException {
		// Strict mode makes an impossible day, such as a 32nd, throw ParseException.
		dateFormatter.setLenient(false);
		dateString = date;
		// "00000000" clears both the date and the string, so getDateString returns null for it.
		if (date != null && date.equals("00000000")) {
			// 00000000 denotes a blank date
			dateDate = null;
			dateString = null;
		} else	if (date != null && "".equals(date)) {
			// An empty string gives a null date but keeps the empty string.
			dateDate = null;
		} else	if (date != null && date.length() != "yyyyMMdd".length()) {
			throw new ParseException("Unparseable date: Format is 'yyyyMMdd' and date length is not equal to " + "yyyyMMdd".length(), 0);
		} else {
			// Only exactly eight characters reach the parser. A null input gives a null date and a
			// null string.
			if (date != null) {
				dateDate = dateFormatter.parse(date);
			} else {
				dateDate = null;
			}
		}
	}

	/**
	 * Returns the dateDate object. Used when processing with formatted dates.
	 */
	public Date getDateDate() {
		return dateDate;
	}

	/**
	 * Returns the dateString object. Used when processing with
	 * unformatted date.
	 *
	 */
	public String getDateString() {
		return dateString;
	}
}
