/*
 * Runs the whole life of jsmith's recurring jobs for job RJ1 over HTTP in one test, because each
 * step depends on the sequence numbers the earlier steps created. The add helper sends GET
 * requests that share SCHEDULE and vary only frequency and run time. The job queue RQ1 and the job
 * definition RJ1 are created first, since the adds name both. The final checks show that after a
 * delete the remaining entries are renumbered from 0.
 */
package com.lorrovia.ios.jobs;

import static com.lorrovia.ios.jobs.JobDefinitionsTest.count;
import static com.lorrovia.ios.jobs.JobDefinitionsTest.get;
import static com.lorrovia.ios.jobs.JobDefinitionsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Recurring jobs of jsmith's job RJ1 over HTTP: add, inquire, change, list, delete. */
public class RecurringJobsTest {

    /**
     * The start date 20270101 is also the expected nextRunDate of every entry added below.
     */
    private static final String SCHEDULE = "&startDate=20270101&stopDate=20271231&jobQueue=RQ1";

    /**
     * Every call uses the same grace period of 10 and late flag hold, so only frequency and run
     * time tell the entries apart.
     */
    private static String add(String frequency, String runTime) throws Exception {
        return get("AddRecurringJob?jobOwner=jsmith&jobName=RJ1&frequency=" + frequency + "&runTime=" + runTime
            + SCHEDULE + "&gracePeriod=10&lateFlag=hold");
    }

    @Test
    public void recurringJobsAreAddedChangedListedAndDeleted() throws Exception {
        post("AddJobQueue", "<ACTION><JOBQUEUE queueName=\"RQ1\" maxJobs=\"2\"/></ACTION>");
        post("AddJob", "<ACTION><JOB jobOwner=\"jsmith\" jobName=\"RJ1\" jobType=\"singleStep\">"
            + "<JOBSTEP jobStepNumber=\"0\" jobStepType=\"user\" token=\"dbcount\"/></JOB></ACTION>");

        // Add: each gets the next sequence number and its next run date
        assertTrue(add("daily", "080000").contains("sequenceNumber=\"0\""));
        // The second add takes sequence number 1, one after the daily entry.
        assertTrue(add("weekly", "090000").contains("sequenceNumber=\"1\""));
        String third = add("monthly", "100000");
        assertTrue(third, third.contains("sequenceNumber=\"2\" gracePeriod=\"10\" jobQueue=\"RQ1\" nextRunDate=\"20270101\""));
        // A run time must have six digits (HHMMSS); "0800" is refused, and the list count of 3
        // below shows it was never stored.
        assertTrue(add("daily", "0800").contains("Illegal format for start time"));

        // Inquire
        String second = get("InquireRecurringJob?jobOwner=jsmith&sequenceNumber=1");
        assertTrue(second, second.contains("frequency=\"weekly\""));
        assertTrue(second, second.contains("runTime=\"090000\""));

        // Change: the job as read, then the changes
        String old = "jobOwner=\"jsmith\" sequenceNumber=\"1\" jobName=\"RJ1\" jobQueue=\"RQ1\" frequency=\"weekly\""
            + " gracePeriod=\"10\" lateFlag=\"hold\" startDate=\"20270101\" runTime=\"090000\" stopDate=\"20271231\""
            + " nextRunDate=\"20270101\" lastSubmitDate=\"\"";
        // The old record repeats every field exactly as inquired, while the new record carries
        // only the key and the fields to change: grace period 30 and an hourly frequency.
        String changed = post("ChangeRecurringJob", "<ACTION><OLDRECURRINGJOB " + old + "/>"
            + "<NEWRECURRINGJOB jobOwner=\"jsmith\" sequenceNumber=\"1\" gracePeriod=\"30\" frequency=\"hourly\"/></ACTION>");
        assertTrue(changed, changed.contains("Recurring job updated."));
        assertTrue(get("InquireRecurringJob?jobOwner=jsmith&sequenceNumber=1").contains("gracePeriod=\"30\""));

        // List
        String list = get("ListRecurringJob?jobOwner=jsmith");
        assertTrue(list, list.contains("numRecords=\"3\""));

        // Delete the first: the later ones close up
        String deleted = get("DeleteRecurringJob?jobOwner=jsmith&sequenceNumber=0&jobName=RJ1&frequency=daily&runTime=080000"
            + SCHEDULE + "&gracePeriod=10&lateFlag=hold&nextRunDate=20270101");
        assertTrue(deleted, deleted.contains("Recurring job Deleted."));
        list = get("ListRecurringJob?jobOwner=jsmith");
        // count comes from JobDefinitionsTest and is used here on the text of a list answer.
        assertEquals(list, 2, count(list, "<RECURRINGJOB "));
        // The weekly entry, whose grace period was changed to 30, moves from number 1 to number 0
        // once entry 0 is deleted.
        assertTrue(list, list.contains("sequenceNumber=\"0\" gracePeriod=\"30\""));
        // The monthly entry moves from number 2 to number 1 and keeps its own grace period of 10
        // and queue RQ1.
        assertTrue(list, list.contains("sequenceNumber=\"1\" gracePeriod=\"10\" jobQueue=\"RQ1\" nextRunDate=\"20270101\""
            + " jobOwner=\"jsmith\" lateFlag=\"hold\" frequency=\"monthly\""));
    }
}
