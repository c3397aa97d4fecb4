package com.lorrovia.ios.jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job definitions (GEN job, jobstep) through the record API and the queued job requests the tests share. */
public final class TestJobs {

    private TestJobs() {
    }

    /** defines the job of owner with one application step per token, product line PROD */
    public static void defineJob(String owner, String job, String... tokens) throws Exception {
        DBDataArea gen = DBDataArea.open("GEN", "TestJobs", DBUser.makeUser("test"));
        try {
            DBFile jobs = gen.openFile("JOB", 0, 4);
            DBRecord rec = jobs.newRecord();
            put(jobs, rec, "USERNAME", owner);
            put(jobs, rec, "JOBNAME", job);
            put(jobs, rec, "DESCRIPTION", job + " test job");
            put(jobs, rec, "TYPE", "0");
            put(jobs, rec, "NXTSTEPKEY", String.valueOf(tokens.length));
            jobs.insert(rec);
            DBFile steps = gen.openFile("JOBSTEP", 0, 4);
            for (int i = 0; i < tokens.length; i++) {
                DBRecord step = steps.newRecord();
                put(steps, step, "USERNAME", owner);
                put(steps, step, "JOBNAME", job);
                put(steps, step, "STEPNBR", String.valueOf(i));
                put(steps, step, "STEPKEY", String.valueOf(i));
                put(steps, step, "DESCRIPTION", tokens[i] + " step");
                put(steps, step, "TYPE", "0");
                put(steps, step, "TOKEN", tokens[i]);
                put(steps, step, "PRODUCTLINE", "PROD");
                put(steps, step, "PROJECT", "PROD");
                put(steps, step, "PARAMS", "COMPANY=" + (i + 1));
                steps.insert(step);
            }
        } finally {
            gen.close();
        }
    }

    /** inserts a GEN record: file name, then field name and value pairs */
    public static void insert(String fileName, String... fieldsAndValues) throws Exception {
        DBDataArea gen = DBDataArea.open("GEN", "TestJobs", DBUser.makeUser("test"));
        try {
            DBFile file = gen.openFile(fileName, 0, 4);
            DBRecord rec = file.newRecord();
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                put(file, rec, fieldsAndValues[i], fieldsAndValues[i + 1]);
            }
            file.insert(rec);
        } finally {
            gen.close();
        }
    }

    private static void put(DBFile file, DBRecord rec, String field, String value) {
        file.getField(field).putString(rec, 0, value);
    }

    /** GET of an action as qjuser */
    public static String action(String pathAndQuery) throws Exception {
        return TestWebApp.get().get("/action/" + pathAndQuery, "qjuser", "qjuser1").body;
    }

    /** GET of an action as jsmith */
    public static String jsmithAction(String pathAndQuery) throws Exception {
        return TestWebApp.get().get("/action/" + pathAndQuery, TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
    }

    /** submits the job of qjuser (more parameters after the name: "&startDate=..") and returns its job number */
    public static String submit(String jobAndParameters) throws Exception {
        String body = action("SubmitJob?jobOwner=qjuser&jobName=" + jobAndParameters);
        Matcher m = Pattern.compile("jobNumber=\"(\\d+)\"").matcher(body);
        assertTrue(body, m.find());
        return String.format("%010d", Long.parseLong(m.group(1)));
    }

    /** the jobStatus of a job number in ListQueuedJobs of qjuser, null if not listed */
    public static String status(String jobNumber) throws Exception {
        String body = action("ListQueuedJobs?jobOwner=qjuser");
        Matcher m = Pattern.compile("<QUEUEDJOB [^>]*jobNumber=\"" + jobNumber + "\"[^>]*>").matcher(body);
        if (!m.find()) {
            return null;
        }
        Matcher s = Pattern.compile("jobStatus=\"([^\"]*)\"").matcher(m.group());
        return s.find() ? s.group(1) : "";
    }

    /** waits up to 20 seconds for a job to reach the status */
    public static void awaitStatus(String jobNumber, String status) throws Exception {
        String last = null;
        for (int i = 0; i < 80; i++) {
            last = status(jobNumber);
            if (status.equals(last)) {
                return;
            }
            Thread.sleep(250);
        }
        fail("job " + jobNumber + " has status " + last + ", not " + status);
    }
}
