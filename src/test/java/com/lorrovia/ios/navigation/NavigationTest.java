/*
 * Checks the Navigation action for user mdupont against fixed menu records of product line PROD,
 * reading titles from the French translations. Every request is a GET authenticated as mdupont
 * that must answer 200. The tests cover the root menu, a submenu whose titles come from
 * translations and user titles, and a token that has no menu, which answers with a
 * TokenRequiredException error naming the token.
 */
package com.lorrovia.ios.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

/**
 * Menus of product line PROD (GEN SYSTEM, MENUOPT, EXECUTABLE, TITLE and PHRASEXLT first rows) for
 * user mdupont, whose Language is FRENCH.
 */
public class NavigationTest {

    /**
     * The query string is appended to Navigation as given, so callers encode any values
     * themselves.
     */
    private static String get(String query) throws Exception {
        TestWebApp.Response r = TestWebApp.get().get("/action/Navigation?" + query, "mdupont", "mdupont1");
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    @Test
    public void rootMenuOfSystemsWithMenus() throws Exception {
        String xml = get("token=ROOT");
        assertTrue(xml, xml.contains("<NAVIGATION dataArea=\"PROD\" currentToken=\"ROOT\" systemCode=\"\" title=\"Root Menu\">")
            && xml.contains("<MENU token=\"HRMN.0\" systemCode=\"HR\" title=\"Ressources humaines\"/>")
            && xml.contains("<MENU token=\"PRMN.0\" systemCode=\"PR\" title=\"Paie and avantages\"/>"));
        // No GL entry appears anywhere in the root menu output.
        assertFalse(xml, xml.contains("GL"));
    }

    @Test
    public void submenuWithTranslatedAndUserTitles() throws Exception {
        // The token is sent in lower case and echoed back as HRMN.0.
        String xml = get("token=hrmn.0");
        assertTrue(xml, xml.contains("currentToken=\"HRMN.0\" systemCode=\"HR\" title=\"Menu du personnel\">")
            && xml.contains("<APPLICATION token=\"EM01.1\" systemCode=\"HR\" title=\"Personnel\"/>")
            && xml.contains("<APPLICATION token=\"EM20\" systemCode=\"HR\" title=\"Liste du personnel\"/>")
            && xml.contains("<MENU token=\"HRMN.1\" systemCode=\"HR\" title=\"HR SETUP\"/>"));
        // EM99.1 is not listed in the HRMN.0 submenu.
        assertFalse(xml, xml.contains("EM99.1"));
        // With productLine given, the same application EM01.1 is titled "Saisie du personnel"
        // instead of "Personnel".
        String user = get("token=HRMN.1&productLine=PROD");
        assertTrue(user, user.contains("<APPLICATION token=\"EM01.1\" systemCode=\"HR\" title=\"Saisie du personnel\"/>"));
    }

    @Test
    public void tokenWithoutMenu() throws Exception {
        // A token that has no menu gives an error element with the token as its attribute.
        String xml = get("token=XXMN.0");
        assertTrue(xml, xml.contains("<ERROR key=\"com.lorrovia.ios.common.impl.TokenRequiredException\">")
            && xml.contains("<ATTR Token=\"XXMN.0\"/>"));
    }
}
