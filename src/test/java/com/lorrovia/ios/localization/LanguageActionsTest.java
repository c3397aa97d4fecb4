/*
 * Exercises the language and phrase actions as admin, checking that every response has HTTP status
 * 200 and then reading its XML text. The class setup adds the base language LTBASE and its two
 * dialects, which the list, inquire and delete tests use. A third dialect is added, changed and
 * deleted inside one test, so the shared three are left as they were. Phrases are listed a page at
 * a time to check the paging attributes.
 */
package com.lorrovia.ios.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/** The language and phrase actions over GEN LANGUAGE and PHRASE; languages of this class start with LT. */
public class LanguageActionsTest {

    /**
     * LTBASE must be added before the dialects, which name it as their base language.
     */
    @BeforeClass
    public static void languages() throws Exception {
        // An empty baseLanguage and isDialect 0 make LTBASE a base language.
        add("LTBASE", "", "1", "0");
        add("LTDIAL1", "LTBASE", "1", "1");
        add("LTDIAL2", "LTBASE", "0", "1");
    }

    /**
     * Every add must pass, so a failed setup stops the test at once.
     */
    private static String add(String language, String base, String installed, String dialect) throws Exception {
        String xml = get("AddLanguage?language=" + language + "&baseLanguage=" + base + "&isInstalled=" + installed
                         + "&isDialect=" + dialect);
        assertTrue(xml, xml.contains("status=\"pass\""));
        return xml;
    }

    /**
     * A status other than 200 fails the test with the response body as its message.
     */
    private static String get(String action) throws Exception {
        TestWebApp.Response r = TestWebApp.get().get("/action/" + action, TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    @Test
    public void listWithFilterAndInquire() throws Exception {
        // %20 encodes the spaces in the filter "baseLanguage EQ LTBASE", which matches the two
        // dialects but not LTBASE itself.
        String list = get("ListLanguage?filter=baseLanguage%20EQ%20LTBASE");
        // With no maxRecordCount given the list shows 500, and two rows give hasMoreRecords false.
        assertTrue(list, list.contains("<LIST maxRecordCount=\"500\" numRecords=\"2\" hasMoreRecords=\"false\"")
            && list.contains("language=\"LTDIAL1\"") && list.contains("language=\"LTDIAL2\""));
        String one = get("InquireLanguage?language=LTDIAL2");
        assertTrue(one, one.contains("isInstalled=\"0\" language=\"LTDIAL2\" baseLanguage=\"LTBASE\" isDialect=\"1\" status=\"pass\""));
    }

    @Test
    public void addChangeAndDeleteADialect() throws Exception {
        add("LTDIAL3", "LTBASE", "0", "1");
        // The change posts the full old record and a new one holding only the key and isInstalled,
        // and the answer must show the other fields kept.
        String change = TestWebApp.get().post("/action/ChangeLanguage", "text/xml",
            "<ACTION><OLDLANGUAGE language=\"LTDIAL3\" baseLanguage=\"LTBASE\" isInstalled=\"0\" isDialect=\"1\"/>"
            + "<NEWLANGUAGE language=\"LTDIAL3\" isInstalled=\"1\"/></ACTION>",
            TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD).body;
        assertTrue(change, change.contains("isInstalled=\"1\" language=\"LTDIAL3\" baseLanguage=\"LTBASE\" isDialect=\"1\" status=\"pass\""));
        // The delete repeats every field of the record as it now stands, isInstalled 1 included.
        String delete = get("DeleteLanguage?language=LTDIAL3&baseLanguage=LTBASE&isInstalled=1&isDialect=1");
        assertTrue(delete, delete.contains("status=\"pass\"") && delete.contains("Language Deleted."));
        String gone = get("InquireLanguage?language=LTDIAL3");
        assertTrue(gone, gone.contains("RecordNotFoundException"));
    }

    @Test
    public void baseLanguageWithDialectsIsNotDeleted() throws Exception {
        // LTBASE is still the base of LTDIAL1 and LTDIAL2, so it is not deleted.
        String delete = get("DeleteLanguage?language=LTBASE&baseLanguage=&isInstalled=1&isDialect=0");
        assertTrue(delete, delete.contains("status=\"fail\"") && delete.contains("RecordNotDeletedException"));
    }

    @Test
    public void listPhrasePages() throws Exception {
        // A page of two records when more exist reports hasMoreRecords true.
        String list = get("ListPhrase?maxRecordCount=2");
        assertTrue(list, list.contains("<LIST maxRecordCount=\"2\" numRecords=\"2\" hasMoreRecords=\"true\"")
            && list.contains("<PHRASE colmHeight=\"1\" shortSize=\"4\" phrase=\"Company\" actualSize=\"7\" longSize=\"15\""));
    }
}
