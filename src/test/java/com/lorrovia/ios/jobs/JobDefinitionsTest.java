/*
 * Drives the batch job actions over HTTP as admin and checks the XML answers, with one test going
 * through JobService directly. Most tests add a fresh job under their own name, read it back with
 * InquireJob and match attributes by substring, so they depend on attribute order in the answer.
 * Steps are numbered from 0, and nextStepKey is the key the next step will get. Adding or deleting
 * a step renumbers the later steps.
 */
package com.lorrovia.ios.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.impl.SecurityViolationException;
import com.lorrovia.ios.jobs.job.CSVAttrDataImpl;
import com.lorrovia.ios.jobs.job.JobDataImpl;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobServiceFactory;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.jobs.job.JobStepWrkDataImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Batch job definitions over HTTP: AddJob, InquireJob, ChangeJob, ListJobs, steps, CSV attributes, parameter screens. */
public class JobDefinitionsTest {

    /** Posts the XML body to the action as admin. */
    static String post(String action, String xml) throws Exception {
        return TestWebApp.get().post("/action/" + action, "text/xml", xml, TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD).body;
    }

    /**
     * Runs a GET action as admin, with the query already part of the path.
     */
    static String get(String pathAndQuery) throws Exception {
        return TestWebApp.get().get("/action/" + pathAndQuery, TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD).body;
    }

    /** A two-step job of admin: EM20 (application, PROD) then rptcopy (universe). */
    static String addTwoStepJob(String jobName) throws Exception {
        // The raw AddJob answer is returned unchecked, so a caller that needs a pass must assert
        // it. After the two steps, keyed 0 and 1, nextStepKey is 2.
        return post("AddJob", "<ACTION><JOB jobOwner=\"admin\" jobName=\"" + jobName + "\" jobDescription=\"two steps\""
            + " jobType=\"multiStep\">"
            + "<JOBSTEP jobStepNumber=\"0\" jobStepType=\"application\" token=\"EM20\" dataArea=\"PROD\"/>"
            + "<JOBSTEP jobStepNumber=\"1\" jobStepType=\"universe\" token=\"rptcopy\" jobStepDescription=\"copy\"/>"
            + "</JOB></ACTION>");
    }

    static String inquire(String jobName) throws Exception {
        return get("InquireJob?jobOwner=admin&jobName=" + jobName);
    }

    /**
     * Counts matches including overlapping ones, because each search restarts one character after
     * the last hit; count("aaa", "aa") is 2.
     */
    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void addJobStoresItsStepsWithTheirReports() throws Exception {
        String added = addTwoStepJob("JDADD");
        // Steps keyed 0 and 1 leave 2 as the next key, and no work file path was given, so it is
        // empty.
        assertTrue(added, added.contains("nextStepKey=\"2\" workFilePath=\"\" status=\"pass\""));

        String stored = inquire("JDADD");
        assertEquals(stored, 2, count(stored, "<JOBSTEP "));
        assertTrue(stored, stored.contains("token=\"EM20\""));
        // The EM20 step is marked as having both parameters and CSV attributes.
        assertTrue(stored, stored.contains("hasParameters=\"true\" hasCSVAttributes=\"true\""));
        // the program's report, the report of its work file that is a report, and the universe step's
        assertTrue(stored, stored.contains("printFileName=\"EM20.prt\""));
        assertTrue(stored, stored.contains("printFileName=\"EM20-STAT\""));
        assertTrue(stored, stored.contains("printFileName=\"rptcopy.prt\""));
        // The print path ends with the owner, the lowercase job name and a number that follows
        // nextStepKey: 2 here, and 3 after the AddJobStep test adds a step.
        assertTrue(stored, stored.contains("/print/admin/jdadd/2\""));
    }

    @Test
    public void addJobRefusesANameWithAForbiddenCharacter() throws Exception {
        String r = post("AddJob", "<ACTION><JOB jobOwner=\"admin\" jobName=\"JD*X\" jobType=\"singleStep\">"
            + "<JOBSTEP jobStepNumber=\"0\" jobStepType=\"user\" token=\"dbcount\"/></JOB></ACTION>");
        assertTrue(r, r.contains("job name cannot contain"));
        // The refused name leaves no record, so inquiring it answers RecordNotFoundException.
        assertTrue(inquire("JD*X").contains("RecordNotFoundException"));
    }

    @Test
    public void changeJobChangesTheDescriptionButNotTheType() throws Exception {
        addTwoStepJob("JDCHG");
        String changed = post("ChangeJob", "<ACTION><JOB jobOwner=\"admin\" jobName=\"JDCHG\" jobDescription=\"changed\""
            + " jobType=\"multiStep\" workFilePath=\"/tmp/jd\"/></ACTION>");
        assertTrue(changed, changed.contains("status=\"pass\""));
        // The description and work file path change, while the type stays multiStep.
        assertTrue(inquire("JDCHG").contains("jobDescription=\"changed\" jobType=\"multiStep\" nextStepKey=\"2\" workFilePath=\"/tmp/jd\""));

        // Changing the type to singleStep must fail and leave the earlier description in place.
        String refused = post("ChangeJob", "<ACTION><JOB jobOwner=\"admin\" jobName=\"JDCHG\" jobDescription=\"x\""
            + " jobType=\"singleStep\"/></ACTION>");
        assertTrue(refused, refused.contains("status=\"fail\""));
        assertTrue(inquire("JDCHG").contains("jobDescription=\"changed\""));
    }

