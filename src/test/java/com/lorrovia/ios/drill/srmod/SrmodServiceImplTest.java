/*
 * Checks that SrmodServiceImpl stores and removes a user's own columns for a select rule. Each
 * test builds rows with the column helper and writes them through updateSrmod with a user profile.
 * It reads them back through a fresh SrmodDAOImpl keyed by the same user id. It ends by deleting
 * with a row whose sequence, column and label are null, and a test's rows are removed only if that
 * final delete runs.
 */
package com.lorrovia.ios.drill.srmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.drill.srmod.impl.SrmodServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The user's own columns of a select rule (GEN SRMODUSER), stored and removed through the service. */
public class SrmodServiceImplTest {

    /**
     * Builds one row for product line PROD, system AP and rule AP-VENSEL1. Passing null for seq,
     * column and label gives the key-only row that the tests use to read back and delete the rows
     * of that rule.
     */
    private static SrmodDataImpl column(String seq, String column, String label) {
        SrmodDataImpl data = new SrmodDataImpl();
        data.setProdLine("PROD");
        data.setRMId("jsmith");
        data.setSystemCode("AP");
        data.setRuleId("AP-VENSEL1");
        data.setSeqNumber(seq);
        data.setColumnName(column);
        data.setLabel(label);
        return data;
    }

    @Test
    public void updateAndDelete() throws Exception {
        UserProfile user = AgentContainerFactory.getInstance().createUserProfile("jsmith");
        List<SrmodData> columns = new ArrayList<SrmodData>();
        columns.add(column("1", "VENDOR-VNAME", "Supplier"));
        columns.add(column("2", "VENDOR", "Number"));
        SrmodServiceImpl service = new SrmodServiceImpl();
        assertEquals("Update Srmod Completed Successfully.", service.updateSrmod(columns, user));
        // The read goes through the DAO directly rather than the service, so it shows what the
        // update stored. The message prints the rows if the count is off.
        List<SrmodData> stored = new SrmodDAOImpl("jsmith").getSrmodData(column(null, null, null));
        assertEquals(stored.toString(), 2, stored.size());
        // Stored labels come back padded, hence the trim. The test expects the sequence 1 row to
        // come first.
        assertEquals("Supplier", stored.get(0).getLabel().trim());
        assertEquals("Delete Srmod Completed Successfully.", service.deleteSrmod(column(null, null, null), user));
        assertEquals(0, new SrmodDAOImpl("jsmith").getSrmodData(column(null, null, null)).size());
    }

    /** Rows go to the signed-in user whatever RMId they carry, and a failed update keeps the saved rows. */
    @Test
    public void updateKeysBySignedInUserAndKeepsRowsOnFailure() throws Exception {
        UserProfile user = AgentContainerFactory.getInstance().createUserProfile("jsmith");
        SrmodDataImpl first = column("1", "VENDOR-VNAME", "Supplier");
        SrmodDataImpl second = column("2", "VENDOR", "Number");
        // Both rows carry another user's RMId, but the read below is keyed by the signed-in user.
        // A count of 2 there shows the service keyed the rows by the profile's user.
        first.setRMId("mjones");
        second.setRMId("mjones");
        List<SrmodData> columns = new ArrayList<SrmodData>();
        columns.add(first);
        columns.add(second);
        SrmodServiceImpl service = new SrmodServiceImpl();
        service.updateSrmod(columns, user);
        assertEquals(2, new SrmodDAOImpl("jsmith").getSrmodData(column(null, null, null)).size());
        // With system GL the row no longer matches rule AP-VENSEL1, so the whole update must throw
        // ComponentNotFoundException.
        first.setSystemCode("GL");
        try {
            service.updateSrmod(columns, user);
            fail("AP-VENSEL1 is no GL rule");
        } catch (ComponentNotFoundException expected) {
        }
        // Still two rows: the failed update must not have removed or replaced what the first
        // update stored.
        assertEquals(2, new SrmodDAOImpl("jsmith").getSrmodData(column(null, null, null)).size());
        service.deleteSrmod(column(null, null, null), user);
    }
}
