/*
 * Turns ARM on through a config file and three system properties, sends one transaction request
 * through the web application, and collects the messages logged under the test's logger name. It
 * then checks that a start, a stop and the FORMID filter of the requested form were logged. The
 * finally block removes the appender and clears the properties, so later tests run without ARM.
 */
package com.lorrovia.ios.arm;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class ArmTestModeTest {

    @Test
    public void transactionLogsStartAndStop() throws Exception {
        File cfg = new File("target/run/arm.cfg");
        cfg.getParentFile().mkdirs();
        FileWriter w = new FileWriter(cfg);
        w.write("* ARM settings of the test run\nTESTARM ON\n");
        w.close();
        System.setProperty("pmirm.armEnabled", "true");
        System.setProperty("pmirm.traceLevel", "1");
        System.setProperty("com.lorrovia.ios.arm.armconfigfile", cfg.getAbsolutePath());

        final List<String> lines = new ArrayList<String>();
        // Messages are captured from the logger named after the class on this line, not from the
        // root logger.
        Logger logger = Logger.getLogger(LawsonArmTransactionTest.class);
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // append can run on the server's request thread while the test thread owns the
                // list, hence the lock.
                synchronized (lines) {
                    lines.add(event.getRenderedMessage());
                }
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        // INFO is set on this logger so the checked messages pass even if the configured level is
        // higher.
        logger.setLevel(Level.INFO);
        logger.addAppender(appender);
        try {
            TestWebApp.get().get("/servlet/Router/Transaction/Erp?_PDL=PROD&_TKN=EM01.1&_f1=I&_f3=40&_f4=1",
                TestWebApp.USER, TestWebApp.USER_PASSWORD);
        } finally {
            logger.removeAppender(appender);
            System.clearProperty("pmirm.armEnabled");
            System.clearProperty("pmirm.traceLevel");
            System.clearProperty("com.lorrovia.ios.arm.armconfigfile");
        }
        // toString() joins all messages into one string, so each contains() check matches anywhere
        // in the captured log.
        String log = lines.toString();
        assertTrue(log, log.contains("+++ LATT Called method: Start.") && log.contains("+++ LATT Called method: Stop.")
            && log.contains("+ filter key: FORMID value: EM01.1."));
    }
}
