package com.lorrovia.ios.drill.driller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The rule cache's scheduled maintenance loads a rule file again once it changed. The rules are
 * read from a copy of the settings' PROD object rules under target/ while the test runs.
 */
public class DrillRuleCacheTest {

    @Test
    public void maintenanceReloadsAChangedRuleFile() throws Exception {
        String lawdir = Lawson.lawdir;
        File copy = new File("target/run/drillcache/prod/obj/OrMap");
        copy.getParentFile().mkdirs();
        Files.copy(new File(lawdir, "prod/obj/OrMap").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DrillRuleCache cache = DrillRuleCache.getInstance();
        // the rules, the dictionary and the security runtime first from the settings folder
        assertNotNull(cache.getObjRuleCollection("PROD", "DEFAULT").getRuleById("VEN-INVOICES", "PROD", null, false));
        Lawson.lawdir = new File("target/run/drillcache").getAbsolutePath();
        try {
            cache.refresh();
            ObjRuleCollection rules = cache.getObjRuleCollection("PROD", "DEFAULT");
            assertNotNull(rules.getRuleById("VEN-INVOICES", "PROD", null, false));
            // the file now holds no object views (their count is the short at 32 of the header)
            RandomAccessFile file = new RandomAccessFile(copy, "rw");
            file.seek(32);
            file.writeShort(0);
            file.close();
            copy.setLastModified(System.currentTimeMillis() + 2000);
            cache.doMaintenance();
            rules = cache.getObjRuleCollection("PROD", "DEFAULT");
            assertNull(rules.getRuleById("VEN-INVOICES", "PROD", null, false));
            assertNotNull(rules.getRuleById("VEN-MAIN", "PROD", null, false));
        } finally {
            Lawson.lawdir = lawdir;
            cache.refresh();
        }
    }
}
