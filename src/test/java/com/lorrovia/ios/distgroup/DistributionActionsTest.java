/*
 * Drives the distribution list and distribution group actions over HTTP as the admin user. Each
 * test posts ACTION XML bodies built by small helpers and checks the XML the action answers with.
 * Lists are added, inquired, updated and deleted, and so are their users and the members of
 * groups. Missing names, unknown users or members, a printer in use and group recursion come back
 * as ERROR elements in a 200 response. Each test uses its own list and group names.
 */
package com.lorrovia.ios.distgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestRecords;
import com.lorrovia.ios.TestWebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The distribution list and distribution group actions over HTTP (names DA* belong to this class).
 * List users must have a GEN USERINFO record, and so must the signed-in user, whose record names
 * the group a new list joins.
 */
public class DistributionActionsTest {

    /**
     * Runs once before the tests. The USERINFO rows must exist before any list names dau1 or dau2,
     * and printer DAP1 is added through the query-string form of AddPrinter.
     */
    @BeforeClass
    public static void usersAndPrinter() throws Exception {
        TestRecords.insert("USERINFO", TestWebApp.ADMIN);
        TestRecords.insert("USERINFO", "dau1");
        TestRecords.insert("USERINFO", "dau2");
        TestWebApp.get().get("/action/AddPrinter?printer=DAP1&printerDescription=Lists&printerCommand=lp",
            TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
    }

    /**
     * Wraps the body in an ACTION element and posts it as text/xml. Action errors still arrive
     * with status 200, so callers look for ERROR elements in the returned body.
     */
    private static String post(String action, String body) throws Exception {
        TestWebApp.Response r = TestWebApp.get().post("/action/" + action, "text/xml",
            "<ACTION>" + body + "</ACTION>", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    /**
     * Leaves listDescription out when description is null, as inquiries, deletes and user changes
     * pass only the name. Values go in without escaping, so they must hold no quotes or markup.
     */
    private static String list(String name, String description, String users) {
        return "<DISTRIBUTIONLIST listName=\"" + name + "\""
            + (description != null ? " listDescription=\"" + description + "\"" : "") + ">" + users + "</DISTRIBUTIONLIST>";
    }

    private static String group(String name, String description, String members) {
        return "<DISTRIBUTIONGROUP groupName=\"" + name + "\""
            + (description != null ? " groupDescription=\"" + description + "\"" : "") + ">" + members + "</DISTRIBUTIONGROUP>";
    }

    /**
     * memberType is "list" or "group" in these tests.
     */
    private static String member(String name, String type) {
        return "<MEMBER memberName=\"" + name + "\" memberType=\"" + type + "\"/>";
    }

    @Test
    public void addInquireUpdateAndDeleteDistributionList() throws Exception {
        String added = post("AddDistributionList", list("DAL1", "Payroll",
            "<USER userName=\"dau1\" printer=\"DAP1\" numCopies=\"2\" autoPrint=\"true\"/><USER userName=\"dau2\"/>"));
        assertTrue(added, added.contains("<DISTRIBUTIONLIST listName=\"DAL1\" listDescription=\"Payroll\" status=\"pass\" >"));

        // The inquiry fills in defaults: dau2, added with no printer or copies, comes back with an
        // empty printer, save true and autoPrint false.
        String inquired = post("InquireDistributionList", list("DAL1", null, ""));
        assertTrue(inquired, inquired.contains("<USER numCopies=\"2\" printer=\"DAP1\" save=\"true\" listName=\"DAL1\" userName=\"dau1\" autoPrint=\"true\" status=\"pass\" >"));
        assertTrue(inquired, inquired.contains("printer=\"\" save=\"true\" listName=\"DAL1\" userName=\"dau2\" autoPrint=\"false\""));

        String updated = post("UpdateDistributionList", list("DAL1", "Payroll reports", ""));
        assertTrue(updated, updated.contains("<DISTRIBUTIONLIST listName=\"DAL1\" listDescription=\"Payroll reports\" status=\"pass\" >"));

        String deleted = post("DeleteDistributionList", list("DAL1", null, ""));
        assertTrue(deleted, deleted.contains("status=\"pass\""));
        // Once the list is deleted, inquiring it gives RecordNotFoundException as the error key.
        String gone = post("InquireDistributionList", list("DAL1", null, ""));
        assertTrue(gone, gone.contains("<ERROR key=\"com.lorrovia.ios.common.impl.RecordNotFoundException\">"));
    }

    @Test
    public void addUpdateAndDeleteDistributionListUsers() throws Exception {
        // The list starts with no users; they join afterwards through AddDistributionListUser.
        post("AddDistributionList", list("DAL2", "Users", ""));

        String added = post("AddDistributionListUser", list("DAL2", null, "<USER userName=\"dau1\"/><USER userName=\"dau2\"/>"));
        assertTrue(added, added.contains("listName=\"DAL2\" userName=\"dau1\" autoPrint=\"false\" status=\"pass\""));
        assertTrue(added, added.contains("listName=\"DAL2\" userName=\"dau2\" autoPrint=\"false\" status=\"pass\""));

        // Only dau2 changes, and the reply echoes every attribute, including save false.
        String updated = post("UpdateDistributionListUser", list("DAL2", null,
            "<USER userName=\"dau2\" printer=\"DAP1\" numCopies=\"3\" autoPrint=\"true\" save=\"false\"/>"));
        assertTrue(updated, updated.contains("<USER numCopies=\"3\" printer=\"DAP1\" save=\"false\" listName=\"DAL2\" userName=\"dau2\" autoPrint=\"true\" status=\"pass\" >"));

        String deleted = post("DeleteDistributionListUser", list("DAL2", null, "<USER userName=\"dau1\"/>"));
        // The delete reply echoes the removed user with an empty autoPrint.
        assertTrue(deleted, deleted.contains("userName=\"dau1\" autoPrint=\"\" status=\"pass\""));

        String inquired = post("InquireDistributionList", list("DAL2", null, ""));
        assertFalse(inquired, inquired.contains("userName=\"dau1\""));
        assertTrue(inquired, inquired.contains("<USER numCopies=\"3\" printer=\"DAP1\" save=\"false\" listName=\"DAL2\" userName=\"dau2\""));
    }

    @Test
    public void missingListNameOrUnknownUserGetsItsError() throws Exception {
        // Without listName the add is refused with RequiredParameterMissingException.
        String nameless = post("AddDistributionList", "<DISTRIBUTIONLIST listDescription=\"No name\"/>");
        assertTrue(nameless, nameless.contains("<ERROR key=\"com.lorrovia.ios.common.impl.RequiredParameterMissingException\">"));
        String unknown = post("AddDistributionList", list("DAL3", "x", "<USER userName=\"danobody\"/>"));
        assertTrue(unknown, unknown.contains("<ERROR key=\"com.lorrovia.ios.common.impl.UserNotFoundException\">"));
        // After an unknown user the later inquiry finds no DAL3, so the failed add left no list
        // behind.
        assertTrue(post("InquireDistributionList", list("DAL3", null, "")).contains("RecordNotFoundException"));
    }

    @Test
    public void printerOfAListUserCannotBeDeleted() throws Exception {
        // Adds DAP2 through an XML body, unlike the query string used for DAP1 in setup.
        post("AddPrinter", "<PRINTER printer=\"DAP2\" printerDescription=\"Used\" printerCommand=\"lp\"/>");
        post("AddDistributionList", list("DAL4", "Printing", "<USER userName=\"dau1\" printer=\"DAP2\" numCopies=\"1\" autoPrint=\"true\"/>"));
        String refused = post("DeletePrinter", "<PRINTER printer=\"DAP2\" printerDescription=\"Used\" printerCommand=\"lp\"/>");
        assertTrue(refused, refused.contains("<ERROR key=\"com.lorrovia.ios.common.impl.PrinterInUseException\">"));
        // The refusal names the list that uses the printer in its distributionGroup1 attribute.
        assertTrue(refused, refused.contains("<ATTR distributionGroup1=\"DAL4\"/>"));
    }

    @Test
    public void addInquireUpdateAndDeleteDistributionGroup() throws Exception {
        post("AddDistributionList", list("DAL5", "Five", ""));
        post("AddDistributionList", list("DAL6", "Six", ""));
        // DAG1 and the lists must exist before DAG2 names them as members.
        post("AddDistributionGroup", group("DAG1", "Inner", member("DAL5", "list")));

        String added = post("AddDistributionGroup", group("DAG2", "Outer", member("DAG1", "group") + member("DAL6", "list")));
        assertTrue(added, added.contains("<DISTRIBUTIONGROUP groupName=\"DAG2\" groupDescription=\"Outer\" status=\"pass\" >"));
        // Each member in the reply carries the description of the list or group it names, here
        // "Inner" for DAG1.
        assertTrue(added, added.contains("<MEMBER memberName=\"DAG1\" memberType=\"group\" memberDescription=\"Inner\" status=\"pass\" >"));
        assertTrue(added, added.contains("<MEMBER memberName=\"DAL6\" memberType=\"list\" memberDescription=\"Six\" status=\"pass\" >"));

        String inquired = post("InquireDistributionGroup", group("DAG2", null, ""));
        assertTrue(inquired, inquired.contains("<MEMBER memberName=\"DAG1\" memberType=\"group\" memberDescription=\"Inner\""));
        assertTrue(inquired, inquired.contains("<MEMBER memberName=\"DAL6\" memberType=\"list\" memberDescription=\"Six\""));

        String updated = post("UpdateDistributionGroup", group("DAG2", "Outer ring", ""));
        assertTrue(updated, updated.contains("<DISTRIBUTIONGROUP groupName=\"DAG2\" groupDescription=\"Outer ring\" status=\"pass\" >"));

        String deleted = post("DeleteDistributionGroup", group("DAG2", null, ""));
        assertTrue(deleted, deleted.contains("status=\"pass\""));
        assertTrue(post("InquireDistributionGroup", group("DAG2", null, "")).contains("RecordNotFoundException"));
        // Deleting the outer group leaves the inner group DAG1 and its member DAL5 in place.
        assertTrue(post("InquireDistributionGroup", group("DAG1", null, "")).contains("memberName=\"DAL5\""));
    }

    @Test
    public void unusedDistributionGroupIsDeletedWhileALaterOneIsUsed() throws Exception {
        // dau3's distribution group sorts after DAG9, which no user names
        TestRecords.insert("USERINFO", "dau3", "", "", "", "DAZ9");
        post("AddDistributionList", list("DAL9", "Nine", ""));
        post("AddDistributionGroup", group("DAG9", "Unused", member("DAL9", "list")));
        // The delete still passes with a USERINFO row naming DAZ9 present.
        String deleted = post("DeleteDistributionGroup", group("DAG9", null, ""));
        assertTrue(deleted, deleted.contains("status=\"pass\""));
    }

    @Test
    public void addAndDeleteDistributionGroupMembers() throws Exception {
        post("AddDistributionList", list("DAL7", "Seven", ""));
        post("AddDistributionList", list("DAL8", "Eight", ""));
        post("AddDistributionGroup", group("DAG3", "Members", member("DAL7", "list")));
        // DAG4 holds DAG3, so adding DAG4 into DAG3 below would close a loop.
        post("AddDistributionGroup", group("DAG4", "Holder", member("DAG3", "group")));

        // Members are handled one at a time: DAL8 is added while DAG4 is refused with
        // GroupRecursionException in the same reply, and here memberDescription comes back empty.
        String added = post("AddDistributionGroupMember", group("DAG3", null, member("DAL8", "list") + member("DAG4", "group")));
        assertTrue(added, added.contains("<MEMBER memberName=\"DAL8\" memberType=\"list\" memberDescription=\"\" status=\"pass\" >"));
        assertTrue(added, added.contains("<ERROR key=\"com.lorrovia.ios.common.impl.GroupRecursionException\">"));

        String deleted = post("DeleteDistributionGroupMember", group("DAG3", null, member("DAL7", "list")));
        assertTrue(deleted, deleted.contains("<MEMBER memberName=\"DAL7\" memberType=\"list\" memberDescription=\"\" status=\"pass\" >"));

        String inquired = post("InquireDistributionGroup", group("DAG3", null, ""));
        assertTrue(inquired, inquired.contains("memberName=\"DAL8\""));
        assertFalse(inquired, inquired.contains("memberName=\"DAL7\""));
        // The refused member was not stored.
        assertFalse(inquired, inquired.contains("memberName=\"DAG4\""));
    }

    @Test
    public void missingGroupNameOrUnknownMemberGetsItsError() throws Exception {
        String nameless = post("AddDistributionGroup", "<DISTRIBUTIONGROUP groupDescription=\"No name\"/>");
        assertTrue(nameless, nameless.contains("<ERROR key=\"com.lorrovia.ios.common.impl.RequiredParameterMissingException\">"));
        // An unknown member gives IllegalValueException, and an ATTR element names the value.
        String unknown = post("AddDistributionGroup", group("DAG5", "x", member("DANONE", "list")));
        assertTrue(unknown, unknown.contains("<ERROR key=\"com.lorrovia.ios.common.impl.IllegalValueException\">"));
        assertTrue(unknown, unknown.contains("<ATTR value=\"DANONE\"/>"));
    }
}
