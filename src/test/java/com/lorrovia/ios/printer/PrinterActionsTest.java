/*
 * Runs the printer and printer group actions through the test web application as the admin user
 * and checks the XML each action returns. The class setup adds printers PA1 to PA5 once, and every
 * test then calls actions through the get or post helper. Both helpers fail the test unless the
 * HTTP status is 200, so an action's failure shows up only as an ERROR element in a 200 response
 * body. The tests that change or delete a printer each use a different one (PA3, PA4, PA5), and
 * each test uses its own group names, so the tests can run in any order.
 */
package com.lorrovia.ios.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestRecords;
import com.lorrovia.ios.TestWebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/** The printer and printer group actions over HTTP (names PA* belong to this class). */
public class PrinterActionsTest {

    /**
     * Runs once before any test and adds each printer through a GET query string. The %20 escapes
     * arrive as spaces, so PA1 is stored with description "Printer PA1" and command "lp -d pa1";
     * the exact strings asserted later depend on this encoding and on the lower-cased name in the
     * command.
     */
    @BeforeClass
    public static void printers() throws Exception {
        for (String name : new String[] {"PA1", "PA2", "PA3", "PA4", "PA5"}) {
            get("/action/AddPrinter?printer=" + name + "&printerDescription=Printer%20" + name
                + "&printerCommand=lp%20-d%20" + name.toLowerCase());
        }
    }

