/*
 * Checks that the HttpSniffer servlet fetches the URL given as a parameter and returns the
 * target's raw HTTP reply, status line included, and that a request without URL gets the usage
 * text.
 */
package com.lorrovia.rdtech.shared.tool.servlet;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

public class HttpSnifferServletTest {

    @Test
    public void returnsTheRawReplyOfTheTarget() throws Exception {
        LocalServer target = new LocalServer();
        try {
            String url = "http://localhost:" + target.port() + "/probe";
            // Null credentials make the request without logging in.
            TestWebApp.Response r = TestWebApp.get().get("/servlet/HttpSniffer?URL=" + url, null, null);
            assertTrue(r.body, r.body.startsWith("HTTP/1.") && r.body.contains("seen GET /probe"));
        } finally {
            // Stopped in finally with no delay, so a failing assertion does not leave the server
            // running.
            target.server.stop(0);
        }
    }

    @Test
    public void withoutUrlShowsUsage() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get("/servlet/HttpSniffer?HELP", null, null);
        assertTrue(r.body, r.body.startsWith("Usage: /servlet/HttpSniffer"));
    }
}
