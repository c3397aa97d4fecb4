/*
 * Inserts RMLOG rows for two tables in the LOGAN data area, clears the updates of one table
 * through DBUpdateQueue, then counts the rows left for each table.
 */
package com.lorrovia.ios.db.notify;

import static org.junit.Assert.assertEquals;

import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import org.junit.Test;

/** DBUpdateQueue.clearUpdatesForTable over RMLOG rows of the data area LOGAN. */
public class DBUpdateQueueTest {

    /**
     * Opens the data area for this one row and closes it in the finally block, so a failed insert
     * still releases it; field 0 holds the table name and field 1 the primary key.
     */
    static void insertRmlog(String dataArea, String table, String primaryKey) throws Exception {
        DBDataArea da = DBDataArea.open(dataArea, "DBUpdateQueueTest", null);
        try {
            DBFile rmlog = da.openFile("RMLOG", 0);
            DBRecord rec = rmlog.newRecord();
            rmlog.getField(0).putString(rec, 0, table);
            rmlog.getField(1).putString(rec, 0, primaryKey);
            rmlog.insert(rec);
            rmlog.close();
        } finally {
            da.close();
        }
    }

    private static int count(String table) throws Exception {
        DBDataArea da = DBDataArea.open("LOGAN", "DBUpdateQueueTest", null);
        try {
            DBFile rmlog = da.openFile("RMLOG", 0);
            // The key holds only field 0, the table name, so the count covers every row of that
            // table whatever its primary key.
            return rmlog.count(rmlog.getPrimaryIndex(), new DBKey[] { rmlog.getField(0).makeKey(table) });
        } finally {
            da.close();
        }
    }

    @Test
    public void clearsTheRowsOfOneTable() throws Exception {
        insertRmlog("LOGAN", "QUEUEA", "20240101000000010001");
        insertRmlog("LOGAN", "QUEUEA", "20240101000000020002");
        insertRmlog("LOGAN", "QUEUEB", "20240101000000030003");
        // The call returns the number of rows it removed: the two QUEUEA rows, while the QUEUEB
        // row stays.
        assertEquals(2, new DBUpdateQueue().clearUpdatesForTable("LOGAN", "jsmith", "QUEUEA"));
        assertEquals(0, count("QUEUEA"));
        assertEquals(1, count("QUEUEB"));
    }
}
