package com.lorrovia.tesla.batch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

public class JobRequestRouterTest {

    private static String job(String fc, String fields) throws Exception {
        return TestWebApp.get().get("/servlet/Router/Transaction/Erp?_PDL=PROD&_TKN=EM20.1&_f1=" + fc
            + "&_f7=JRTEST&_f9=jsmith" + fields, TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
    }

    @Test
    public void addInquireChangeDelete() throws Exception {
        job("A", "&_f8=Employee+list&_f73=10&_f74=CORP&_f75=20240131");
        String inq = job("I", "");
        assertTrue(inq, inq.contains("<_f8>Employee list</_f8>") && inq.contains("<_f10>John Smith</_f10>")
            && inq.contains("<_f73>10</_f73>") && inq.contains("<_f13>EM20.1.prt</_f13>"));

        job("C", "&_f8=Changed+list&_f12=1&_f13=EM20.1.prt&_f16=2&_f73=20&_f74=CORP&_f75=20240131");
        inq = job("I", "");
        assertTrue(inq, inq.contains("<_f8>Changed list</_f8>") && inq.contains("<_f73>20</_f73>")
            && inq.contains("<_f16>2</_f16>"));

        job("D", "");
        inq = job("I", "");
        assertTrue(inq, inq.contains("nbr=\"***\"") && inq.contains("Not Found"));
        assertFalse(inq, inq.contains("Changed list"));
    }
}
