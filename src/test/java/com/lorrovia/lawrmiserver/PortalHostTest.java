/*
 * Calls the lawrmiserver entry points in-process, passing request Maps and reading result Maps:
 * profile bookmarks and attributes, form definitions, cache refresh and version lookup. The class
 * setup first sets default system properties and copies FORMDEFDIR into the global parameters. It
 * then inserts bookmark rows and two per-user rows in LOGAN for one user. The profile test
 * refreshes that user's bookmark cache before reading them, and the other tests use only the
 * properties.
 */
package com.lorrovia.lawrmiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.agent.container.ConfigManager;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal host's part: it calls the lawrmiserver entry points in-process with a Map, as the
 * outside RMI host does (bookmarks and profile attributes, form definitions, cache refresh,
 * versions).
 */
public class PortalHostTest {

    /**
     * The user every request is made for, and whose per-user bookmark rows are inserted in setUp.
     */
    private static final String USER = "jsmith";

    @BeforeClass
    public static void setUp() throws Exception {
        // Each default is applied only when the property is unset, so paths passed on the command
        // line win.
        setDefault("lawdir", new File("src/main/lawdir").getAbsolutePath());
        setDefault("ioswebrootdir", new File("target/run/portalpersist").getAbsolutePath());
        setDefault("ehcache.disk.store.dir", new File("target/run/ehcache").getAbsolutePath());
        setDefault("CGIDIR", new File("stubs/cgi-bin").getAbsolutePath());
        setDefault("FORMDEFDIR", new File("target/run/formdefs").getAbsolutePath());
        // the CGI programs get the global parameters as their environment
        ConfigManager config = ConfigManager.getInstance();
        // Added only when missing, so a FORMDEFDIR already in the global parameters is kept. The
        // value is the system property, which setDefault has just made sure is set.
        if (!config.getGlobalParametersAsMap().containsKey("FORMDEFDIR")) {
            config.setGlobalParameter("FORMDEFDIR", System.getProperty("FORMDEFDIR"));
        }

        DBDataArea logan = DBDataArea.open("LOGAN", "PortalHostTest", null);
        try {
            // Values go to the fields by position, so each row lists them in the file's column
            // order. The profile test checks the names and 9102's width of 640.
            insert(logan, "LOBKMARK", "9101", "0", "1", "P11 Finance", "Finance pages", "/p11/fin", "N", "0", "0", "A", "fin");
            insert(logan, "LOBKMARK", "9102", "9101", "2", "P11 Ledger", "General ledger", "/p11/gl", "Y", "640", "480", "A", "gl");
            insert(logan, "LOBKMARK", "9103", "9101", "3", "P11 Payroll", "Payroll", "/p11/pr", "N", "0", "0", "D", "pr");
            insert(logan, "LOBKMARK", "9104", "0", "4", "P11 Reports", "Reports", "/p11/rpt", "N", "0", "0", "A", "rpt");
            // Links the user to bookmark 9103. The profile test expects that bookmark in the
            // output even though its own row is marked D.
            insert(logan, "LOUSRBKMRK", USER, "9103", "A");
            // A per-user row for 9104. The profile test expects it left out of the bookmarks,
            // although 9104 is among the requested ids.
            insert(logan, "LOUSRBKOPT", USER, "9104");
        } finally {
            logan.close();
        }
    }

    private static void setDefault(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }

    /**
     * Fills fields by position, with values[i] going into getFields()[i], so values must not
     * outnumber the file's fields. The file is closed here, but the data area stays with the
     * caller.
     */
    private static void insert(DBDataArea da, String file, String... values) throws Exception {
        DBFile f = da.openFile(file, 0);
        DBRecord rec = f.newRecord();
        for (int i = 0; i < values.length; i++) {
            f.getFields()[i].putString(rec, 0, values[i]);
        }
        f.insert(rec);
        f.close();
    }

