/*
 * Checks that the router answers a request for a service that does not exist with a
 * SERVICE_MISSING error naming the service in upper case.
 */
package com.lorrovia.ios.agent.container;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

public class RouterServletTest {

    @Test
    public void unknownServiceGetsContainerError() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get("/servlet/Router/Nosuch/Erp", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertTrue(r.body, r.body.contains("<ERROR key=\"SERVICE_MISSING\"") && r.body.contains("NOSUCH"));
    }
}
