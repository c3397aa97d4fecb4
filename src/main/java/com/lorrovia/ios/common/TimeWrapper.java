package com.lorrovia.ios.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class parses the time string and returns the
 * expected time Date instance.
 * 
 */
public class TimeWrapper
{
    public static final String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/TimeWrapper.java,v 1.2.2.1.2.1 2008/03/07 20:59:38 devuser Exp $";

    /**
     * Creates the time instance that this class represents.
     */
    public TimeWrapper(String time) throws ParseException
    {
        // Out-of-range fields such as "256000" fail instead of rolling over.
        dateFormatter.setLenient(false);

        timeString = time;

        /*
         * If time is 000000 then set both timeDate and timeString to null.
         */
        if (time != null && time.equals("000000")) {
            timeDate = null;
            timeString = null;
        } else if (time != null && "".equals(time)) {
            timeDate = null;
        } else if (time != null && time.length() != 6) {
            throw new ParseException("Unparseable time: Format is " +
                "'HHmmss' and time length is not equal to " + "HHmmss".length(), 0);
        } else {
            if (time != null) {
                timeDate = dateFormatter.parse(time);
            } else {
                timeDate = null;
            }
        }
    }
    
    /**
     * Returns the valid time instance
     */
    public Date getTimeDate()
    {
        return this.timeDate;
    }

    public String getTimeString()
    {
        return this.timeString;
    }
    
    /**
     * One formatter per instance, since SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HHmmss");
    private Date timeDate;
    private String timeString;
}
