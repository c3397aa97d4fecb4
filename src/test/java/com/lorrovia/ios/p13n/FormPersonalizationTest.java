/*
 * Publishes, reads, copies and deletes form personalizations of data area PROD over HTTP, checking
 * that each response has status 200 and then reading its text. Publishing is a POST of the form
 * XML with the target in the query, and the rest are GETs. The tests check that user and role
 * personalizations are both returned, that tokens in any case name the same form, that a copy of a
 * global form is read until it is deleted, and that a non-administrator cannot publish a role
 * personalization.
 */
package com.lorrovia.ios.p13n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

/**
 * Form personalizations of data area PROD, kept as files under the ioswebrootdir setting;
 * admin is a portal administrator with role admin, jsmith is not (role user).
 */
public class FormPersonalizationTest {

    /**
     * Callers append the form token and any target fields to this prefix.
     */
    private static final String FORM = "dataArea=PROD&token=";

    private static String get(String action, String user, String password) throws Exception {
        TestWebApp.Response r = TestWebApp.get().get("/action/" + action, user, password);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    /**
     * The form XML is the body, and the target type and name travel in the query.
     */
    private static String publish(String query, String form, String user, String password) throws Exception {
        TestWebApp.Response r = TestWebApp.get().post("/action/PublishFormPersonalization?" + query, "text/xml", form,
                                                      user, password);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    @Test
    public void publishedUserAndRoleFormsAreGot() throws Exception {
        String user = publish(FORM + "EM01.1&targetType=USER", "<FORM by=\"admin\"/>", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertTrue(user, user.contains("name=\"admin\" type=\"USER\" dataArea=\"PROD\" token=\"EM01.1\" status=\"pass\""));
        publish(FORM + "EM01.1&targetType=ROLE&targetName=admin", "<FORM role=\"admin\"/>", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        // One Get returns both of admin's personalizations of EM01.1.
        String got = get("GetFormPersonalization?" + FORM + "EM01.1", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        // Each personalization is a CUSTOMIZATIONS element whose published form follows a newline.
        assertTrue(got, got.contains("<CUSTOMIZATIONS name=\"admin\" type=\"USER\" status=\"pass\" >\n<FORM by=\"admin\"/>")
            && got.contains("<CUSTOMIZATIONS name=\"admin\" type=\"ROLE\" status=\"pass\" >\n<FORM role=\"admin\"/>"));
    }

    @Test
    public void tokenInMixedCaseNamesTheFormOfItsLowerCase() throws Exception {
        // jsmith publishes for itself with no targetName; the read uses em20 and the delete eM20,
        // and all three must reach the same form.
        publish(FORM + "Em20&targetType=USER", "<FORM mixed=\"yes\"/>", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        String got = get("GetFormPersonalization?" + FORM + "em20", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertTrue(got, got.contains("<FORM mixed=\"yes\"/>"));
        String delete = get("DeleteFormPersonalization?" + FORM + "eM20&targetType=USER&targetName=jsmith",
                            TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertTrue(delete, delete.contains("status=\"pass\""));
        got = get("GetFormPersonalization?" + FORM + "em20", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        // After the delete, jsmith no longer gets the mixed-case form.
        assertFalse(got, got.contains("mixed"));
    }

    @Test
    public void copiedFormIsGotUntilDeleted() throws Exception {
        publish(FORM + "EM20&targetType=GLOBAL", "<FORM global=\"yes\"/>", TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        // The global form of EM20 is copied into jsmith's user personalization.
        String copy = get("CopyFormPersonalization?" + FORM + "EM20&sourceType=GLOBAL&targetType=USER&targetName=jsmith",
                          TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertTrue(copy, copy.contains("status=\"pass\""));
        String got = get("GetFormPersonalization?" + FORM + "EM20", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertTrue(got, got.contains("<CUSTOMIZATIONS name=\"jsmith\" type=\"USER\" status=\"pass\" >\n<FORM global=\"yes\"/>"));

        // jsmith is not a portal administrator, so publishing for role user is refused.
        String refused = publish(FORM + "EM20&targetType=ROLE&targetName=user", "<FORM/>", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertTrue(refused, refused.contains("SecurityViolationException"));

        String delete = get("DeleteFormPersonalization?" + FORM + "EM20&targetType=USER&targetName=jsmith",
                            TestWebApp.ADMIN, TestWebApp.ADMIN_PASSWORD);
        assertTrue(delete, delete.contains("name=\"jsmith\" type=\"USER\" dataArea=\"PROD\" token=\"EM20\" status=\"pass\""));
        got = get("GetFormPersonalization?" + FORM + "EM20", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        // Deleting the user copy leaves only the global form for jsmith to get.
        assertFalse(got, got.contains("type=\"USER\""));
        assertTrue(got, got.contains("type=\"GLOBAL\""));
    }
}