    @Test
    public void listJobsListsTheOwnersJobs() throws Exception {
        for (String name : new String[] {"JDL1", "JDL2"}) {
            post("AddJob", "<ACTION><JOB jobOwner=\"jsmith\" jobName=\"" + name + "\" jobType=\"singleStep\">"
                + "<JOBSTEP jobStepNumber=\"0\" jobStepType=\"user\" token=\"dbcount\"/></JOB></ACTION>");
        }
        String list = get("ListJobs?jobOwner=jsmith");
        // The owner can also hold jobs from other tests, so numRecords is compared with the JOB
        // elements counted in the same answer rather than a fixed number.
        assertTrue(list, list.contains("numRecords=\"" + count(list, "<JOB ") + "\""));
        assertTrue(list, list.contains("<JOB jobName=\"JDL1\""));
        assertTrue(list, list.contains("<JOB jobName=\"JDL2\""));
    }

    @Test
    public void listJobsKeepsTheFiltersOrWhenAStepFieldIsPurged() throws Exception {
        for (String name : new String[] {"JDF1", "JDF2"}) {
            post("AddJob", "<ACTION><JOB jobOwner=\"jsmith\" jobName=\"" + name + "\" jobType=\"singleStep\">"
                + "<JOBSTEP jobStepNumber=\"0\" jobStepType=\"user\" token=\"dbcount\"/></JOB></ACTION>");
        }
        // JDL1 and JDL2 also run dbcount for this owner, so exactly two matches show that the
        // parenthesised OR was kept next to the step field. The filter is URL-encoded because it
        // holds spaces and parentheses.
        String list = get("ListJobs?jobOwner=jsmith&filter="
            + java.net.URLEncoder.encode("( jobName EQ JDF1 OR jobName EQ JDF2 ) AND token EQ dbcount", "UTF-8"));
        assertTrue(list, list.contains("<JOB jobName=\"JDF1\"") && list.contains("<JOB jobName=\"JDF2\""));
        assertEquals(list, 2, count(list, "<JOB "));
    }

    @Test
    public void addJobStepInsertsAStepAndMovesTheLaterOnes() throws Exception {
        addTwoStepJob("JDSTEP");
        // Inserting at number 1 puts dbcount before rptcopy, so rptcopy moves from key and number
        // 1 to 2 and nextStepKey becomes 3.
        String r = post("AddJobStep", "<ACTION><JOBSTEP jobOwner=\"admin\" jobName=\"JDSTEP\" jobStepNumber=\"1\""
            + " jobStepType=\"user\" token=\"dbcount\" jobStepDescription=\"count\"/></ACTION>");
        assertTrue(r, r.contains("nextStepKey=\"3\""));

        String stored = inquire("JDSTEP");
        assertTrue(stored, stored.contains("token=\"dbcount\" jobStepDescription=\"count\" jobStepKey=\"1\" jobStepNumber=\"1\""));
        assertTrue(stored, stored.contains("token=\"rptcopy\" jobStepDescription=\"copy\" jobStepKey=\"2\" jobStepNumber=\"2\""));
        assertTrue(stored, stored.contains("/print/admin/jdstep/3\""));
    }

    @Test
    public void deleteJobStepTakesTheStepAsStoredAndMovesTheLaterOnes() throws Exception {
        addTwoStepJob("JDDEL");
        // DeleteJobStep is given the step exactly as InquireJob returned it, and a copy with any
        // stored field changed must be refused.
        String step0 = stepAsStored(inquire("JDDEL"), 0);

        String stale = post("DeleteJobStep", "<ACTION>" + step0.replace("token=\"EM20\"", "token=\"EM21\"") + "</ACTION>");
        // The stale request must delete nothing, because the valid delete below leaves exactly one
        // of the two steps.
        assertTrue(stale, stale.contains("StaleDataException"));

        String r = post("DeleteJobStep", "<ACTION>" + step0 + "</ACTION>");
        assertTrue(r, r.contains("status=\"pass\""));
        String stored = inquire("JDDEL");
        assertEquals(stored, 1, count(stored, "<JOBSTEP "));
        // The remaining rptcopy step is renumbered to key and number 0.
        assertTrue(stored, stored.contains("token=\"rptcopy\" jobStepDescription=\"copy\" jobStepKey=\"0\" jobStepNumber=\"0\""));
    }

