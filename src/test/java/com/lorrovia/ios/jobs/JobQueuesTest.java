/*
 * Exercises the job queue and job queue group actions by posting ACTION XML through
 * JobDefinitionsTest.post and checking the text of each answer. The three helpers build the
 * payloads: queue wraps raw attributes in a self-closing JOBQUEUE element, group opens a
 * JOBQUEUEGROUP element that the caller closes, and member makes one MEMBER element to put inside
 * it. Each test adds its own queues and groups under its own names before it changes, inquires or
 * deletes them. Range checks, the default values, deletes of queues still in use and group cycles
 * are each checked against the text of the answer.
 */
package com.lorrovia.ios.jobs;

import static com.lorrovia.ios.jobs.JobDefinitionsTest.get;
import static com.lorrovia.ios.jobs.JobDefinitionsTest.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestRecords;

import org.junit.Test;

/** Job queues and job queue groups over HTTP. */
public class JobQueuesTest {

    /**
     * The attributes are pasted into the element as given, so callers write the quotes themselves,
     * for example queueName="QADD" maxJobs="5".
     */
    private static String queue(String action, String attributes) throws Exception {
        return post(action, "<ACTION><JOBQUEUE " + attributes + "/></ACTION>");
    }

    /**
     * The opening tag is left unclosed after groupName, so rest must supply any more attributes,
     * then ">", then the members; a bare ">" gives an empty group, which the Inquire and Delete
     * calls below rely on.
     */
    private static String group(String action, String name, String rest) throws Exception {
        return post(action, "<ACTION><JOBQUEUEGROUP groupName=\"" + name + "\"" + rest + "</JOBQUEUEGROUP></ACTION>");
    }

    /**
     * Gives one self-closing MEMBER element; a type of "queue" names a job queue and "group" names
     * another job queue group.
     */
    private static String member(String name, String type) {
        return "<MEMBER memberName=\"" + name + "\" memberType=\"" + type + "\"/>";
    }

    @Test
    public void addJobQueueStoresItWithTheDefaults() throws Exception {
        // Only queueName and maxJobs are given, so the later inquiry shows which values the server
        // fills in for the rest.
        String added = queue("AddJobQueue", "queueName=\"QADD\" maxJobs=\"5\"");
        assertTrue(added, added.contains("Job Queue Added"));
        String stored = queue("InquireJobQueue", "queueName=\"QADD\"");
        // The unset fields come back as priority 30, zero update jobs and status active, and the
        // attributes must appear in exactly this order for contains to match.
        assertTrue(stored, stored.contains("maxJobs=\"5\" queuePriority=\"30\" queueName=\"QADD\" maxUpdateJobs=\"0\" queueStatus=\"active\" status=\"pass\""));
    }

    @Test
    public void addJobQueueRefusesLimitsOutOfRange() throws Exception {
        // RUNJOBS of system/lajs.cfg is 20
        assertTrue(queue("AddJobQueue", "queueName=\"QLIM\" maxJobs=\"21\"").contains("greater than 20 as defined in lajs.cfg"));
        // Zero lies below the lower limit, just as 21 lies above the configured upper one.
        assertTrue(queue("AddJobQueue", "queueName=\"QLIM\" maxJobs=\"0\"").contains("Value must be greater than 0"));
        // maxUpdateJobs may not exceed maxJobs: 3 update jobs on a queue of 2 is refused.
        assertTrue(queue("AddJobQueue", "queueName=\"QLIM\" maxJobs=\"2\" maxUpdateJobs=\"3\"").contains("greater than or equal to max update jobs"));
        // 40 is one above the top of the 20 to 39 priority range.
        assertTrue(queue("AddJobQueue", "queueName=\"QLIM\" maxJobs=\"2\" queuePriority=\"40\"").contains("Priority must be 20 - 39"));
        // All four adds failed, so QLIM was never stored.
        assertTrue(queue("InquireJobQueue", "queueName=\"QLIM\"").contains("RecordNotFoundException"));
    }

    @Test
    public void updateJobQueueKeepsWhatItIsNotGiven() throws Exception {
        queue("AddJobQueue", "queueName=\"QUPD\" maxJobs=\"5\" queuePriority=\"25\"");
        // queuePriority is left out of the update, so the inquiry below must still show the 25
        // from the add.
        String updated = queue("UpdateJobQueue", "queueName=\"QUPD\" maxJobs=\"7\" queueStatus=\"inactive\"");
        assertTrue(updated, updated.contains("Job Queue Updated"));
        assertTrue(queue("InquireJobQueue", "queueName=\"QUPD\"").contains("maxJobs=\"7\" queuePriority=\"25\" queueName=\"QUPD\" maxUpdateJobs=\"0\" queueStatus=\"inactive\""));
        // 19 is one below the priority range, so the update check matches the add check.
        assertTrue(queue("UpdateJobQueue", "queueName=\"QUPD\" queuePriority=\"19\"").contains("Priority must be 20 - 39"));
    }

