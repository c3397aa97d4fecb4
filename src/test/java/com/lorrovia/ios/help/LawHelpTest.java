/*
 * Reads help files through LawHelp.getHelp, once as raw XML and once rendered to HTML with request
 * parameters. It also checks that a relative path climbing out of the help folder is refused.
 */
package com.lorrovia.ios.help;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrovia.ios.TestWebApp;

import java.io.IOException;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help files of the settings folder (helpdir: <lawdir>/help), raw and through formhelp.xsl. */
public class LawHelpTest {

    @BeforeClass
    public static void settings() throws Exception {
        TestWebApp.get();
    }

    @Test
    public void helpFileRawAndAsPage() throws Exception {
        // The path is relative to the help folder, and the second call shows a leading slash is
        // accepted as well.
        String raw = LawHelp.getHelp("en", "forms/EM01.1.xml", null, "xml");
        assertTrue(raw, raw.contains("<FORMHELP token=\"EM01.1\" system=\"HR\">"));
        Hashtable<String, String> parms = new Hashtable<String, String>();
        parms.put("field", "EMPLOYEE");
        // The field parameter picks the entry that the rendered page marks as selected.
        String page = LawHelp.getHelp("en", "/forms/EM01.1.xml", parms, "html");
        assertTrue(page, page.contains("<h1>EM01.1 - Employee</h1>") && page.contains("<dt class=\"selected\">EMPLOYEE</dt>")
            && page.contains("<dd>The employee's last name.</dd>"));
    }

    @Test
    public void pathOutsideTheHelpFolderIsRefused() throws Exception {
        try {
            LawHelp.getHelp("en", "../../system/iosconfig.xml", null, "xml");
            fail("read outside the help folder");
        } catch (IOException e) {
            // The climbing path is reported with a Help file not found message rather than being
            // read.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Help file not found"));
        }
    }
}
