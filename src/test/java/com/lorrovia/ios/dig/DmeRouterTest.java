/*
 * Sends data queries through the router for EMPLOYEE rows of company 3101 in PROD and checks the
 * XML and CSV output. The queries cover related fields, totals, translated values, named
 * conditions, select expressions, paging links and an unknown file.
 */
package com.lorrovia.ios.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

/** The data query through the router, /servlet/Router/Data/Erp, over the seeded PROD rows (company 3101). */
public class DmeRouterTest {

    /**
     * Every query starts from this base of product line, file, index and key, and each test
     * appends its field list, selection and output format.
     */
    private static final String DME = "/servlet/Router/Data/Erp?PROD=PROD&FILE=EMPLOYEE&INDEX=EMPSET1&KEY=3101";

    /**
     * Fails on any status other than 200, with the body as the message, so the callers only look
     * at the content of answered requests.
     */
    private static String get(String query) throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(DME + query, TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    @Test
    public void xmlPagesWithRelatedFieldAndTotal() throws Exception {
        String xml = get("&FIELD=EMPLOYEE;LAST-NAME;COMPANY.NAME;TIMECARDS.HOURS,TOT&MAX=2&OUT=XML");
        assertTrue(xml, xml.contains("<RECORDS count=\"2\">") && xml.contains("<![CDATA[Adams]]>")
            && xml.contains("<![CDATA[Brown]]>") && xml.contains("<![CDATA[Acme Three]]>")
            && xml.contains("<![CDATA[ 15.50]]>") && xml.contains("<NEXTCALL>\n<![CDATA[BEGIN=3101=3&]]>"));
    }

    @Test
    public void csvWithConditionSelectAndNextPage() throws Exception {
        assertEquals("EMPLOYEE,EMP-STATUS_XLT,DEPARTMENT.NAME\n1,\"Active\",\"Sales\"\n3,\"Active\",\"Sales\"\n",
            get("&FIELD=EMPLOYEE;EMP-STATUS,XLT;DEPARTMENT.NAME&COND=ACTIVE&OUT=CSV"));
        assertEquals("EMPLOYEE,PAY-RATE\n3,55.50\n",
            get("&FIELD=EMPLOYEE;PAY-RATE&SELECT=PAY-RATE%3C58%26EMP-STATUS%3DA&OUT=CSV"));
        String page = get("&FIELD=LAST-NAME&MAX=2&NEXT&OUT=CSV");
        assertTrue(page, page.startsWith("LAST-NAME\n\"Adams\"\n\"Brown\"\nNEXT=/servlet/Router/Data/Erp?"));
        // Cuts the NEXT link from after "NEXT=" up to the end of its line and requests it as it
        // stands; the second page holds Clark and a PREV link.
        String next = page.substring(page.indexOf("NEXT=") + 5, page.indexOf('\n', page.indexOf("NEXT=")));
        String second = TestWebApp.get().get(next, TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
        assertTrue(second, second.startsWith("LAST-NAME\n\"Clark\"\nPREV="));
    }

    @Test
    public void ignoreCaseTermLeavesTheNextTermCaseSensitive() throws Exception {
        // %5E%3D decodes to ^=, a case-insensitive test on LAST-NAME only. The FIRST-NAME term
        // after it still compares case by case, so "ann" matches nothing and only the header line
        // comes back.
        assertEquals("EMPLOYEE\n1\n", get("&FIELD=EMPLOYEE&SELECT=LAST-NAME%5E%3Dadams%26FIRST-NAME%3DAnn&USETREE=TRUE&OUT=CSV"));
        assertEquals("EMPLOYEE\n", get("&FIELD=EMPLOYEE&SELECT=LAST-NAME%5E%3Dadams%26FIRST-NAME%3Dann&USETREE=TRUE&OUT=CSV"));
    }

    @Test
    public void unknownFileGetsItsError() throws Exception {
        String xml = TestWebApp.get().get("/servlet/Router/Data/Erp?PROD=PROD&FILE=NOSUCH&OUT=XML",
            TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
        assertTrue(xml, xml.contains("<ERROR key=\"VALUE_NOT_VALID_FOR\"") && xml.contains("File NOSUCH is not valid"));
    }
}
