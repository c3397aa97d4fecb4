/*
 * Calls the file manager servlet over HTTP the way its clients do, with the action and paths in
 * the query and file content as the POST body. get() and post() send requests as the plain user
 * and fail on any status other than 200. Errors the servlet reports therefore show up in a 200
 * body, as <ERROR or codes such as FILE_EXISTS and ACTION_SECURED. The tests cover saving,
 * listing, reading and deleting plain files, the admin-only folder, paths that climb out of the
 * root, and the custom form index with its rebuild and product line conversion.
 */
package com.lorrovia.util.eli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file manager over HTTP (/servlet/FileManager): files and custom form definitions under
 * the ioswebrootdir setting, their index in LOGAN SIRDXMIDX.
 */
public class FileManagerServletTest {

    /**
     * Each URL is this prefix followed by the action name and its parameters, for example FM +
     * "GET&FOLDER=x&NAME=y".
     */
    private static final String FM = "/servlet/FileManager?ACTION=";

    /**
     * One shared web app, fetched once before any test runs.
     */
    private static TestWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = TestWebApp.get();
    }

    /**
     * Returns the body only after asserting status 200, so callers check content alone. post()
     * does the same for text/xml bodies.
     */
    private static String get(String query) throws Exception {
        TestWebApp.Response r = app.get(FM + query, TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertEquals(200, r.status);
        return r.body;
    }

    private static String post(String query, String body) throws Exception {
        TestWebApp.Response r = app.post(FM + query, "text/xml", body, TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertEquals(200, r.status);
        return r.body;
    }

    @Test
    public void savesListsGetsAndDeletesFiles() throws Exception {
        // OVERWRITE=true lets a rerun replace files an earlier run left behind. Without it, these
        // saves would answer FILE_EXISTS.
        post("SAVE&FOLDER=p11files/docs&NAME=a.txt&OVERWRITE=true", "first");
        post("SAVE&FOLDER=p11files/docs&NAME=b.txt&OVERWRITE=true", "second");
        post("SAVE&FOLDER=p11files/more&NAME=c.txt&OVERWRITE=true", "third");

        String files = get("FILELIST&FOLDER=p11files/docs");
        assertTrue(files, files.contains("a.txt") && files.contains("b.txt"));
        String folders = get("FOLDERLIST&FOLDER=p11files");
        assertTrue(folders, folders.contains("docs") && folders.contains("more"));
        // ALLLIST on the same folder also returns both files.
        String all = get("ALLLIST&FOLDER=p11files/docs");
        assertTrue(all, all.contains("a.txt") && all.contains("b.txt"));
        assertEquals("second", get("GET&FOLDER=p11files/docs&NAME=b.txt"));

        // With no OVERWRITE, saving over an existing name is refused with FILE_EXISTS and the
        // stored content stays "first".
        String saveAgain = post("SAVE&FOLDER=p11files/docs&NAME=a.txt", "again");
        assertTrue(saveAgain, saveAgain.contains("FILE_EXISTS"));

        get("DELETE&FOLDER=p11files/docs&NAME=a.txt");
        // After the delete only b.txt remains, which shows the delete touched just the named file.
        files = get("FILELIST&FOLDER=p11files/docs");
        assertFalse(files, files.contains("a.txt"));
        assertTrue(files, files.contains("b.txt"));
    }

    @Test
    public void keepsAdminFoldersToPortalAdmins() throws Exception {
        // The admin saves the file first, so a refusal the plain user gets afterwards reflects
        // rights and not a missing file.
        TestWebApp.Response r = app.post(FM + "SAVE&FOLDER=lawson/portal/admin&NAME=p11.xml&OVERWRITE=true", "text/xml",
            "<p11/>", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertFalse(r.body, r.body.contains("<ERROR"));
        String body = get("FILELIST&FOLDER=lawson/portal/admin");
        assertTrue(body, body.contains("ACTION_SECURED"));
        body = get("GET&FOLDER=lawson/portal/admin&NAME=p11.xml");
        assertTrue(body, body.contains("ACTION_SECURED"));
        // The admin reads back exactly the bytes that were saved.
        r = app.get(FM + "GET&FOLDER=lawson/portal/admin&NAME=p11.xml", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertEquals("<p11/>", r.body);
        // a user without a portaladmin attribute is no portal admin either
        r = app.get(FM + "GET&FOLDER=lawson/portal/admin&NAME=p11.xml", "qjuser", "qjuser1");
        assertTrue(r.body, r.body.contains("ACTION_SECURED"));
    }

    @Test
    public void refusesAPathOutsideTheRoot() throws Exception {
        // From the root, "../.." climbs two folders up. The answer must be an error and must not
        // contain the file's XML.
        String body = get("GET&FOLDER=../..&NAME=pom.xml");
        assertTrue(body, body.contains("<ERROR"));
        assertFalse(body, body.contains("<project"));
        body = post("SAVE&FOLDER=p11files/../../..&NAME=p11-outside.txt", "x");
        assertTrue(body, body.contains("<ERROR"));
        // "p11files/../../.." resolves to two folders above the root. The file must not exist
        // there, so the save was refused and not merely reported as an error.
        assertFalse(new File(new File(System.getProperty("ioswebrootdir")).getParentFile().getParentFile(),
            "p11-outside.txt").exists());
    }

    @Test
    public void indexesCustomForms() throws Exception {
        // SAVETOKEN takes the token, product line, id and default flag from the form XML itself,
        // and its answer names the id.
        String saved = post("SAVETOKEN&ROOTDIR=p11forms&FOLDER=custom&NAME=ap10a.xml&OVERWRITE=true",
            "<form TOKEN=\"AP10.1\" PDL=\"P11PL\" ID=\"P11A\" ISDEFAULT=\"1\"/>");
        assertTrue(saved, saved.contains("P11A"));
        // Plain SAVE takes the same index values from query parameters instead of from the body.
        post("SAVE&ROOTDIR=p11forms&FOLDER=custom&NAME=ap10b.xml&TOKEN=AP10.1&PDL=P11PL&ID=P11B&ISDEFAULT=0"
            + "&OVERWRITE=true", "<form TOKEN=\"AP10.1\" PDL=\"P11PL\" ID=\"P11B\" ISDEFAULT=\"0\"/>");

        // CHECKFORMID answers unique="false" when the id is already indexed for that token and
        // product line, and unique="true" for an unused id such as P11Z.
        assertTrue(get("CHECKFORMID&TOKEN=AP10.1&PDL=P11PL&ID=P11A").contains("unique=\"false\""));
        assertTrue(get("CHECKFORMID&TOKEN=AP10.1&PDL=P11PL&ID=P11Z").contains("unique=\"true\""));
        String indexes = get("LISTINDEXES");
        assertTrue(indexes, indexes.contains("P11A") && indexes.contains("P11B"));

        // The rebuild rescans the folder and lists each file it indexed.
        String rebuilt = get("REBUILDINDEX&ROOTDIR=p11forms&FOLDER=custom");
        assertTrue(rebuilt, rebuilt.contains("ap10a.xml") && rebuilt.contains("ap10b.xml"));

        // Conversion moves forms from OLDPDL to PDL. The PDL attribute is rewritten in each file
        // on disk, and the index records move to the new product line.
        String converted = post("DBFILECONVERSION&ROOTDIR=p11forms",
            "<DBFILECONVERSION PDL=\"P11NEW\" OLDPDL=\"P11PL\"/>");
        assertTrue(converted, converted.contains("P11NEW") && converted.contains("P11A") && converted.contains("P11B"));
        String form = new String(Files.readAllBytes(new File(System.getProperty("ioswebrootdir"),
            "p11forms/custom/ap10b.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(form, form.contains("PDL=\"P11NEW\""));
        assertTrue(get("CHECKFORMID&TOKEN=AP10.1&PDL=P11NEW&ID=P11B").contains("unique=\"false\""));
        // the old product line's records are gone
        assertTrue(get("CHECKFORMID&TOKEN=AP10.1&PDL=P11PL&ID=P11B").contains("unique=\"true\""));
        indexes = get("LISTINDEXES");
        assertFalse(indexes, indexes.contains("P11PL"));

        get("DELETE&ROOTDIR=p11forms&FOLDER=custom&NAME=ap10b.xml&TOKEN=AP10.1&PDL=P11NEW&ID=P11B");
        // A delete that names the token, product line and id also drops the index record, so the
        // id becomes unique again.
        assertTrue(get("CHECKFORMID&TOKEN=AP10.1&PDL=P11NEW&ID=P11B").contains("unique=\"true\""));
    }

    @Test
    public void keepsACustomFormSavedUnderAMixedCaseName() throws Exception {
        // The file name mixes upper and lower case.
        String save = "SAVE&ROOTDIR=p11mixed&FOLDER=custom&NAME=Ap10M.xml&TOKEN=AP10.1&PDL=P11MX&ID=P11M&ISDEFAULT=0";
        post(save + "&OVERWRITE=true", "<form TOKEN=\"AP10.1\" PDL=\"P11MX\" ID=\"P11M\"/>");
        // A second save without OVERWRITE still reports FILE_EXISTS, so the mixed-case file is
        // found again.
        assertTrue(post(save, "<other/>").contains("FILE_EXISTS"));
    }
}
