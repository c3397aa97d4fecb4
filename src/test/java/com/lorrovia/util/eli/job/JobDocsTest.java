/*
 * Calls JobDocs for the job list, job schedule and print manager, using the profile of a user set
 * up once for all tests. setUp writes the user and group, two jobs with their steps, two queued
 * runs in different states, print files on disk and the report records that point to them. It
 * builds the profile only after those rows exist. Each test passes either an empty parameter map,
 * for everything, or one filter.
 */
package com.lorrovia.util.eli.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestRecords;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal host's part for the job list, job schedule and print manager: JobDocs called with
 * the signed-in user's profile and the request parameters.
 */
public class JobDocsTest {

    /**
     * Owner of every fixture row and print folder below.
     */
    private static final String OWNER = "p11jobs";

    private static UserProfile profile;

    @BeforeClass
    public static void setUp() throws Exception {
        if (System.getProperty("lawdir") == null) {
            System.setProperty("lawdir", new File("src/main/lawdir").getAbsolutePath());
        }
        // The user row and a group the user belongs to.
        TestRecords.insert("USER", OWNER, "", "", "", "", "0", "0", "PROD");
        TestRecords.insert("USERINFO", OWNER, "", "P11JGRP");
        TestRecords.insert("USERGRP", "P11JGRP", "Job list test group");
        TestRecords.insert("USERGRPDTL", "P11JGRP", OWNER, "85");

        // P11PAY gets two steps, EM20 and EM21, and P11GL gets one, GL19.
        TestRecords.insert("JOB", OWNER, "P11PAY", "Payroll run", "0", "2");
        TestRecords.insert("JOB", OWNER, "P11GL", "Ledger close", "0", "1");
        TestRecords.insert("JOBSTEP", OWNER, "P11PAY", "0", "0", "Payroll register", "0", "EM20", "PROD");
        TestRecords.insert("JOBSTEP", OWNER, "P11PAY", "1", "1", "Payroll checks", "0", "EM21", "PROD");
        TestRecords.insert("JOBSTEP", OWNER, "P11GL", "0", "0", "Close ledger", "0", "GL19", "PROD");
        // job number, user, job, queue, status (32 waitingOnTime, 0 running), type, seq, filler,
        // start date/time, actual start date/time, stop date/time, product line, token
        TestRecords.insert("QUEUEDJOB", "P11Q000001", OWNER, "P11PAY", "BATCH", "32", "0", "1", "",
            "20240101", "080000", "20240101", "080001", "20240101", "080500", "PROD", "EM20");
        // The second run has status 0 and no actual start or stop times.
        TestRecords.insert("QUEUEDJOB", "P11Q000002", OWNER, "P11GL", "BATCH", "0", "0", "1", "",
            "20240102", "090000", "", "", "", "", "PROD", "GL19");
        // the print files the reports name
        File print = new File("target/run/print/p11jobs/P11PAY").getAbsoluteFile();
        // Step folders 1 and 2 under the job's print folder each get one file.
        for (String step : new String[] { "1/em20.prt", "2/em21.prt" }) {
            File prt = new File(print, step);
            prt.getParentFile().mkdirs();
            Files.write(prt.toPath(), "report".getBytes());
        }
        // Each report record names its file and its folder, print + "/1" or "/2", so the print
        // manager can match it to a file on disk.
        TestRecords.insert("USERRPT", OWNER, "em20.prt", print + "/1", OWNER, "P11PAY", "", OWNER,
            "EM20", "PROD", "0", "20240101", "080500");
        TestRecords.insert("USERRPT", OWNER, "em21.prt", print + "/2", OWNER, "P11PAY", "", OWNER,
            "EM21", "PROD", "1", "20240101", "080600");
        profile = AgentContainerFactory.getInstance().createUserProfile(OWNER);
    }

    @Test
    public void jobList() throws Exception {
        // An empty map applies no filter, so both jobs are listed.
        String xml = new JobDocs().getJobList(profile, new HashMap<String, String>());
        assertTrue(xml, xml.contains("<JOBLIST") && xml.contains("P11PAY") && xml.contains("P11GL"));
    }

    @Test
    public void jobSchedule() throws Exception {
        String xml = new JobDocs().getJobSchedule(profile, new HashMap<String, String>());
        assertTrue(xml, xml.contains("<JOBSCHEDULE") && xml.contains("P11Q000001") && xml.contains("P11Q000002"));
        Map<String, String> waiting = new HashMap<String, String>();
        // waitingjobs keeps only the run with status 32, P11Q000001.
        waiting.put("_JOBSTATUS", "waitingjobs");
        xml = new JobDocs().getJobSchedule(profile, waiting);
        assertTrue(xml, xml.contains("P11Q000001") && !xml.contains("P11Q000002"));
    }

    @Test
    public void printManager() throws Exception {
        String xml = new JobDocs().getPrintManager(profile, new HashMap<String, String>());
        assertTrue(xml, xml.contains("<PRINTMANAGER") && xml.contains("em20.prt") && xml.contains("em21.prt"));
        Map<String, String> oneJob = new HashMap<String, String>();
        // Filtering by P11GL drops the reports of P11PAY. P11GL has none of its own.
        oneJob.put("_JOBNAME", "P11GL");
        xml = new JobDocs().getPrintManager(profile, oneJob);
        assertFalse(xml, xml.contains("em20.prt"));
    }
}