    /**
     * Sends the request with the admin credentials and returns the body. The body is also the
     * assertion message, so a non-200 status reports what the server sent back.
     */
    private static String get(String path) throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(path, TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    /**
     * Wraps the given elements in one ACTION element and posts it as text/xml to /action/<action>.
     * Several records can go in one body, and the response echoes each of them with its own
     * status.
     */
    private static String post(String action, String body) throws Exception {
        TestWebApp.Response r = TestWebApp.get().post("/action/" + action, "text/xml",
            "<ACTION>" + body + "</ACTION>", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    @Test
    public void addListAndInquirePrinters() throws Exception {
        // Adds two printers in one request; each one comes back with its three values plus
        // status="pass".
        String added = post("AddPrinter", "<PRINTER printer=\"PA6\" printerDescription=\"Sixth\" printerCommand=\"lp6\"/>"
            + "<PRINTER printer=\"PA7\" printerDescription=\"Seventh\" printerCommand=\"lp7\"/>");
        assertTrue(added, added.contains("<PRINTER printer=\"PA6\" printerDescription=\"Sixth\" printerCommand=\"lp6\" status=\"pass\""));
        assertTrue(added, added.contains("<PRINTER printer=\"PA7\" printerDescription=\"Seventh\" printerCommand=\"lp7\" status=\"pass\""));

        // The list must hold both PA1 from the class setup and PA7 from this test, so printers
        // added by either route are listed.
        String list = get("/action/ListPrinters");
        assertTrue(list, list.contains("<PRINTER printer=\"PA1\" printerDescription=\"Printer PA1\" printerCommand=\"lp -d pa1\" status=\"pass\""));
        assertTrue(list, list.contains("printer=\"PA7\""));

        // InquirePrinter answers for every PRINTER element posted; the same action also takes a
        // single printer as a GET parameter, as the later tests use it.
        String inquired = post("InquirePrinter", "<PRINTER printer=\"PA2\"/><PRINTER printer=\"PA6\"/>");
        assertTrue(inquired, inquired.contains("<PRINTER printer=\"PA2\" printerDescription=\"Printer PA2\" printerCommand=\"lp -d pa2\" status=\"pass\""));
        assertTrue(inquired, inquired.contains("<PRINTER printer=\"PA6\" printerDescription=\"Sixth\""));
    }

    @Test
    public void updatePrinterOnlyFromTheStoredValues() throws Exception {
        // An update carries the values the caller last read in OLDPRINTER and the new values in
        // PRINTER; here the old values match what the setup stored, so the update passes.
        String updated = post("UpdatePrinter",
            "<OLDPRINTER printer=\"PA3\" printerDescription=\"Printer PA3\" printerCommand=\"lp -d pa3\"/>"
            + "<PRINTER printer=\"PA3\" printerDescription=\"Third floor\" printerCommand=\"lp -d third\"/>");
        assertTrue(updated, updated.contains("<PRINTER printer=\"PA3\" printerDescription=\"Third floor\" printerCommand=\"lp -d third\" status=\"pass\""));

        // This repeats the same OLDPRINTER values, which no longer match the stored "Third floor"
        // record, so the action must answer with StaleDataException instead of writing.
        String stale = post("UpdatePrinter",
            "<OLDPRINTER printer=\"PA3\" printerDescription=\"Printer PA3\" printerCommand=\"lp -d pa3\"/>"
            + "<PRINTER printer=\"PA3\" printerDescription=\"Again\" printerCommand=\"lp\"/>");
        assertTrue(stale, stale.contains("<ERROR key=\"com.lorrovia.ios.common.impl.StaleDataException\">"));
        // Confirms that the refused update left the first update's description in place.
        assertTrue(get("/action/InquirePrinter?printer=PA3").contains("printerDescription=\"Third floor\""));
    }

    @Test
    public void deletePrinterAlsoLeavesItsGroups() throws Exception {
        // Puts PA4 in a group beside PA2 so the test can check that the delete removes the
        // membership but keeps the group.
        post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"PAGDEL\" printerGroupDescription=\"Delete\">"
            + "<PRINTER printer=\"PA4\"/><PRINTER printer=\"PA2\"/></PRINTERGROUP>");

        // DeletePrinter takes the printer's stored description and command as well as its name.
        String deleted = get("/action/DeletePrinter?printer=PA4&printerDescription=Printer%20PA4&printerCommand=lp%20-d%20pa4");
        assertTrue(deleted, deleted.contains("<PRINTER printer=\"PA4\" printerDescription=\"Printer PA4\" printerCommand=\"lp -d pa4\" status=\"pass\""));
        // Once deleted, an inquiry on the name gives RecordNotFoundException inside a 200
        // response.
        assertTrue(get("/action/InquirePrinter?printer=PA4").contains("RecordNotFoundException"));
        String group = get("/action/InquirePrinterGroup?printerGroup=PAGDEL");
        // The group no longer lists PA4, but PA2 and the group itself remain.
        assertFalse(group, group.contains("printer=\"PA4\""));
        assertTrue(group, group.contains("printer=\"PA2\""));
    }

    @Test
    public void deleteOfAPrinterInUseIsRefused() throws Exception {
        // Inserts a USER row that refers to PA5 directly through TestRecords, so the delete below
        // finds the printer in use.
        TestRecords.insert("USER", "pauser", "", "", "PA5");
        // The delete is refused with PrinterInUseException, and the error's ATTR names the user
        // that still refers to PA5.
        String refused = get("/action/DeletePrinter?printer=PA5&printerDescription=Printer%20PA5&printerCommand=lp%20-d%20pa5");
        assertTrue(refused, refused.contains("<ERROR key=\"com.lorrovia.ios.common.impl.PrinterInUseException\">"));
        assertTrue(refused, refused.contains("<ATTR userName1=\"pauser\"/>"));
        // The refused delete leaves PA5 in place, so the inquiry still passes.
        assertTrue(get("/action/InquirePrinter?printer=PA5").contains("status=\"pass\""));
    }

    @Test
    public void missingOrUnknownPrinterGetsItsError() throws Exception {
        // The printer parameter is left out entirely, which gives
        // RequiredParameterMissingException instead of a record with an empty name.
        String nameless = get("/action/AddPrinter?printerDescription=Nameless&printerCommand=lp");
        assertTrue(nameless, nameless.contains("<ERROR key=\"com.lorrovia.ios.common.impl.RequiredParameterMissingException\">"));
        // PANONE is never added by any test, so the inquiry has nothing to find.
        String unknown = get("/action/InquirePrinter?printer=PANONE");
        assertTrue(unknown, unknown.contains("<ERROR key=\"com.lorrovia.ios.common.impl.RecordNotFoundException\">"));
    }

    @Test
    public void addListInquireAndUpdatePrinterGroups() throws Exception {
        // PAG2 holds PAG1 as a nested group, added in the same request after PAG1 itself, so the
        // earlier element already exists when PAG2's members are resolved.
        String added = post("AddPrinterGroup",
            "<PRINTERGROUP printerGroup=\"PAG1\" printerGroupDescription=\"Inner\"><PRINTER printer=\"PA1\"/></PRINTERGROUP>"
            + "<PRINTERGROUP printerGroup=\"PAG2\" printerGroupDescription=\"Outer\"><PRINTER printer=\"PA2\"/>"
            + "<PRINTERGROUP printerGroup=\"PAG1\"/></PRINTERGROUP>");
        // The match is exact, including the space before ">" in each open tag that the response
        // writes.
        assertTrue(added, added.contains("<PRINTERGROUP printerGroup=\"PAG1\" printerGroupDescription=\"Inner\" status=\"pass\" >"));
        assertTrue(added, added.contains("<PRINTERGROUP printerGroup=\"PAG2\" printerGroupDescription=\"Outer\" status=\"pass\" >"));
        // A nested group is echoed with the description looked up from its stored record, with no
        // status and as a self-closed element.
        assertTrue(added, added.contains("<PRINTERGROUP printerGroup=\"PAG1\" printerGroupDescription=\"Inner\" />"));

        // The list response's ACTION element carries the action's name as actionName.
        String list = get("/action/ListPrinterGroups");
        assertTrue(list, list.contains("<ACTION actionName=\"ListPrinterGroups\""));
        assertTrue(list, list.contains("<PRINTERGROUP printerGroup=\"PAG1\" printerGroupDescription=\"Inner\" status=\"pass\" >"));
        assertTrue(list, list.contains("<PRINTERGROUP printerGroup=\"PAG2\" printerGroupDescription=\"Outer\" status=\"pass\" >"));

        // An inquiry expands each member: printers come with their stored description and command,
        // and nested groups come with their description.
        String inquired = get("/action/InquirePrinterGroup?printerGroup=PAG2");
        assertTrue(inquired, inquired.contains("<PRINTER printer=\"PA2\" printerDescription=\"Printer PA2\" printerCommand=\"lp -d pa2\" />"));
        assertTrue(inquired, inquired.contains("<PRINTERGROUP printerGroup=\"PAG1\" printerGroupDescription=\"Inner\" />"));

        String updated = post("UpdatePrinterGroup", "<PRINTERGROUP printerGroup=\"PAG2\" printerGroupDescription=\"Outer ring\"/>");
        assertTrue(updated, updated.contains("<PRINTERGROUP printerGroup=\"PAG2\" printerGroupDescription=\"Outer ring\" status=\"pass\" >"));
        assertTrue(updated, updated.contains("printer=\"PA2\""));
    }

    @Test
    public void addAndRemovePrinterGroupMembers() throws Exception {
        // Sets up PAG3 holding PA1 and PAG4 holding PA2, so members of both kinds can be added to
        // PAG3 and removed again.
        post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"PAG3\" printerGroupDescription=\"Members\"><PRINTER printer=\"PA1\"/></PRINTERGROUP>"
            + "<PRINTERGROUP printerGroup=\"PAG4\" printerGroupDescription=\"Nested\"><PRINTER printer=\"PA2\"/></PRINTERGROUP>");

        // The added members are echoed inside PAG3, with the group's stored description filled in
        // even though the request named only the group.
        String added = post("AddPrinterGroupMember", "<PRINTERGROUP printerGroup=\"PAG3\"><PRINTER printer=\"PA2\"/>"
            + "<PRINTERGROUP printerGroup=\"PAG4\"/></PRINTERGROUP>");
        assertTrue(added, added.contains("<PRINTERGROUP printerGroup=\"PAG3\" printerGroupDescription=\"Members\" status=\"pass\" >"));
        assertTrue(added, added.contains("<PRINTER printer=\"PA2\""));
        assertTrue(added, added.contains("<PRINTERGROUP printerGroup=\"PAG4\" printerGroupDescription=\"Nested\" />"));

        // Removes PA1 and the nested PAG4 in one request, which leaves only PA2, the member added
        // above.
        String removed = post("RemovePrinterGroupMember", "<PRINTERGROUP printerGroup=\"PAG3\"><PRINTER printer=\"PA1\"/>"
            + "<PRINTERGROUP printerGroup=\"PAG4\"/></PRINTERGROUP>");
        assertTrue(removed, removed.contains("status=\"pass\""));
        String group = get("/action/InquirePrinterGroup?printerGroup=PAG3");
        assertFalse(group, group.contains("printer=\"PA1\""));
        assertFalse(group, group.contains("printerGroup=\"PAG4\""));
        assertTrue(group, group.contains("printer=\"PA2\""));
    }

    @Test
    public void deletePrinterGroupWithItsMembers() throws Exception {
        post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"PAG5\" printerGroupDescription=\"Gone\"><PRINTER printer=\"PA1\"/>"
            + "<PRINTER printer=\"PA2\"/></PRINTERGROUP>");
        // DeletePrinterGroup takes only the group name, and the response echoes the deleted group
        // with its description.
        String deleted = get("/action/DeletePrinterGroup?printerGroup=PAG5");
        assertTrue(deleted, deleted.contains("<PRINTERGROUP printerGroup=\"PAG5\" printerGroupDescription=\"Gone\" status=\"pass\" >"));
        assertTrue(get("/action/InquirePrinterGroup?printerGroup=PAG5").contains("RecordNotFoundException"));
        // its member rows went with it: a new group of the same name starts empty
        post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"PAG5\" printerGroupDescription=\"Again\"/>");
        // The trailing space in "<PRINTER " keeps the check from matching the PRINTERGROUP tag of
        // the group itself.
        assertFalse(get("/action/InquirePrinterGroup?printerGroup=PAG5").contains("<PRINTER "));
    }

    @Test
    public void groupMadeToContainItselfIsRefused() throws Exception {
        // PAG7 holds PAG6, so adding PAG7 to PAG6 would close a loop PAG6 -> PAG7 -> PAG6.
        post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"PAG6\" printerGroupDescription=\"Self\"><PRINTER printer=\"PA1\"/></PRINTERGROUP>"
            + "<PRINTERGROUP printerGroup=\"PAG7\" printerGroupDescription=\"Holder\"><PRINTERGROUP printerGroup=\"PAG6\"/></PRINTERGROUP>");

        // A group naming itself as a member is refused with PrinterGroupDetailInvalidException.
        String self = post("AddPrinterGroupMember", "<PRINTERGROUP printerGroup=\"PAG6\"><PRINTERGROUP printerGroup=\"PAG6\"/></PRINTERGROUP>");
        assertTrue(self, self.contains("<ERROR key=\"com.lorrovia.ios.common.impl.PrinterGroupDetailInvalidException\">"));
        // The indirect loop through PAG7 is refused with the same error.
        String cycle = post("AddPrinterGroupMember", "<PRINTERGROUP printerGroup=\"PAG6\"><PRINTERGROUP printerGroup=\"PAG7\"/></PRINTERGROUP>");
        assertTrue(cycle, cycle.contains("<ERROR key=\"com.lorrovia.ios.common.impl.PrinterGroupDetailInvalidException\">"));

        // After both refusals PAG6 still reads back and has no entry for itself.
        String group = get("/action/InquirePrinterGroup?printerGroup=PAG6");
        assertTrue(group, group.contains("status=\"pass\""));
        assertFalse(group, group.contains("<PRINTERGROUP printerGroup=\"PAG6\" printerGroupDescription=\"Self\" />"));
    }

    @Test
    public void missingDescriptionOrUnknownMemberGetsItsError() throws Exception {
        // A new group without printerGroupDescription is refused as a missing parameter, even
        // though it has a valid member.
        String noDescription = post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"PAG8\"><PRINTER printer=\"PA1\"/></PRINTERGROUP>");
        assertTrue(noDescription, noDescription.contains("<ERROR key=\"com.lorrovia.ios.common.impl.RequiredParameterMissingException\">"));
        // A member that does not exist gives RecordNotFoundException, and the error's ATTR names
        // that member.
        String unknown = post("AddPrinterGroup", "<PRINTERGROUP printerGroup=\"PAG9\" printerGroupDescription=\"x\">"
            + "<PRINTER printer=\"PANONE\"/></PRINTERGROUP>");
        assertTrue(unknown, unknown.contains("<ERROR key=\"com.lorrovia.ios.common.impl.RecordNotFoundException\">"));
        assertTrue(unknown, unknown.contains("<ATTR printer=\"PANONE\"/>"));
        // Because the member failed, PAG9 was not created at all; no partial group is left behind.
        assertTrue(get("/action/InquirePrinterGroup?printerGroup=PAG9").contains("RecordNotFoundException"));
    }
}
