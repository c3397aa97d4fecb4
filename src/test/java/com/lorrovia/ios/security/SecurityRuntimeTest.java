/*
 * Runs the data query for company 4400 of PROD EMPLOYEE as two users under the security runtimes.
 * One user gets the records with PAY-RATE masked; the other gets an ITEM_SECURED error. Both rows
 * are inserted once, after the web app is started and before any test runs.
 */
package com.lorrovia.ios.security;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data query under the security runtimes (company 4400 of PROD EMPLOYEE is this class's). */
public class SecurityRuntimeTest {

    /**
     * KEY=4400 limits the query to this class's rows. OUT=CSV makes each record a comma-separated
     * line, which the assertions match as text.
     */
    private static final String QUERY = "/servlet/Router/Data/Erp?PROD=PROD&FILE=EMPLOYEE&KEY=4400"
        + "&FIELD=EMPLOYEE;LAST-NAME;PAY-RATE&OUT=CSV";

    @BeforeClass
    public static void rows() throws Exception {
        // Called only to have the web app up before the rows are written; the returned app is not
        // kept.
        TestWebApp.get();
        DBDataArea da = DBDataArea.open("PROD", "SecurityRuntimeTest", DBUser.makeUser("admin"));
        DBFile f = da.openFile("EMPLOYEE", 0);
        insert(f, "1", "Archer", "A", "40.00");
        insert(f, "2", "Baker", "A", "60.00");
        f.close();
        da.close();
    }

    /**
     * Fills one company-4400 row by field name and inserts it into the already open file; the
     * caller closes the file.
     */
    private static void insert(DBFile f, String employee, String lastName, String status, String payRate) throws Exception {
        DBRecord r = f.newRecord();
        f.getField("COMPANY").putString(r, 0, "4400");
        f.getField("EMPLOYEE").putString(r, 0, employee);
        f.getField("LAST-NAME").putString(r, 0, lastName);
        f.getField("EMP-STATUS").putString(r, 0, status);
        f.getField("PAY-RATE").putString(r, 0, payRate);
        f.insert(r);
    }

    @Test
    public void lsAllowedGetsRecords() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(QUERY, "lsallowed", "lsallowed");
        // PAY-RATE is a field stub-security.txt secures for lsallowed: masked
        assertTrue(r.body, r.body.contains("1,\"Archer\",#") && r.body.contains("2,\"Baker\",#"));
    }

    @Test
    public void lsDeniedGetsSecuredError() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get(QUERY, "lsdenied", "lsdenied");
        // lsdenied gets no rows at all, only the error code in the body.
        assertTrue(r.body, r.body.contains("ITEM_SECURED"));
    }
}
