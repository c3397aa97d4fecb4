/*
 * Drives the queued job actions over HTTP as qjuser, following each job by its status in
 * ListQueuedJobs. The class setup defines the two-step job QJTEST, submits it once, and adds the
 * queue QJQUEUE2 and the group QJGROUP as admin. The first test keeps jobs waiting and changes,
 * holds and cancels them. The second runs a job, kills it, recovers it, reads its log and deletes
 * it, and each status check there depends on the step before it.
 */
package com.lorrovia.ios.jobs.queuedjob;

import static com.lorrovia.ios.jobs.TestJobs.action;
import static com.lorrovia.ios.jobs.TestJobs.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.ios.jobs.TestJobs;

import org.junit.BeforeClass;
import org.junit.Test;

/** The queued job actions over HTTP, with the CGI and batch scheduler stand-ins. */
public class QueuedJobActionsTest {

    /**
     * Runs once before both tests, which share the job QJTEST and the queue QJQUEUE2.
     */
    @BeforeClass
    public static void defineJobAndQueues() throws Exception {
        // The steps are numbered 0 and 1 with the tokens AP150 and GL190; the log check at the end
        // of the second test looks for GL190 under step 2.
        TestJobs.defineJob("qjuser", "QJTEST", "AP150", "GL190");
        // the first submit makes the scheduler's default queue; qjuser's job queue group (stub-data
        // USERINFO) holds it and a second queue
        TestJobs.submit("QJTEST");
        // Each setup call must pass; otherwise ChangeWaitingJob would have no second queue to move
        // a job into.
        assertTrue(admin("AddJobQueue", "<JOBQUEUE queueName=\"QJQUEUE2\" maxJobs=\"5\"/>").contains("status=\"pass\""));
        assertTrue(admin("AddJobQueueGroup", "<JOBQUEUEGROUP groupName=\"QJGROUP\" groupDescription=\"qjuser\">"
            + "<MEMBER memberName=\"**********\" memberType=\"queue\"/><MEMBER memberName=\"QJQUEUE2\" memberType=\"queue\"/>"
            + "</JOBQUEUEGROUP>").contains("status=\"pass\""));
    }

    /**
     * Job queue and group setup is posted as the admin user, while every job action goes through
     * TestJobs.action as qjuser.
     */
    private static String admin(String action, String xml) throws Exception {
        return TestWebApp.get().post("/action/" + action, "text/xml", "<ACTION>" + xml + "</ACTION>",
            TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD).body;
    }

    @Test
    public void submitListChangeAndCancelWaitingJobs() throws Exception {
        String first = TestJobs.submit("QJTEST");
        String second = TestJobs.submit("QJTEST&startDate=20991231&startTime=230000");
        assertEquals("waiting", status(first));
        assertEquals("waitingOnTime", status(second));
        // Submitting a job name that has no definition gives a fail status, not a job number.
        assertTrue(action("SubmitJob?jobOwner=qjuser&jobName=NOSUCHJOB").contains("status=\"fail\""));
        // the list is keyed by the job owner asked for
        assertFalse(TestJobs.jsmithAction("ListQueuedJobs?jobOwner=jsmith").contains("jobNumber=\"" + first + "\""));

        // One call both holds the job and moves it to QJQUEUE2, a queue in qjuser's group.
        String changed = action("ChangeWaitingJob?jobNumber=" + first + "&jobStatus=hold&jobQueue=QJQUEUE2");
        assertTrue(changed, changed.contains("status=\"pass\""));
        assertEquals("hold", status(first));
        // (?s) lets .* cross line breaks, while [^>]* keeps jobQueue and jobNumber inside the same
        // QUEUEDJOB tag.
        assertTrue(action("ListQueuedJobs?jobOwner=qjuser").matches("(?s).*jobQueue=\"QJQUEUE2\"[^>]*jobNumber=\"" + first + "\".*"));

        assertTrue(action("CancelWaitingJob?jobNumber=" + first).contains("Waiting Job Canceled"));
        assertEquals("canceled", status(first));
        // a canceled job is no longer waiting
        assertTrue(action("CancelWaitingJob?jobNumber=" + first).contains("InvalidJobStatusException"));
        // A canceled job cannot be changed back to waiting.
        assertTrue(action("ChangeWaitingJob?jobNumber=" + first + "&jobStatus=waiting").contains("status=\"fail\""));
        // naming the status it has does not make it waiting
        assertTrue(action("ChangeWaitingJob?jobNumber=" + first + "&jobStatus=canceled&startTime=230000").contains("status=\"fail\""));
        // None of the changes to the first job touched the second one.
        assertEquals("waitingOnTime", status(second));
    }

    @Test
    public void runKillRecoverShowLogAndDeleteJob() throws Exception {
        String nbr = TestJobs.submit("QJTEST");
        assertTrue(action("RunImmediateQueuedJob?jobNumber=" + nbr).contains("Job Has Been Submitted"));
        // RunImmediateQueuedJob marks the job running at once, so the status is read with no wait.
        assertEquals("running", status(nbr));
        assertTrue(action("KillActiveJob?jobNumber=" + nbr).contains("A Kill Has Been Issued For This Job"));
        assertEquals("needsRecovery", status(nbr));
        // A second kill is refused because needsRecovery is not an active status, and
        // DeleteCompletedJob is refused because the job has not completed.
        assertTrue(action("KillActiveJob?jobNumber=" + nbr).contains("InvalidJobStatusException"));
        assertTrue(action("DeleteCompletedJob?jobNumber=" + nbr).contains("InvalidJobStatusException"));

        assertTrue(action("RecoverQueuedJob?jobNumber=" + nbr).contains("Job Recovery Submitted"));
        // Recovery runs in the background, so the test polls through awaitStatus, which waits up
        // to 20 seconds.
        TestJobs.awaitStatus(nbr, "normalCompletion");
        String log = action("ShowQueuedJobLog?jobNumber=" + nbr);
        // The log must show the kill, the end of the second step and a normal finish.
        assertTrue(log, log.contains("killed") && log.contains("step 2 GL190 ended") && log.contains("completed normally"));

        assertTrue(action("DeleteCompletedJob?jobNumber=" + nbr).contains("status=\"pass\""));
        // Once the job is deleted it is no longer listed, so status returns null.
        assertNull(status(nbr));
    }
}
