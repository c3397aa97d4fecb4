/*
 * Computes the next date a recurring job should run, as an eight-digit year-month-day string, or
 * null when it should not run again. calculateNextRunDate reads the frequency, stop date, start
 * date and start time from the job and compares them with the current clock time. For a job whose
 * start has passed, it steps a calendar forward from the start by the job's frequency until it
 * reaches the current time. A result falling after the stop date is rejected. The class keeps no
 * state beyond its logger and two format patterns.
 */
package com.lorrovia.ios.jobs.recjob;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has only static members, so callers use calculateNextRunDate without an instance; each call
 * reads the clock afresh, so two calls near a boundary can return different dates.
 */
public class RecurringJobUtil
{
	public static final String WhatStr = "@" + "(#" + ")$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/Attic/RecurringJobUtil.java,v 1.1.4.1.2.1 2007/03/30 13:46:36 devuser Exp $";

    private static final Log log = LogFactory.getLog(RecurringJobUtil.class);

    /**
     * Formats a Calendar as year, month and day digits with no separators, e.g. 20240320; this is
     * the form returned to callers.
     */
    private static final String DATEFMT = "%1$tY%1$tm%1$td";
    /**
     * The same date with the 24-hour time appended, e.g. 20240320 14:10:00; used only in debug
     * output.
     */
    private static final String DATETIMEFMT = "%1$tY%1$tm%1$td %1$tH:%1$tM:%1$tS";

