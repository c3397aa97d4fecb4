/*
 * Checks that the update notification service picks up a row written into RMLOG of PROD, passes it
 * to a listener as a DBUpdate, and deletes it. The row is written before the service starts. The
 * listener puts each update into a blocking queue, and the test thread waits on that queue and
 * then checks the decoded table name, timestamp and keys.
 */
package com.lorrovia.ios.search.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.db.notify.DBUpdate;
import com.lorrovia.ios.db.notify.DBUpdateListener;
import com.lorrovia.ios.db.notify.DBUpdateNotificationService;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The RMLOG monitor of a data area (ios.db.notify) hands a new RMLOG row to the registered
 * listener and removes it. In this package for DataAreaConfig, which AppConfiguration makes.
 */
public class DataAreaMonitorTest {

    @Test
    public void newRmlogRowReachesTheListener() throws Exception {
        // Sets lawdir only when it is unset, so a value given on the command line wins. It must be
        // in place before the data area is opened.
        if (System.getProperty("lawdir") == null) {
            System.setProperty("lawdir", new File("src/main/lawdir").getAbsolutePath());
        }
        DBDataArea da = DBDataArea.open("PROD", "DataAreaMonitorTest", null);
        DBFile rmlog = da.openFile("RMLOG", 0);
        DBRecord rec = rmlog.newRecord();
        rmlog.getField(0).putString(rec, 0, "EMPLOYEE");
        // The second field packs a 16-digit timestamp and then two keys. The assertions expect it
        // split back into timestamp 2024010112300000 and keys "3401" and "7", with the second key
        // losing its leading zeros.
        rmlog.getField(1).putString(rec, 0, "2024010112300000" + "3401" + "000000007");
        rmlog.insert(rec);

        // Carries updates from the listener to this thread, which waits on it below.
        final BlockingQueue<DBUpdate> updates = new LinkedBlockingQueue<DBUpdate>();
        DBUpdateNotificationService service = DBUpdateNotificationService.getInstance();
        service.start(Collections.singletonList(new DataAreaConfig("PROD", "jsmith")));
        service.registerListenerForDataArea("PROD", new DBUpdateListener() {
            public boolean onUpdate(DBUpdate update) {
                return updates.add(update);
            }
        });
        // Waits at most 10 seconds. A timeout gives null, which the first assertion reports as "no
        // update".
        DBUpdate update = updates.poll(10, TimeUnit.SECONDS);
        // The listener is deregistered before the assertions run, so a failing assertion still
        // leaves no listener on PROD.
        service.deregisterListenerForDataArea("PROD");

        assertTrue("no update", update != null);
        assertEquals("EMPLOYEE", update.getTableName());
        assertEquals(2024010112300000L, update.getTimeStamp());
        assertArrayEquals(new String[] { "3401", "7" }, update.getPrimaryKeys());
        // A count of zero for the EMPLOYEE key shows the service removed the row after handing it
        // on.
        assertEquals(0, rmlog.count(rmlog.getPrimaryIndex(), new DBKey[] { rmlog.getField(0).makeKey("EMPLOYEE") }));
        da.close();
    }
}
