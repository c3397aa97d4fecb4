/*
 * Queues three RMLOG rows in LOGAN for two tables, then calls the ClearOnlineUpdateQueue action
 * over HTTP and checks the counts it reports, both overall and per table.
 */
package com.lorrovia.ios.search.update.admin.action;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;

import org.junit.Test;

/** ClearOnlineUpdateQueue over HTTP: the queued RMLOG rows of the named tables of LOGAN are cleared. */
public class ClearOnlineUpdateQueueTest {

    /**
     * Opens and closes LOGAN for each row, so every insert stands alone. Field 0 takes the table
     * name and field 1 the key string.
     */
    private static void queue(String table, String primaryKey) throws Exception {
        DBDataArea da = DBDataArea.open("LOGAN", "ClearOnlineUpdateQueueTest", null);
        try {
            DBFile rmlog = da.openFile("RMLOG", 0);
            DBRecord rec = rmlog.newRecord();
            rmlog.getField(0).putString(rec, 0, table);
            rmlog.getField(1).putString(rec, 0, primaryKey);
            rmlog.insert(rec);
        } finally {
            da.close();
        }
    }

    @Test
    public void clearsTheQueuedUpdatesOfEachTable() throws Exception {
        // Two rows for CLRQA and one for CLRQB give the expected totals: 2, 1 and 3 overall.
        queue("CLRQA", "20240101000000010001");
        queue("CLRQA", "20240101000000020002");
        queue("CLRQB", "20240101000000030003");
        // fileNames separates the tables with a semicolon. The request authenticates as the admin
        // user.
        String body = TestWebApp.get().get("/action/ClearOnlineUpdateQueue?dataArea=LOGAN&fileNames=CLRQA;CLRQB",
            "admin", "admin1").body;
        assertTrue(body, body.contains("<COUNTS total=\"3\""));
        assertTrue(body, body.contains("fileName=\"CLRQA\" total=\"2\"") && body.contains("fileName=\"CLRQB\" total=\"1\""));
    }
}