    /**
     * Builds a profile request for USER with bookmark ids 9101 and 9104 and a section map holding
     * only the given section (key and value alike). That map selects what invoke returns.
     */
    private static Map<String, Object> profileRequest(String section) throws Exception {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put(ProfileFactory.RMID, USER);
        // The ids are separated by a vertical bar.
        request.put(ProfileFactory.BOOKMARK_IDS, "9101|9104");
        request.put(ProfileFactory.LSNTRANS, "TRUE");
        request.put(ProfileFactory.USERPROFILE, AgentContainerFactory.getInstance().createUserProfile(USER));
        HashMap<String, String> sections = new HashMap<String, String>();
        sections.put(section, section);
        request.put(ProfileFactory.SECTION, sections);
        return request;
    }

    @Test
    public void profileBookmarksAndAttributes() throws Exception {
        // Refreshes this user's BOOKMARKS cache first, so the result reflects the rows inserted in
        // setUp.
        new IOSCacheManager().refresh(new HashMap<String, Object>() {{ put("RMID", USER); put("BOOKMARKS", ""); }});

        // ALL asks for every section. Bookmarks and attributes come back as byte arrays and are
        // turned into strings for the checks.
        Map all = new ProfileFactory().invoke(profileRequest(ProfileFactory.ALL));
        String bookmarks = new String((byte[]) all.get(ProfileFactory.BOOKMARKS));
        assertTrue(bookmarks, bookmarks.contains("nm=\"P11 Finance\"") && bookmarks.contains("nm=\"P11 Ledger\"")
            && bookmarks.contains("width=\"640\""));
        // denied to all, allowed to the user; the user's unsubscribed one is left out
        assertTrue(bookmarks, bookmarks.contains("nm=\"P11 Payroll\""));
        assertFalse(bookmarks, bookmarks.contains("P11 Reports"));
        String attributes = new String((byte[]) all.get(ProfileFactory.ATTRIBUTES));
        // The lsntrans attribute echoes the LSNTRANS value put in the request.
        assertTrue(attributes, attributes.contains("<ATTR name=\"lsntrans\" value=\"TRUE\"/>"));
        assertTrue(attributes, attributes.contains("<ATTR name=\"jobscheduler\" value=\"YES\"/>"));
        assertEquals("NO", all.get(ProfileFactory.WF_USER));

        // Asking for one section returns that key and not the other, and the reverse holds for the
        // attributes request below.
        Map onlyBookmarks = new ProfileFactory().invoke(profileRequest(ProfileFactory.BOOKMARKS));
        assertTrue(onlyBookmarks.containsKey(ProfileFactory.BOOKMARKS));
        assertFalse(onlyBookmarks.containsKey(ProfileFactory.ATTRIBUTES));
        Map onlyAttributes = new ProfileFactory().invoke(profileRequest(ProfileFactory.ATTRIBUTES));
        assertTrue(onlyAttributes.containsKey(ProfileFactory.ATTRIBUTES));
        assertFalse(onlyAttributes.containsKey(ProfileFactory.BOOKMARKS));
    }

    @Test
    public void formDefinitionsAreGeneratedAndRead() throws Exception {
        // FORMDEFDIR was set in setUp, so the property is not null here.
        File formDefs = new File(System.getProperty("FORMDEFDIR"));
        // Removing any file left by an earlier run makes the call generate the definition again,
        // which the exists check below then proves.
        new File(formDefs, "default/EM01.1.xml").delete();
        Map<String, String> request = new HashMap<String, String>();
        request.put(XpressFactory.WEB_USER, USER);
        request.put(XpressFactory.FILE_LOCATION, formDefs.getPath());
        request.put(XpressFactory.PRODLINE, "PROD");
        request.put(XpressFactory.DATA_AREA, "PROD");
        request.put(XpressFactory.TOKEN, "EM01.1");
        request.put(XpressFactory.URL, "http://localhost:8080/servlet/Xpress");
        // With no custom form, the definition is generated and written under FORMDEFDIR/default.
        // SecAccess comes back as the string "true".
        Map result = new XpressFactory().getUIDef(request, null);
        String form = new String((byte[]) result.get(XpressFactory.FORMDEF_BYTES));
        assertTrue(form, form.contains("TOKEN=\"EM01.1\""));
        assertEquals("true", result.get("SecAccess"));
        assertTrue(new File(formDefs, "default/EM01.1.xml").exists());

        String custom = "<form TOKEN=\"EM01.1\" PDL=\"PROD\" ID=\"C1\"><fld nm=\"EMP-NAME\"/></form>";
        // A form passed in comes back instead of the generated one, as its ID C1 and EMP-NAME
        // field show.
        result = new XpressFactory().getUIDef(request, custom);
        form = new String((byte[]) result.get(XpressFactory.FORMDEF_BYTES));
        assertTrue(form, form.contains("ID=\"C1\"") && form.contains("EMP-NAME"));
    }

