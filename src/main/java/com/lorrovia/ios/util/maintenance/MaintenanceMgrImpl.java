package com.lorrovia.ios.util.maintenance;

import com.lorrovia.util.eli.EliEnv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The MaintenanceMgrImpl class is responsible for performing IOS
 * maintenance on a regular schedule, running in a separate thread.
 */
public class MaintenanceMgrImpl extends MaintenanceManager
{
    /**
     * Reads both settings once and schedules the worker once. Later property changes do not alter
     * the running schedule.
     */
    public MaintenanceMgrImpl()
    {
        m_timer = new Timer();
        m_worker = new Worker();

        // The interval is in minutes; the default of 1440 minutes is one day.
        String maintenanceInterval = EliEnv.getInstance().getProperty("com.lorrovia.ios.maintenance.interval", "1440");
        long intervalMillis = getIntervalMillis(maintenanceInterval);

        // Maintenance cycle start defaults to 2:00AM.
        String startTimeStr = EliEnv.getInstance().getProperty("com.lorrovia.ios.maintenance.startTime", "02:00");
        long startDelay = getStartDelayMillis(startTimeStr);

        // Fixed-rate scheduling keeps cycles tied to the start time. Cycles that run late are
        // followed by catch-up runs instead of shifting later ones. Timer rejects a period of zero
        // or less with IllegalArgumentException.
        m_timer.scheduleAtFixedRate(m_worker, startDelay, intervalMillis);
    }

    /**
     * Register a class for notification.
     *
     * @param m The class to register.
     */
    public void register(Maintainable m)
    {
        m_worker.register(m);
    }

    /**
     * Return the number of milliseconds until the first maintenance cycle.
     *
     * @param startTimeStr The maintenance cycle start time.
     *
     * @return The number of milliseconds until the first maintenance cycle.
     */
    private long getStartDelayMillis(String startTimeStr)
    {
        // The value "immediate" skips parsing and makes the first cycle run at once.
        if (NO_DELAY.equals(startTimeStr))
        {
            if (log.isInfoEnabled())
            {
                log.info("maintenance cycle starting immediately");
            }

            return 0L;
        }

        // With lenient parsing off, out-of-range hours or minutes are rejected and fall back to
        // 02:00.
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm");
        formatter.setLenient(false);

        int startTimeMinute = 0;

        try
        {
            formatter.parse(startTimeStr);
            // The hour and minute are read back from the formatter's own calendar, which holds the
            // fields just parsed.
            Calendar startCal = formatter.getCalendar();
            startTimeMinute = startCal.get(Calendar.HOUR_OF_DAY) * 60
                              + startCal.get(Calendar.MINUTE);
        }
        catch (ParseException e)
        {
            // Invalid format, so use default maintenance start time.
            if (log.isWarnEnabled())
            {
                log.warn("illegal format for maintenance start time: " + startTimeStr);
                log.warn("using default maintenance start time 2:00AM");
            }

            startTimeMinute = 2 * 60; // default time is 2AM
        }

        Calendar now = Calendar.getInstance();
        int nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60
                        + now.get(Calendar.MINUTE);

        // The delay is always in the range 0 to 1439 minutes, so the millisecond product stays
        // below 86,400,000 and fits in an int. For example, a start of 02:00 (120) at 23:30 (1410)
        // gives -1290, which wraps to 150 minutes. A start equal to the current minute gives 0 and
        // runs at once.
        int minutesOfDelay = startTimeMinute - nowMinute;

        // Check to be sure that the start time is later in the day.
        if (minutesOfDelay < 0)
        {
            minutesOfDelay += (24 * 60);
        }

        if (log.isInfoEnabled())
        {
            log.info("time until first maintenance cycle: " + minutesOfDelay + " minutes");
        }

        // Return milliseconds.
        return minutesOfDelay * 60 * 1000;
    }

    /**
     * Return the maintenance interval in milliseconds.
     *
     * @param interval The maintenance interval in minutes.
     *
     * @return The maintenance interval in milliseconds.
     */
    private long getIntervalMillis(String interval)
    {
        // Maintenance interval defaults to 1440 minutes (24 hours).
        int intervalInt = 0;

        try
        {
            intervalInt = Integer.parseInt(interval);
        }
        catch (NumberFormatException e)
        {
            // Invalid format, so use default maintenance interval.
            if (log.isWarnEnabled())
            {
                log.warn("illegal format for maintenance interval: " + interval);
                log.warn("using default maintenance interval 1440 minutes");
            }

            intervalInt = 1440;
        }

        if (log.isInfoEnabled())
        {
            log.info("maintenance interval is " + intervalInt + " minutes");
        }

        // The long literal 60L keeps the product in long. For example, 1440 gives 86,400,000 ms.
        return intervalInt * 60L * 1000;
    }

    /**
     * The Worker class performs the maintenance defined in the
     * maintainer classes registered with the maintenance manager.
     */
    private class Worker extends TimerTask
    {
        /**
         * Run all of the registered maintainables.
         */
        public void run()
        {
            if (workerLog.isDebugEnabled())
            {
                workerLog.debug("performing maintenance cycle");
            }

            // Maintainables run in registration order on the single Timer thread. If one throws a
            // runtime exception, it is logged and the rest still run.
            Iterator<Maintainable> i = m_maintainables.iterator();

            while (i.hasNext())
            {
                Maintainable m = i.next();
                try
                {
                    m.doMaintenance();
                }
                catch (RuntimeException e)
                {
                    workerLog.error("maintenance task failed", e);
                }
            }
        }

        /**
         * Register a class for notification.
         *
         * @param m The class to register.
         */
        private void register(Maintainable m)
        {
            // No duplicate check is made; an object registered twice runs twice per cycle.
            m_maintainables.add(m);
        }

        private Log workerLog = LogFactory.getLog(Worker.class);

        // List of Maintainable elements that will be
        // called during each maintenance cycle.
        private List<Maintainable> m_maintainables = new CopyOnWriteArrayList<Maintainable>();
    }

    private Worker m_worker;
    private Timer m_timer;

    private Log log = LogFactory.getLog(MaintenanceMgrImpl.class);

    /**
     * Property value that makes the first cycle start with no delay.
     */
    private static final String NO_DELAY = "immediate";
}
