/*
 * Drives the transaction router for token EM01.1 of PROD. It runs an add followed by an inquiry,
 * once with query parameters and once with an XTRAN XML body. It also checks a message read from
 * CRTERRMAP in the user's language, and a request without a token. Within each add-and-inquire
 * test both calls use the same _f3 and _f4 values, so the inquiry reads back what the add wrote.
 */
package com.lorrovia.tesla.agent;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;

import org.junit.Test;

public class TransactionRouterTest {

    private static final String ROUTER = "/servlet/Router/Transaction/Erp";

    private static TestWebApp.Response get(String query) throws Exception {
        return TestWebApp.get().get(ROUTER + "?" + query, TestWebApp.USER, TestWebApp.USER_PASSWORD);
    }

    @Test
    public void addThenInquireByParameters() throws Exception {
        TestWebApp.Response add = get("_PDL=PROD&_TKN=EM01.1&_f1=A&_f3=10&_f4=4711&_f5=Router&_f6=Ann&_f9=20240131");
        assertTrue(add.body, add.body.contains("<_f5>Router</_f5>"));
        TestWebApp.Response inq = get("_PDL=PROD&_TKN=EM01.1&_f1=I&_f3=10&_f4=4711");
        assertTrue(inq.body, inq.body.contains("<_f5>Router</_f5>") && inq.body.contains("<_f6>Ann</_f6>"));
    }

    @Test
    public void addThenInquireByXmlPayload() throws Exception {
        // Uses 4712 in _f4 rather than 4711, so this test and the parameter test work on separate
        // records.
        TestWebApp.Response add = post("A", "<_f5>Payload</_f5><_f9>20230115</_f9>");
        assertTrue(add.body, add.body.contains("<_f5>Payload</_f5>"));
        // An empty fields string sends only the function code and the two lookup values.
        TestWebApp.Response inq = post("I", "");
        assertTrue(inq.body, inq.body.contains("<_f5>Payload</_f5>") && inq.body.contains("Inquiry Complete"));
    }

    private static TestWebApp.Response post(String fc, String fields) throws Exception {
        // PARAMS carries the product line and token. FIELDS carries the function code, the two
        // lookup values and any extra fields.
        String xml = "<?xml version=\"1.0\"?><XTRAN><PARAMS><_PDL>PROD</_PDL><_TKN>EM01.1</_TKN></PARAMS>"
            + "<FIELDS><_f1>" + fc + "</_f1><_f3>10</_f3><_f4>4712</_f4>" + fields + "</FIELDS></XTRAN>";
        return TestWebApp.get().post(ROUTER, "text/xml", xml, TestWebApp.USER, TestWebApp.USER_PASSWORD);
    }

    @Test
    public void messageInTheUsersLanguage() throws Exception {
        DBDataArea gen = DBDataArea.open("GEN", "", null);
        try {
            DBFile file = gen.openFile("CRTERRMAP", 0);
            addMessage(file, "FRENCH", "No such employee (function {0})");
            file.close();
        } finally {
            gen.close();
        }
        // Employee 999999 is expected not to exist, so the inquiry fails with message 101. Because
        // the expected text is the FRENCH row, this user's language must be FRENCH.
        TestWebApp.Response r = TestWebApp.get().get(ROUTER + "?_PDL=PROD&_TKN=EM01.1&_f1=I&_f3=10&_f4=999999",
            "mdupont", "mdupont1");
        assertTrue(r.body, r.body.contains("nbr=\"101\"") && r.body.contains(">No such employee (function I)</MESSAGE>"));
    }

    private static void addMessage(DBFile file, String language, String text) throws Exception {
        DBRecord rec = file.newRecord();
        // The values are written in the file's field order. EM01 and 101 tie the text to the form
        // and to the nbr attribute in the reply.
        String[] values = { "PROD", language, "0", "EM01", "101", text };
        for (int i = 0; i < values.length; i++)
            file.getField(i).putString(rec, 0, values[i]);
        file.insert(rec);
    }

    @Test
    public void missingTokenIsMissingParameter() throws Exception {
        // Omitting _TKN is expected to give MISSING_PARAMETER.
        TestWebApp.Response r = get("_PDL=PROD&_f1=I");
        assertTrue(r.body, r.body.contains("MISSING_PARAMETER"));
    }
}