    /** The JOBSTEP element of the step number as InquireJob gave it, without its reports. */
    private static String stepAsStored(String inquired, int stepNbr) {
        // [^>]* keeps the match inside one opening tag. Turning its final > into /> makes an
        // element that can be posted on its own.
        Matcher m = Pattern.compile("<JOBSTEP [^>]*jobStepNumber=\"" + stepNbr + "\"[^>]*>").matcher(inquired);
        assertTrue(inquired, m.find());
        return m.group().replaceFirst(">$", "/>");
    }

    @Test
    public void inquireCsvAttributesGivesTheWorkFileWithTheUsersDefaults() throws Exception {
        addTwoStepJob("JDCSV");
        // No CSV attributes were saved for this job, so the answer gives the step's work file with
        // the user's locale defaults, such as / as the date separator.
        String r = post("InquireCSVAttributes", "<ACTION><JOBSTEP jobOwner=\"admin\" jobName=\"JDCSV\" jobStepNumber=\"0\""
            + " jobStepKey=\"0\" token=\"EM20\" dataArea=\"PROD\" productLine=\"PROD\"/></ACTION>");
        assertTrue(r, r.contains("<CSVATTRIBUTES "));
        assertTrue(r, r.contains("workFileName=\"EM20-CSV\""));
        assertTrue(r, r.contains("workFileType=\"userLocaleDefaults\""));
        assertTrue(r, r.contains("dateSeparator=\"/\""));
    }

    @Test
    public void deleteCsvAttributesIsRefusedOnASecuredJob() throws Exception {
        addTwoStepJob("JDCSVSEC");
        JobService service = JobServiceFactory.getJobService();
        UserProfile admin = AgentContainerFactory.getInstance().createUserProfile("admin");
        JobDataImpl job = new JobDataImpl();
        job.setJobOwner("admin");
        job.setJobName("JDCSVSEC");
        CSVAttrDataImpl csv = new CSVAttrDataImpl();
        // The step comes from the service's own inquiry, so its fields match the stored ones apart
        // from the trim below.
        JobStepDataImpl step = (JobStepDataImpl) service.inquireJob(job, admin).getJobSteps().get(0);
        // the work file records compare the step with its stored fields trimmed
        step.setParams(step.getParams().trim());
        csv.setJobStep(step);
        JobStepWrkDataImpl wrk = new JobStepWrkDataImpl();
        wrk.setFileName("EM20-CSV");
        List<JobStepWrkData> wrks = new ArrayList<JobStepWrkData>();
        wrks.add(wrk);
        csv.setCSVAttributes(wrks);
        // Saving one work file record for EM20-CSV gives the deletes something to remove.
        service.updateCsvAttributes(csv, admin);

        // lsallowed may act on admin's jobs, but not on this one (stub-security.txt)
        try {
            service.deleteCsvAttributes(csv, AgentContainerFactory.getInstance().createUserProfile("lsallowed"));
            fail("deleted by a user the job is secured from");
        } catch (SecurityViolationException expected) {
        }
        // The admin's delete still returns one removed record, so the refused delete removed
        // nothing.
        assertEquals(1, service.deleteCsvAttributes(csv, admin).size());
    }

    @Test
    public void retrieveParameterScreenReadsTheScreenFileOrBuildsTheDefault() throws Exception {
        addTwoStepJob("JDPRM");
        // Step 1 is rptcopy, whose screen is read from a file, and _SECTION asks for both the form
        // and data sections.
        String fromFile = get("RetrieveParameterScreen?jobOwner=admin&jobName=JDPRM&jobStepNumber=1&_SECTION=form;data");
        assertTrue(fromFile, fromFile.contains("<FORM token=\"rptcopy\" type=\"universe\" category=\"UTIL\" title=\"Copy Report\" numberFields=\"3\""));
        assertTrue(fromFile, fromFile.contains("fieldType=\"INPUT\" defaultValue=\"/tmp\""));
        // the field starts where its content does: "/tmp" is at column 15, after "To folder     ["
        assertTrue(fromFile, fromFile.contains("row=\"2\" column=\"15\" align=\"left\" fieldType=\"INPUT\" defaultValue=\"/tmp\""));
        assertTrue(fromFile, fromFile.contains("fieldType=\"OPTION\" defaultValue=\"N\""));
        assertFalse(fromFile, fromFile.contains("status=\"fail\""));

        post("AddJob", "<ACTION><JOB jobOwner=\"admin\" jobName=\"JDPRM2\" jobType=\"singleStep\">"
            + "<JOBSTEP jobStepNumber=\"0\" jobStepType=\"user\" token=\"dbcount\"/></JOB></ACTION>");
        // dbcount gets a built default screen that shows the command text, dbcount -v, as one
        // OUTPUT at row 1, column 14.
        String byDefault = get("RetrieveParameterScreen?jobOwner=admin&jobName=JDPRM2&jobStepNumber=0&_SECTION=form;data");
        assertTrue(byDefault, byDefault.contains("<OUTPUT size=\"10\" row=\"1\" column=\"14\" align=\"left\" text=\"dbcount -v\" />"));
        assertFalse(byDefault, byDefault.contains("status=\"fail\""));
    }
}