    @Test
    public void refreshesEachCacheAndRefusesAnUnknownId() throws Exception {
        IOSCacheManager manager = new IOSCacheManager();
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("RMID", USER);
        // Puts every known cache id into one request with an empty value, plus one unknown id, so
        // a single refresh covers them all.
        for (Object r : manager.getRefreshables()) {
            request.put(((IOSCacheManager.Refreshable) r).getId(), "");
        }
        request.put("P11_NO_SUCH_CACHE", "");
        // The result maps each known id to the success constant, and the unknown id to an
        // AgentException whose key is INVALID_CACHE_ID.
        Map result = manager.refresh(request);
        for (Object r : manager.getRefreshables()) {
            String id = ((IOSCacheManager.Refreshable) r).getId();
            assertEquals(id + ": " + result.get(id), IOSCacheManager.CACHE_REFRESH_SUCCESSFUL, result.get(id));
        }
        assertEquals(IOSCacheManager.INVALID_CACHE_ID, ((AgentException) result.get("P11_NO_SUCH_CACHE")).getKey());
    }

    @Test
    public void versionsOfClassesAndServices() throws Exception {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put(WhatVersionImpl.CLASS_NAMES, new String[] { "com.lorrovia.lawrmiserver.ProfileFactory",
            "com.lorrovia.util.eli.BookmarkManager" });
        // Finds the jar that h2's Driver was loaded from, so the version lookup reads a real jar
        // path.
        String h2 = org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        request.put(WhatVersionImpl.JAR_PATHS, new String[] { h2 });
        Map result = new WhatVersionImpl().getVersions(request);
        Map classes = (Map) result.get(WhatVersionImpl.CLASS_VERSIONS);
        // Each class name maps to a String array, which is joined for the check and the failure
        // message.
        String[] profileFactory = (String[]) classes.get("com.lorrovia.lawrmiserver.ProfileFactory");
        assertTrue(String.join(",", profileFactory), String.join(",", profileFactory).contains("ProfileFactory.java,v 1.21"));
        String[] bookmarkManager = (String[]) classes.get("com.lorrovia.util.eli.BookmarkManager");
        assertTrue(String.join(",", bookmarkManager), String.join(",", bookmarkManager).contains("BookmarkManager.java,v 1.14"));
        // Jar versions are keyed by the same path given in the request.
        Map jar = (Map) ((Map) result.get(WhatVersionImpl.JAR_PATH_VERSIONS)).get(h2);
        assertTrue(String.valueOf(jar), jar.toString().contains("2.2.224"));
    }

    @Test
    public void serviceVersionsWithoutIosJar() throws Exception {
        // the classes come from target/classes here, so no service classes are indexed
        Map<String, Object> request = new HashMap<String, Object>();
        request.put(WhatVersionImpl.SERVICE_NAMES, new String[] { "Data" });
        Map services = (Map) new WhatVersionImpl().getVersions(request).get(WhatVersionImpl.SERVICE_VERSIONS);
        // Only the presence of the Data key is checked, since no service classes are indexed in
        // this run.
        assertTrue(String.valueOf(services), services.containsKey("Data"));
    }
}
