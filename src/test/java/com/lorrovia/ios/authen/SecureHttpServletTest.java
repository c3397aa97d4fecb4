/*
 * Checks over HTTP that the action servlet answers 401 when credentials are missing or wrong, and
 * that a parameter holding a script tag gets an error element in the body.
 */
package com.lorrovia.ios.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

public class SecureHttpServletTest {

    @Test
    public void unknownCredentialsAreRefused() throws Exception {
        assertEquals(401, TestWebApp.get().get("/action/USAGE", null, null).status);
        // The user is known but the password is wrong, so this gets the same 401 as a request with
        // no credentials.
        assertEquals(401, TestWebApp.get().get("/action/USAGE", TestWebApp.USER, "wrong").status);
    }

    @Test
    public void markupInParametersGetsMaliciousScript() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get("/action/USAGE?display=%3Cscript%3Ealert(1)%3C/script%3E",
            TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertTrue(r.body, r.body.contains("<ERROR key=\"MALICIOUS_SCRIPT\""));
    }
}
