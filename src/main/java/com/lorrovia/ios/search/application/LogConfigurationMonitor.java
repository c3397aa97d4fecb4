/*
 * Watches a log4j properties file on its own thread and reapplies it when its modification time
 * advances. run loads the file once, then polls every MONITOR_INTERVAL milliseconds; dispose
 * interrupts the thread, which ends the loop. If the file is missing at start, the thread logs
 * that and exits without checking again.
 */
package com.lorrovia.ios.search.application;

import com.lorrovia.ios.util.NumberUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

class LogConfigurationMonitor extends Thread
{
    public static final String VERSION_INFO = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/LogConfigurationMonitor.java,v 1.1.2.1 2009/07/01 15:24:21 dev2 Exp $";
    private static final Log s_log = LogFactory.getLog(LogConfigurationMonitor.class);
    /**
     * Poll period in milliseconds: 30000 unless com.lorrovia.ios.search.logging.monitor.interval
     * holds a non-blank, all-digit string, which goes to NumberUtil.toPositiveLong with 30000 as
     * its default.
     */
    private static final long MONITOR_INTERVAL;
    
    private final File m_logConfig;
    private long m_lastModified = 0;
    
    static
    {
        long interval = 30000;
        String intervalStr = System.getProperty("com.lorrovia.ios.search.logging.monitor.interval");
        if(StringUtils.isNotBlank(intervalStr) && StringUtils.isNumeric(intervalStr))
            interval = NumberUtil.toPositiveLong(intervalStr, interval);
        
        MONITOR_INTERVAL = interval;
    }
    
    /*
     * Constructor
     */
    public LogConfigurationMonitor(String threadName, File logConfigFile)
    {
        super(threadName);
        m_logConfig = logConfigFile;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run()
    {
        if(s_log.isDebugEnabled())
            s_log.debug("Starting log configuration monitor with interval " + MONITOR_INTERVAL);

        if(m_logConfig.exists())
        {
            PropertyConfigurator.configure(m_logConfig.getPath());
            m_lastModified = m_logConfig.lastModified();
                
            while(!Thread.interrupted())
            {
                long tempModified = m_logConfig.lastModified();
                // Only a strictly later timestamp reloads: with 1000 applied and the file now at
                // 2000, the file is reapplied and 2000 becomes the baseline.
                if(tempModified > m_lastModified)
                {
                    if(s_log.isDebugEnabled())
                        s_log.debug("log configuration modified, reconfiguring");
                    
                    PropertyConfigurator.configure(m_logConfig.getPath());
                    m_lastModified = tempModified;
                }
                
                try
                {
                    Thread.sleep(MONITOR_INTERVAL);
                }
                catch(InterruptedException e)
                {
                    if(s_log.isDebugEnabled())
                        s_log.debug("Interrupted while sleeping.");
    
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // here; the loop's Thread.interrupted() check then sees it and the monitor
                    // stops.
                    Thread.currentThread().interrupt();
                }
            }
        }
        else if(s_log.isInfoEnabled())
            s_log.info("Configuration file not found: " + m_logConfig);

        if(s_log.isDebugEnabled())
            s_log.debug("Stopping log configuration monitor.");
    }
    
    public void dispose()
    {
        if(s_log.isInfoEnabled())
            s_log.info("Dispose signaled.");
        
        // Only requests a stop and returns at once; the thread exits at its next loop check.
        interrupt();
    }

}
