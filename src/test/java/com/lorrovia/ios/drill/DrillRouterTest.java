package com.lorrovia.ios.drill;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrillRouterTest {

    private static final String DRILL = "/servlet/Router/Drill/Erp?_PDL=PROD";

    @BeforeClass
    public static void records() throws Exception {
        DrillRecords.vendors();
    }

    private static String drill(String query) throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(DRILL + query, TestWebApp.USER, TestWebApp.USER_PASSWORD);
        System.out.println(query + "\n" + r.status + " " + r.contentType + "\n" + r.body);
        return r.body;
    }

    @Test
    public void objectSelectListsTheWindowsAndViewsOfTheRecord() throws Exception {
        String body = drill("&_TYP=OS&_FN=VENDOR&_IN=VENSET1&K1=T9&K2=V1");
        assertTrue(body, body.contains("VEN-MAIN") && body.contains("VEN-INVOICES"));
    }
}
