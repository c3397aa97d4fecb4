/*
 * Parses compact date strings (yyyyMMdd) and time strings (HHmmss) into Date objects, using two
 * formatters that every caller shares.
 */
package com.lorrovia.ios.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");
	
	public static Date TimeFromString(String timeString) throws ParseException
	{
		// Strict parsing rejects out-of-range fields such as hour 25 instead of rolling them over.
		timeFormatter.setLenient(false);
		return timeFormatter.parse(timeString);
	}
	
	public static Date DateFromString(String dateString) throws ParseException
	{
		dateFormatter.setLenient(false);
		return dateFormatter.parse(dateString);
	}
}
