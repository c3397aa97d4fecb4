package com.lorrovia.ios.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data query through the router, /servlet/Router/Data/Erp, over rows of the PROD sample files. */
public class DmeRouterTest {

    private static final String DME = "/servlet/Router/Data/Erp?PROD=PROD&FILE=EMPLOYEE&INDEX=EMPSET1&KEY=3101";

    @BeforeClass
    public static void rows() throws Exception {
        DBDataArea da = DBDataArea.open("PROD", "DmeRouterTest", null);
        try {
            insert(da, "COMPANY", "3101", "Acme Three", "USD");
            insert(da, "DEPARTMENT", "3101", "SAL", "Sales");
            insert(da, "EMPLOYEE", "3101", "1", "Adams", "Ann", "SAL", "A", "20010101", "60.00");
            insert(da, "EMPLOYEE", "3101", "2", "Brown", "Bob", "SAL", "T", "20020202", "20.00");
            insert(da, "EMPLOYEE", "3101", "3", "Clark", "Cid", "SAL", "A", "20030303", "55.50");
            insert(da, "TIMECARD", "3101", "1", "20240101", "8.00");
            insert(da, "TIMECARD", "3101", "1", "20240102", "7.50");
        } finally {
            da.close();
        }
    }

    static void insert(DBDataArea da, String file, String... values) throws Exception {
        DBFile f = da.openFile(file, 0);
        DBRecord rec = f.newRecord();
        for (int i = 0; i < values.length; i++) {
            f.getFields()[i].putString(rec, 0, values[i]);
        }
        f.insert(rec);
        f.close();
    }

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
        String next = page.substring(page.indexOf("NEXT=") + 5, page.indexOf('\n', page.indexOf("NEXT=")));
        String second = TestWebApp.get().get(next, TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
        assertTrue(second, second.startsWith("LAST-NAME\n\"Clark\"\nPREV="));
    }

    @Test
    public void unknownFileGetsItsError() throws Exception {
        String xml = TestWebApp.get().get("/servlet/Router/Data/Erp?PROD=PROD&FILE=NOSUCH&OUT=XML",
            TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
        assertTrue(xml, xml.contains("<ERROR key=\"VALUE_NOT_VALID_FOR\"") && xml.contains("File NOSUCH is not valid"));
    }
}
