/*
 * Requests the USAGE catalog action through the web app in each display mode (TABLE, LIST and
 * DETAIL), plus the default action and one action's usage page. Each reply is checked for a marker
 * of its format.
 */
package com.lorrovia.rdtech.shared.action.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

public class UsageTest {

    /**
     * Every request authenticates as the shared test user.
     */
    private static TestWebApp.Response get(String path) throws Exception {
        return TestWebApp.get().get(path, TestWebApp.USER, TestWebApp.USER_PASSWORD);
    }

    @Test
    public void defaultActionIsTheCatalogTable() throws Exception {
        // With no action id after /action/, the reply is the catalog table, which links to USAGE
        // itself.
        TestWebApp.Response r = get("/action/");
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("<table") && r.body.contains(">USAGE</A>"));
    }

    @Test
    public void listDisplay() throws Exception {
        TestWebApp.Response r = get("/action/USAGE?display=LIST");
        assertTrue(r.body, r.body.contains("<ACTIONID") && r.body.contains("name=\"USAGE\""));
    }

    @Test
    public void detailDisplay() throws Exception {
        TestWebApp.Response r = get("/action/USAGE?display=DETAIL");
        // DETAIL is expected to give a LINES count and a link to the usage page of USAGE.
        assertTrue(r.body, r.body.contains("<LINES count=\"") && r.body.contains("/action/USAGE?action=USAGE"));
    }

    @Test
    public void tableDisplayAndUsagePage() throws Exception {
        TestWebApp.Response table = get("/action/USAGE?display=TABLE");
        assertTrue(table.body, table.body.contains("<th>Action</th>"));
        TestWebApp.Response usage = get("/action/USAGE?action=USAGE");
        assertTrue(usage.body, usage.body.contains("<b>USAGE</b>"));
    }
}
