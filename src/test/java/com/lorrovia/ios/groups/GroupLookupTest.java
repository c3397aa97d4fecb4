/*
 * Builds printer, user, distribution list and job queue groups, each with an inner group nested in
 * an outer one. It checks that each outer group's lookup flattens both levels into its items.
 * Printer and distribution data go in through admin action posts, while user and job queue data
 * are inserted straight into records. Each outer group must report size 2, its direct item plus
 * the inner group's, and the nested group's own name never counts as an item.
 */
package com.lorrovia.ios.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestRecords;
import com.lorrovia.ios.TestWebApp;
import com.lorrovia.ios.common.impl.RecordNotFoundException;
import com.lorrovia.ios.groups.distlist.DistributionListGroup;
import com.lorrovia.ios.groups.jobqueue.JobQueueGroup;
import com.lorrovia.ios.groups.printer.PrinterGroup;
import com.lorrovia.ios.groups.user.UserGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The group lookups as their callers use them (the drill's printer select, the job documents' user
 * check): a group read with its nested groups flattened into one list of items. Names GL* belong
 * to this class.
 */
public class GroupLookupTest {

    /**
     * The lookups below are called directly, not over HTTP, and run only after the web app has
     * been started here.
     */
    @BeforeClass
    public static void startApp() throws Exception {
        TestWebApp.get();
    }

    private static String post(String action, String body) throws Exception {
        TestWebApp.Response r = TestWebApp.get().post("/action/" + action, "text/xml",
            "<ACTION>" + body + "</ACTION>", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        // Requires a pass and no fail anywhere in the body, so one failing element in a post of
        // several fails the test.
        assertTrue(r.body, r.body.contains("status=\"pass\"") && !r.body.contains("status=\"fail\""));
        return r.body;
    }

    @Test
    public void printerGroupHoldsThePrintersOfItsNestedGroups() throws Exception {
        post("AddPrinter", "<PRINTER printer=\"GLP1\" printerDescription=\"One\" printerCommand=\"lp1\"/>"
            + "<PRINTER printer=\"GLP2\" printerDescription=\"Two\" printerCommand=\"lp2\"/>");
        // GLG1 holds GLP1, and GLG2 holds GLP2 directly and GLP1 through GLG1.
        post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"GLG1\" printerGroupDescription=\"Inner\"><PRINTER printer=\"GLP1\"/></PRINTERGROUP>"
            + "<PRINTERGROUP printerGroup=\"GLG2\" printerGroupDescription=\"Outer\"><PRINTER printer=\"GLP2\"/>"
            + "<PRINTERGROUP printerGroup=\"GLG1\"/></PRINTERGROUP>");

        PrinterGroup group = PrinterGroup.getPrinterGroup(TestWebApp.ADMIN, "GLG2");
        assertEquals("Outer", group.getDescription());
        // Size 2 counts GLP1 and GLP2 after flattening, not the nested group GLG1.
        assertEquals(2, group.getSize().intValue());
        // The padded name must still match, so trailing blanks do not stop the lookup.
        assertTrue(group.isItemInGroup("GLP1  "));
        assertTrue(group.isItemInGroup("GLP2"));
        assertFalse(group.isItemInGroup("GLG1"));
        try {
            PrinterGroup.getPrinterGroup(TestWebApp.ADMIN, "GLNONE");
            throw new AssertionError("an unknown printer group was found");
        } catch (RecordNotFoundException expected) {
            // the drill's printer select gets no group
        }
    }

    @Test
    public void userGroupHoldsTheUsersOfItsNestedGroups() throws Exception {
        TestRecords.insert("USER", "glu1");
        TestRecords.insert("USER", "glu2");
        TestRecords.insert("USERGRP", "GLUG1", "Inner");
        TestRecords.insert("USERGRP", "GLUG2", "Outer");
        // GLUG1 holds glu1, and GLUG2 holds glu2 directly and glu1 through the GLUG1 row below.
        TestRecords.insert("USERGRPDTL", "GLUG1", "glu1", "85");
        TestRecords.insert("USERGRPDTL", "GLUG2", "glu2", "85");
        TestRecords.insert("USERGRPDTL", "GLUG2", "GLUG1", "71");

        UserGroup group = UserGroup.getUserGroup(TestWebApp.ADMIN, "GLUG2");
        assertEquals(2, group.getSize().intValue());
        assertTrue(group.isItemInGroup("glu1"));
        assertTrue(group.isItemInGroup("glu2"));
        // The nested group's name is not one of the flattened items.
        assertFalse(group.isItemInGroup("GLUG1"));
    }

    @Test
    public void distributionListGroupHoldsTheListsOfItsNestedGroups() throws Exception {
        // The admin's USERINFO row is inserted before the list posts that are made as admin.
        TestRecords.insert("USERINFO", TestWebApp.ADMIN);
        post("AddDistributionList", "<DISTRIBUTIONLIST listName=\"GLL1\" listDescription=\"One\"/>");
        post("AddDistributionList", "<DISTRIBUTIONLIST listName=\"GLL2\" listDescription=\"Two\"/>");
        post("AddDistributionGroup", "<DISTRIBUTIONGROUP groupName=\"GLD1\" groupDescription=\"Inner\">"
            + "<MEMBER memberName=\"GLL1\" memberType=\"list\"/></DISTRIBUTIONGROUP>");
        // memberType says whether a member is a list or a group, so GLD2 reaches GLL1 only through
        // the group GLD1.
        post("AddDistributionGroup", "<DISTRIBUTIONGROUP groupName=\"GLD2\" groupDescription=\"Outer\">"
            + "<MEMBER memberName=\"GLD1\" memberType=\"group\"/><MEMBER memberName=\"GLL2\" memberType=\"list\"/></DISTRIBUTIONGROUP>");

        DistributionListGroup group = DistributionListGroup.getDistributionListGroup(TestWebApp.ADMIN, "GLD2");
        assertEquals(2, group.getSize().intValue());
        assertTrue(group.isItemInGroup("GLL1"));
        assertTrue(group.isItemInGroup("GLL2"));
    }

    @Test
    public void jobQueueGroupHoldsTheQueuesOfItsNestedGroups() throws Exception {
        TestRecords.insert("JOBQUEUE", "GLQ1");
        TestRecords.insert("JOBQUEUE", "GLQ2");
        TestRecords.insert("JOBQGRP", "GLJG1", "Inner");
        TestRecords.insert("JOBQGRP", "GLJG2", "Outer");
        // GLJG1 holds GLQ1, and GLJG2 holds GLQ2 directly and GLQ1 through the GLJG1 row below.
        TestRecords.insert("JOBQGRPDTL", "GLJG1", "GLQ1", "74");
        TestRecords.insert("JOBQGRPDTL", "GLJG2", "GLQ2", "74");
        TestRecords.insert("JOBQGRPDTL", "GLJG2", "GLJG1", "71");

        JobQueueGroup group = JobQueueGroup.getJobQueueGroup(TestWebApp.ADMIN, "GLJG2");
        assertEquals(2, group.getSize().intValue());
        assertTrue(group.isItemInGroup("GLQ1"));
        assertTrue(group.isItemInGroup("GLQ2"));
    }
}
