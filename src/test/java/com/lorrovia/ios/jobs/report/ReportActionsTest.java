/*
 * Drives the report actions over HTTP on the two print files of job RPTEST, which the class setup
 * runs to normal completion as qjuser. The setup also puts jsmith in qjuser's user group and adds
 * the distribution list and group QJLIST holding admin, so that reports can be distributed.
 * Reports are named by owner, print file name and step directory through the report helper. Show,
 * print, distribute, search and delete are then checked both by their answers and by the files
 * they leave under DIR.
 */
package com.lorrovia.ios.jobs.report;

import static com.lorrovia.ios.jobs.TestJobs.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.ios.jobs.TestJobs;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/** The report actions over HTTP, on the reports of a job run by the batch scheduler stand-in. */
public class ReportActionsTest {

    /**
     * Print files of qjuser's job RPTEST are kept here, one subdirectory per step number.
     */
    private static final String DIR = Lawson.lawdir + "/print/qjuser/rptest/";

    @BeforeClass
    public static void runJobWithTwoReports() throws Exception {
        // Each token makes one step: AP150 writes its report under step directory 1 and GL190
        // under directory 2, which is how the report helper is called in the tests.
        TestJobs.defineJob("qjuser", "RPTEST", "AP150", "GL190");
        String nbr = TestJobs.submit("RPTEST");
        assertTrue(action("RunImmediateQueuedJob?jobNumber=" + nbr).contains("Job Has Been Submitted"));
        // The run must reach normalCompletion before the tests list its reports.
        TestJobs.awaitStatus(nbr, "normalCompletion");
        // qjuser (stub-data USERINFO: user group QJUSERS, distribution group 0QJDGG) may send reports to
        // the users of its user group and the lists of its distribution group.
        // A list qjuser adds joins its distribution group; the distributor also looks the name up as a group.
        TestJobs.insert("USERGRPDTL", "USERGRP", "QJUSERS", "USERNAME", "jsmith", "TYPE", "85");
        // The list QJLIST holds the user admin, and the group of the same name added next is what
        // a group distribution to QJLIST resolves.
        assertTrue(post("AddDistributionList", "<DISTRIBUTIONLIST listName=\"QJLIST\" listDescription=\"report readers\">"
            + "<USER userName=\"admin\"/></DISTRIBUTIONLIST>").contains("status=\"pass\""));
        assertTrue(post("AddDistributionGroup", "<DISTRIBUTIONGROUP groupName=\"QJLIST\" groupDescription=\"report readers\"/>")
            .contains("status=\"pass\""));
    }

    /**
     * Unlike the other tests' helpers, this one posts as qjuser, so the list and group belong to
     * qjuser.
     */
    private static String post(String action, String xml) throws Exception {
        return TestWebApp.get().post("/action/" + action, "text/xml", "<ACTION>" + xml + "</ACTION>", "qjuser", "qjuser1").body;
    }

    /**
     * The path holds slashes, so it is URL-encoded into a single query value; the file name is the
     * lower-case token plus .prt.
     */
    private static String report(String step, String token) throws Exception {
        return "reportOwner=qjuser&printFileName=" + token + ".prt&printFilePath="
            + URLEncoder.encode(DIR + step, "UTF-8");
    }

    /**
     * split with limit -1 keeps the trailing empty piece, so n matches give n + 1 pieces; for
     * example "aXbX" split on "X" gives a, b and "", which counts as 2. text is read as a regular
     * expression.
     */
    private static int count(String body, String text) {
        return body.split(text, -1).length - 1;
    }

    @Test
    public void listShowAndPrintReports() throws Exception {
        String list = action("ListReports?reportOwner=qjuser");
        // One report per step gives two RPTEST entries.
        assertEquals(list, 2, count(list, "jobName=\"RPTEST\""));
        // the list is keyed by the report owner asked for
        assertEquals(0, count(action("ListReports?reportOwner=admin"), "jobName=\"RPTEST\""));

        String csv = action("ShowReport?reportType=CSV&" + report("1", "ap150"));
        assertTrue(csv, csv.contains("TOKEN,AP150"));
        // Showing the report as CSV also leaves ap150.csv beside the print file.
        assertTrue(new File(DIR + "1/ap150.csv").exists());
        // The HTML view is limited to page 1 only, and its text includes the PRODUCTLINE value
        // given to the job step.
        String html = action("ShowReport?reportType=HTML&startPage=1&numberPages=1&" + report("2", "gl190"));
        assertTrue(html, html.contains("PRODUCTLINE  PROD"));
        String pdf = action("ShowReport?reportType=PDF&layout=PDF158&deliveryType=INLINE&" + report("1", "ap150"));
        assertTrue(pdf, pdf.startsWith("%PDF"));
        // The PDF file name takes its _L158 suffix from the layout PDF158.
        assertTrue(new File(DIR + "1/ap150_L158.pdf").exists());
        // XLS is not among the report types accepted, so the call fails.
        assertTrue(action("ShowReport?reportType=XLS&" + report("1", "ap150")).contains("status=\"fail\""));

        String printed = action("PrintReport?printer=QJPRT&numCopies=2&" + report("1", "ap150"));
        assertTrue(printed, printed.contains("File Has Been Printed"));
        // Without a printer the print request fails.
        assertTrue(action("PrintReport?" + report("1", "ap150")).contains("status=\"fail\""));
    }

    @Test
    public void distributeSearchAndDeleteReports() throws Exception {
        String toUser = action("DistributeReport?destinationType=user&destination=jsmith&" + report("2", "gl190"));
        assertTrue(toUser, toUser.contains("status=\"pass\""));
        // jsmith now owns a copy of the GL190 report, reached through the user group set up before
        // the tests.
        assertEquals(1, count(action("ListReports?reportOwner=jsmith"), "jobName=\"RPTEST\""));
        String toGroup = action("DistributeReport?destinationType=group&destination=QJLIST&" + report("2", "gl190"));
        assertTrue(toGroup, toGroup.contains("status=\"pass\""));
        // Distributing to the group QJLIST reaches its one member, admin.
        assertEquals(1, count(action("ListReports?reportOwner=admin"), "jobName=\"RPTEST\""));
        // A group that does not exist fails the distribution.
        assertTrue(action("DistributeReport?destinationType=group&destination=NOLIST&" + report("2", "gl190"))
            .contains("status=\"fail\""));

        String search = action("SearchReport?searchTerm=PROD&maxResults=5&" + report("2", "gl190"));
        // its search service is empty: the answer holds no hits
        assertTrue(search, search.contains("actionname=\"SEARCHREPORT\"") && search.contains("<SEARCH status=\"pass\""));

        // Deleting the AP150 report removes its .prt file and leaves qjuser with one RPTEST
        // report.
        assertTrue(action("DeleteReport?" + report("1", "ap150")).contains("status=\"pass\""));
        assertFalse(new File(DIR + "1/ap150.prt").exists());
        assertEquals(1, count(action("ListReports?reportOwner=qjuser"), "jobName=\"RPTEST\""));
    }
}