    /**
     * Expects the stop and start dates as eight-digit strings and the start time as at least four
     * digits (hours then minutes); shorter strings throw StringIndexOutOfBoundsException and
     * non-digits NumberFormatException, and neither is caught here. The result is null, the job's
     * own start date string when the start is still ahead, or the computed run date formatted with
     * DATEFMT.
     */
    public static String calculateNextRunDate(RecurringJobData _recurJob)
    {
        GregorianCalendar stopDateTime;
        // Taken once, so every comparison below uses the same instant; it uses the default time
        // zone, as do the calendars built from the job's fields.
        Calendar currentDateTime = Calendar.getInstance();
        StdConst.RecurringJobFrequency freq = _recurJob.getFrequency();
        // With no frequency there is no step size, so the method returns null before any date
        // string is parsed.
        if (freq == null)
        {
            return null;
        }

        //
        // If the stop date/time is before the current date/time
        // then the job will not run anymore.
        //
        String stopDateStr = _recurJob.getStopDateString();
        // Characters 0-3, 4-5 and 6-7 are the year, month and day, e.g. "20241231" gives 2024, 12
        // and 31.
        Integer stopDateyy = new Integer(stopDateStr.substring(0, 4));
        Integer stopDatemm = new Integer(stopDateStr.substring(4, 6));
        Integer stopDatedd = new Integer(stopDateStr.substring(6, 8));
        // Built with no time fields, so the stop point is 00:00:00 at the start of the stop date;
        // e.g. with stop 20241231, a current time of 2024-12-31 09:00 is after it and the method
        // returns null.
        stopDateTime = new GregorianCalendar(stopDateyy.intValue(),
                                             stopDatemm.intValue() - 1,  // month is 0-based
                                             stopDatedd.intValue());
        if (currentDateTime.after(stopDateTime))
        {
            if (log.isDebugEnabled())
            {
                StringBuffer logStr = new StringBuffer();
                logStr.append(  "calculateNextRunDate(): Stop Date/Time before current Date/Time");
                logStr.append(", no " + StdParm.NextRunDate.id + " set");
                logStr.append(LoggingHelper.NEWLINE + "       Current = ");
                logStr.append( String.format(DATETIMEFMT, currentDateTime));
                logStr.append(LoggingHelper.NEWLINE + "          Stop = ");
                logStr.append(String.format(DATETIMEFMT, stopDateTime));
                log.debug(logStr.toString());
            }
            return null;
        }

        //
        // If the start date/time is after the current date/time
        // then the job will not be run before the start date/time.
        //
        String startDateStr = _recurJob.getStartDateString();
        String startTimeStr = _recurJob.getStartTimeString();
        Integer startDateyy = new Integer(startDateStr.substring(0, 4));
        Integer startDatemm = new Integer(startDateStr.substring(4, 6));
        Integer startDatedd = new Integer(startDateStr.substring(6, 8));
        // Only the first four characters of the start time are read, as hours 00-23 and minutes;
        // e.g. "0930" gives 9:30, and seconds stay at 0.
        Integer startTimehh = new Integer(startTimeStr.substring(0, 2));
        Integer startTimemm = new Integer(startTimeStr.substring(2, 4));
        GregorianCalendar startDateTime = new GregorianCalendar(startDateyy.intValue(),
                                                                startDatemm.intValue() - 1,  // month is 0-based
                                                                startDatedd.intValue(),
                                                                startTimehh.intValue(),
                                                                startTimemm.intValue());
        // "Not after" includes equality, so a start exactly at the current instant also returns
        // the start date instead of stepping forward.
        if (!currentDateTime.after(startDateTime))
        {
            if (log.isDebugEnabled())
            {
                StringBuffer logStr = new StringBuffer();
                logStr.append(  "calculateNextRunDate(): Start Date/Time after Current Data/Time ");
                logStr.append(", " + StdParm.NextRunDate.id + " set to Start Date/Time");
                logStr.append(LoggingHelper.NEWLINE + "       Current = ");
                logStr.append(String.format(DATETIMEFMT, currentDateTime));
                logStr.append(LoggingHelper.NEWLINE + "         Start = ");
                logStr.append(String.format(DATETIMEFMT, startDateTime));
                log.debug(logStr.toString());
            }
            // Returns the stored start date string unchanged, not reformatted through DATEFMT, and
            // skips the stop-date check at the end.
            return _recurJob.getStartDateString();
        }

        // This is the same object as startDateTime, not a copy, so the stepping below also moves
        // startDateTime, including the value the monthly branch reads and the final debug output
        // prints.
        GregorianCalendar nextRunDateTime = startDateTime;
        // Each case from halfHourly to weekly leaves nextRunDateTime strictly after the current
        // time, while monthly and annually also accept an exact match; a frequency with no case
        // here leaves the start date/time, which is already before now.
        switch (freq)
        {
            // Searches from coarse to fine: it steps by years, then months, then days, stopping
            // once past now and backing off one step each time, and then adds 30-minute steps.
            // E.g. start 2024-01-15 10:00, now 2024-03-20 14:10: the years back off to 2024-01-15,
            // the months to 2024-03-15, the days to 2024-03-20 10:00, and the 30-minute steps
            // reach 14:30, giving 20240320.
            case halfHourly:
                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.YEAR, 1);
                }
                nextRunDateTime.add(GregorianCalendar.YEAR, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.MONTH, 1);
                }
                nextRunDateTime.add(GregorianCalendar.MONTH, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.DAY_OF_YEAR, 1);
                }
                nextRunDateTime.add(GregorianCalendar.DAY_OF_YEAR, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.MINUTE, 30);
                }

                break;

            // Uses the same search as halfHourly with one-hour final steps, so runs stay on the
            // start time's minute; e.g. start 10:15 and now 14:20 give 15:15.
            case hourly:
                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.YEAR, 1);
                }
                nextRunDateTime.add(GregorianCalendar.YEAR, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.MONTH, 1);
                }
                nextRunDateTime.add(GregorianCalendar.MONTH, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.DAY_OF_YEAR, 1);
                }
                nextRunDateTime.add(GregorianCalendar.DAY_OF_YEAR, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.HOUR, 1);
                }
                break;

            // The day step is not backed off, so the result is the first day whose start time of
            // day is after now; e.g. with start time 10:00, now 14:10 on the 20th gives the 21st,
            // and now 09:00 gives the 20th.
            case daily:
                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.YEAR, 1);
                }
                nextRunDateTime.add(GregorianCalendar.YEAR, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.MONTH, 1);
                }
                nextRunDateTime.add(GregorianCalendar.MONTH, -1);

                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.DAY_OF_YEAR, 1);
                }
                break;

            // Steps whole weeks from the start, which keeps the start date's weekday; there is no
            // coarse search, so each elapsed week costs one loop pass.
            case weekly:
                while (!nextRunDateTime.after(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.WEEK_OF_YEAR, 1);
                }
                break;

            // The last-day test uses the start's own month, so a start on Jan 31 or Apr 30 keeps
            // runs on month ends, while a start on Jan 30 keeps day 30 and clamps it in shorter
            // months.
            case monthly:
                //
                // If the start date/time is the last day of the month then we want to keep
                // running on the last day of each month, even if the last day changes
                // (e.g. Feb 28, Mar 31, Apr 30, etc.).
                //
                if (startDateTime.get(GregorianCalendar.DAY_OF_MONTH) ==
                        nextRunDateTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
                {
                    // Uses before rather than "not after", so a run exactly at now is kept; add
                    // MONTH clamps to the shorter month, and the set then moves to that month's
                    // final day, e.g. Jan 31 to Feb 29 (2024) to Mar 31.
                    while (nextRunDateTime.before(currentDateTime))
                    {
                        nextRunDateTime.add(GregorianCalendar.MONTH, 1);
                        nextRunDateTime.set(GregorianCalendar.DAY_OF_MONTH,
                                            nextRunDateTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
                    }
                }
                //
                // Otherwise run on the same day of the month.
                //
                else
                {
                    // Keeps the start day because add MONTH clamps it in short months; e.g. for a
                    // Jan 30 start, February gives 29 in 2024, and March resets to 30 instead of
                    // carrying 29 forward.
                    Integer dayOfMonth = nextRunDateTime.get(GregorianCalendar.DAY_OF_MONTH);
                    while (nextRunDateTime.before(currentDateTime))
                    {
                        nextRunDateTime.add(GregorianCalendar.MONTH, 1);
                        if (dayOfMonth > nextRunDateTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
                        {
                            nextRunDateTime.set(GregorianCalendar.DAY_OF_MONTH,
                                                nextRunDateTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
                        }
                        else
                        {
                            nextRunDateTime.set(GregorianCalendar.DAY_OF_MONTH,
                                                dayOfMonth.intValue());
                        }
                    }
                }

                break;

            // Adds whole years; a Feb 29 start clamps to Feb 28 in the next year and, because each
            // step starts from the current value, stays on the 28th afterwards.
            case annually:
                while (nextRunDateTime.before(currentDateTime))
                {
                    nextRunDateTime.add(GregorianCalendar.YEAR, 1);
                }
                break;

        }

        //
        // If the stop date/time is before the next run date/time
        // then the next run date will be null.
        //
        if (nextRunDateTime.after(stopDateTime))
        {
            if (log.isDebugEnabled())
            {
                StringBuffer logStr = new StringBuffer();
                logStr.append(  "calculateNextRunDate(): Stop Date/Time before " + StdParm.NextRunDate.id);
                logStr.append(", no " + StdParm.NextRunDate.id + " set");
                logStr.append(LoggingHelper.NEWLINE + "         Start = ");
                logStr.append(String.format(DATETIMEFMT, startDateTime));
                logStr.append(LoggingHelper.NEWLINE + "       NextRun = ");
                logStr.append(String.format(DATETIMEFMT, nextRunDateTime));
                log.debug(logStr.toString());
            }
            // The comparison is with midnight at the start of the stop date, so a run falling
            // later on the stop date itself also yields null.
            return null;
        }

        if (log.isDebugEnabled())
        {
            log.debug("calculateNextRunDate(): " + StdParm.NextRunDate.id + " = " + String.format(DATEFMT, nextRunDateTime));
        }
        // Only the date is returned and the computed time of day is dropped, e.g. 2024-03-20 14:30
        // becomes 20240320.
        return String.format(DATEFMT, nextRunDateTime);
    }

}
