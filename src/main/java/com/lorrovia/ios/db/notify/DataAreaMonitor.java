/*
 * Runs one background thread per started monitor. Each pass builds a DBUpdateIterator for the
 * configured data area and RMID, hands every update to the listener, calls remove() only on
 * updates the listener accepted, then sleeps before polling again. Sleep length and thread
 * priority come from global parameters that are read once when the class loads and are shared by
 * all instances. start and stop serialize on one lock. The thread captures the listener when it is
 * created, so setListener must be called before start to take effect.
 */
package com.lorrovia.ios.db.notify;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.ConfigManager;
import com.lorrovia.ios.search.application.DataAreaConfig;
import com.lorrovia.ios.util.NumberUtil;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Polls a data area for database updates on a background thread and hands each update to a listener.
 */
public class DataAreaMonitor {
    static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/db/notify/Attic/DataAreaMonitor.java,v 1.1.2.2 2010/02/02 12:53:44 devuser Exp $";
    
    private static final Log s_log = LogFactory.getLog(DataAreaMonitor.class);

    private static final String POLL_SLEEP_PROP = "com.lorrovia.ios.db.notify.pollSleepMillis";
    private static final long DEFAULT_POLL_SLEEP = 5000;
    private static final String POLL_THREAD_PRIORITY = "com.lorrovia.ios.db.notify.pollThreadPriority";
    /**
     * 1 equals Thread.MIN_PRIORITY.
     */
    private static final int DEFAULT_POLL_THREAD_PRIORITY = 1;

    static {
        try {
            ConfigManager configMgr = ConfigManager.getInstance();
            String value = configMgr.getGlobalParameter(POLL_SLEEP_PROP);
            s_pollSleep = NumberUtil.toPositiveLong(value, DEFAULT_POLL_SLEEP);
            value = configMgr.getGlobalParameter(POLL_THREAD_PRIORITY);
            s_threadPriority = NumberUtil.toPositiveInt(value, DEFAULT_POLL_THREAD_PRIORITY);
        }
        catch(AgentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Guards m_isStarted and m_monitorThread so concurrent start and stop calls cannot create two
     * threads or join a half-built one.
     */
    private ReentrantLock m_stateChangeLock = new ReentrantLock();
    private boolean m_isStarted = false;
    private MonitorThread m_monitorThread;
    private DataAreaConfig m_configuration;
    private DBUpdateListener m_listener;

    DataAreaMonitor(DataAreaConfig configuration) {
        m_configuration = configuration;
    }

    void start() {
        m_stateChangeLock.lock();
        try {
            if (m_isStarted == false) {
                m_isStarted = true;
                // A new thread is built on each start, so a stop followed by a start polls again
                // with whatever listener is set at that moment.
                m_monitorThread = new MonitorThread(m_configuration.getName(), m_configuration.getRMID(), m_listener);
                m_monitorThread.start();
            }
        } finally {
            m_stateChangeLock.unlock();
        }
    }
    void stop() {
        m_stateChangeLock.lock();
        try {
            if (m_isStarted) {
                // The interrupt ends the thread at its next loop check or sleep, and join holds
                // the lock until run returns.
                m_monitorThread.interrupt();
                // wait for the monitor thread to finish before returning.
                m_monitorThread.join();
                m_isStarted = false;
            }
        } catch(InterruptedException e) {
            if (s_log.isDebugEnabled()) {
                s_log.debug("join to monitor thread interrupted", e);
            }
            Thread.currentThread().interrupt();
        } finally {
            m_stateChangeLock.unlock();
        }
    }

    void setListener(DBUpdateListener listener) {
        m_listener = listener;
    }

    private static class MonitorThread extends Thread {
        private static final String THREAD_NAME_PREFIX = "DataAreaMonitorThread-";

        private String m_dataArea;
        private String m_rmid;
        private DBUpdateIterator m_dao;
        private DBUpdateListener m_listener;

        private MonitorThread(String dataArea, String rmid, DBUpdateListener listener) {
            super(THREAD_NAME_PREFIX + dataArea);
            super.setPriority(s_threadPriority);
            m_dataArea = dataArea;
            m_rmid = rmid;
            m_listener = listener;
        }
        @Override
        public void run() {
            try {
                if (s_log.isTraceEnabled()) s_log.trace("start monitor thread: dataArea=" + m_dataArea);

                // Thread.interrupted clears the flag while testing it. If stop interrupts during
                // dispatch, the inner loop finishes the batch, sleep throws at once, the catch
                // sets the flag again, and this check then exits.
                while (!Thread.interrupted()) {
                    if (s_log.isDebugEnabled()) s_log.debug("checking for updates: dataArea=" + m_dataArea);
                    // A fresh iterator is built on every cycle.
                    m_dao = new DBUpdateIterator(m_dataArea, m_rmid);
                    while(m_dao.hasNext()) {
                        DBUpdate next = m_dao.next();
                        boolean wasSuccessful = dispatchUpdate(next);
                        if (wasSuccessful) {
                            m_dao.remove();
                        }
                    }

                    try {
                        Thread.sleep(s_pollSleep);
                    } catch (InterruptedException e) {
                        if (s_log.isDebugEnabled()) s_log.debug("polling thread interrupted: dataArea=" + m_dataArea);
                        // restore the interrupt flag so the polling loop exits.
                        Thread.currentThread().interrupt();
                    }
                }
                // m_dao is null only when the thread is interrupted before the first poll;
                // otherwise it holds the latest iterator.
                if (m_dao != null) {
                    m_dao.close();
                }
            } catch(RuntimeException e) {
                s_log.error("error in dispatch thread.", e);
            }
            if (s_log.isTraceEnabled()) s_log.trace("end dispatch thread: dataArea=" + m_dataArea);
        }

        /**
         * sends the update off to the appropriate listener
         * @return true if send was successful; false otherwise
         */
        private boolean dispatchUpdate(DBUpdate update) {
            if (s_log.isTraceEnabled()) {
                s_log.trace("dispatchUpdate: dataArea=" + m_dataArea + ", table=" + update.getTableName() + ", keys=" + Arrays.toString(update.getPrimaryKeys()));
            }

            boolean wasSuccessful;
            try {
                // Any Exception from the listener counts as a failure, so run leaves that update
                // in place instead of removing it.
                wasSuccessful = m_listener.onUpdate(update);
            } catch (Exception e) {
                if (s_log.isDebugEnabled()) s_log.debug("error sending update", e);
                wasSuccessful = false;
            }
            return wasSuccessful;
        }
    }

    private static long s_pollSleep;
    private static int s_threadPriority;
}