    @Test
    public void deleteJobQueueRefusesTheDefaultQueueAndAQueueInUse() throws Exception {
        queue("AddJobQueue", "queueName=\"QDEL\" maxJobs=\"2\"");
        assertTrue(queue("DeleteJobQueue", "queueName=\"QDEL\"").contains("Job Queue Deleted"));
        assertTrue(queue("InquireJobQueue", "queueName=\"QDEL\"").contains("RecordNotFoundException"));

        // The starred name stands for the default job queue, which the delete refuses whatever its
        // contents.
        assertTrue(queue("DeleteJobQueue", "queueName=\"**********\"").contains("Can't delete the default job queue"));

        queue("AddJobQueue", "queueName=\"QUSED\" maxJobs=\"2\"");
        post("AddJob", "<ACTION><JOB jobOwner=\"admin\" jobName=\"QJOB\" jobType=\"singleStep\">"
            + "<JOBSTEP jobStepNumber=\"0\" jobStepType=\"user\" token=\"dbcount\"/></JOB></ACTION>");
        // A recurring job of QJOB scheduled on QUSED is what makes the queue count as in use.
        assertTrue(get("AddRecurringJob?jobOwner=admin&jobName=QJOB&jobQueue=QUSED&frequency=daily&runTime=080000"
            + "&startDate=20270101&stopDate=20271231&gracePeriod=0&lateFlag=hold").contains("Recurring job added."));
        // The refused delete must leave the queue in place, which the inquiry that follows
        // confirms with status pass.
        assertTrue(queue("DeleteJobQueue", "queueName=\"QUSED\"").contains("in use by a recurring jobs"));
        assertTrue(queue("InquireJobQueue", "queueName=\"QUSED\"").contains("status=\"pass\""));
    }

    @Test
    public void deleteJobQueueRefusesAQueueWithAWaitingJob() throws Exception {
        queue("AddJobQueue", "queueName=\"QWAIT\" maxJobs=\"2\"");
        // queuedjob: JOBNUMBER USERNAME JOBNAME JOBQUEUE STATUS (30 waiting) TYPE (2 user step)
        TestRecords.insert("QUEUEDJOB", "0000000701", "qwowner", "QWJOB", "QWAIT", "30", "2");
        String refused = queue("DeleteJobQueue", "queueName=\"QWAIT\"");
        assertTrue(refused, refused.contains("in use by an active or waiting job"));
    }

    @Test
    public void jobQueueGroupsAreAddedChangedAndDeleted() throws Exception {
        queue("AddJobQueue", "queueName=\"QG1\" maxJobs=\"2\"");
        queue("AddJobQueue", "queueName=\"QG2\" maxJobs=\"2\"");

        String added = group("AddJobQueueGroup", "GQA", " groupDescription=\"two queues\">" + member("QG1", "queue") + member("QG2", "queue"));
        assertTrue(added, added.contains("Job Queue Group Added"));
        assertTrue(group("AddJobQueueGroup", "GQX", ">" + member("NOQUEUE", "queue")).contains("status=\"fail\""));

        // The update sends only a new description and no members, and the inquiry further down
        // shows that QG1 is still a member.
        String updated = group("UpdateJobQueueGroup", "GQA", " groupDescription=\"renamed\">");
        assertTrue(updated, updated.contains("Job Queue Group Updated"));

        assertTrue(group("DeleteJobQueueGroupMember", "GQA", ">" + member("QG2", "queue")).contains("Member Deleted"));
        group("AddJobQueueGroup", "GQB", " groupDescription=\"nested\">");
        assertTrue(group("AddJobQueueGroupMember", "GQA", ">" + member("GQB", "group")).contains("Member added"));

        String stored = group("InquireJobQueueGroup", "GQA", ">");
        assertTrue(stored, stored.contains("groupName=\"GQA\" groupDescription=\"renamed\" status=\"pass\""));
        assertTrue(stored, stored.contains("memberName=\"QG1\" memberType=\"queue\""));
        assertTrue(stored, stored.contains("memberName=\"GQB\" memberType=\"group\""));
        assertFalse(stored, stored.contains("memberName=\"QG2\""));

        assertTrue(group("DeleteJobQueueGroup", "GQB", ">").contains("Job Queue Group Deleted"));
        // The deleted group can no longer be inquired.
        assertTrue(group("InquireJobQueueGroup", "GQB", ">").contains("RecordNotFoundException"));
        // Deleting GQB also takes it out of GQA's member list, so no reference to the removed
        // group is left behind.
        assertFalse(group("InquireJobQueueGroup", "GQA", ">").contains("memberName=\"GQB\""));
    }

    @Test
    public void aGroupMadeToContainItselfIsRefused() throws Exception {
        group("AddJobQueueGroup", "GRA", " groupDescription=\"outer\">");
        // GRB already holds GRA, so the two refusals below test both a direct self reference and a
        // two-step cycle.
        group("AddJobQueueGroup", "GRB", " groupDescription=\"inner\">" + member("GRA", "group"));

        // Adding GRA to itself is the direct case.
        assertTrue(group("AddJobQueueGroupMember", "GRA", ">" + member("GRA", "group")).contains("GroupRecursionException"));
        // Adding GRB to GRA would close the loop GRA, GRB, GRA.
        assertTrue(group("AddJobQueueGroupMember", "GRA", ">" + member("GRB", "group")).contains("GroupRecursionException"));
        // GRA started empty and both adds were refused, so it must still have no MEMBER element at
        // all.
        assertFalse(group("InquireJobQueueGroup", "GRA", ">").contains("<MEMBER "));
    }
}
