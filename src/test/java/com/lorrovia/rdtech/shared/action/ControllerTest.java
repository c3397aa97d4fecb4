package com.lorrovia.rdtech.shared.action;

import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;

import org.junit.Test;

public class ControllerTest {

    @Test
    public void unknownActionGetsErrorDocument() throws Exception {
        TestWebApp.Response r = TestWebApp.get().get("/action/NOSUCHACTION", TestWebApp.USER, TestWebApp.USER_PASSWORD);
        assertTrue(r.body, r.body.contains("<ERROR") && r.body.contains("NOSUCHACTION"));
    }
}
