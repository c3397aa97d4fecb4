/*
 * Points StubServlet at a LocalServer through a system property. It checks that a POST under /stub
 * reaches the back end with its path and query intact, and that a 404 status and body from the
 * back end come back unchanged.
 */
package com.lorrovia.rdtech.shared.tool.servlet;

import static org.junit.Assert.assertEquals;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

public class StubServletTest {

    @Test
    public void forwardsToTheBackEndOfItsSettings() throws Exception {
        LocalServer backEnd = new LocalServer();
        // Set before the requests and cleared in finally, so later tests do not see this server's
        // port.
        System.setProperty(StubServlet.TARGET_PORT_KEY, Integer.toString(backEnd.port()));
        try {
            TestWebApp.Response r = TestWebApp.get().post("/stub/action/USAGE?display=LIST", "text/xml", "<X/>", null, null);
            assertEquals("seen POST /stub/action/USAGE?display=LIST", r.body);
            // the back end's error status and body come back as they are
            backEnd.server.createContext("/stub/missing", exchange -> {
                byte[] body = "no such page".getBytes("UTF-8");
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            r = TestWebApp.get().get("/stub/missing", null, null);
            assertEquals(404, r.status);
            assertEquals("no such page", r.body);
        } finally {
            System.clearProperty(StubServlet.TARGET_PORT_KEY);
            backEnd.server.stop(0);
        }
    }
}
